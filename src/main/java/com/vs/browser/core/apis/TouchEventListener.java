package com.vs.browser.core.apis;

import android.view.MotionEvent;

/**
 * Told of each touch event the engine view receives.
 */
public interface TouchEventListener {

    /**
     * Only observes. It cannot consume the event, which the view handles anyway.
     */
    void onTouchEvent(MotionEvent ev);
}
