/*
 * A WebView subclass that relays scroll and touch events to at most one listener each, set through
 * the two setters. Both listeners are optional and may be replaced, or cleared with null, at any
 * time.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.vs.browser.core.apis.ScrollChangedListener;
import com.vs.browser.core.apis.TouchEventListener;

/**
 * The platform WebView driven by AndroidWebEngine, reporting scroll and touch events to its
 * listeners.
 */
public class AWebView extends WebView {

    private ScrollChangedListener scrollChangedListener;

    private TouchEventListener touchEventListener;

    public AWebView(Context context) {
        super(context);
    }

    /**
     * computeVerticalScrollRange is protected in View, so this exposes the full scrollable content
     * height to callers outside the view, for example to compare against the scroll offset.
     */
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public void setOnTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The platform handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The listener only observes the event. It returns nothing, and the event always reaches
        // the WebView's own handling, so the listener cannot consume touches.
        if (touchEventListener != null) {
            touchEventListener.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
