/*
 * Watches each touch before the window's views get it. A press that starts at the left edge and is
 * released far enough to the right, mostly horizontally, acts as the back key. Every other event
 * still passes on to the views.
 */
package com.vs.commonview.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A screen that closes when the user swipes right from its left edge (while enabled), like the
 * back key.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {

    private static final int EDGE_DP = 24;

    private boolean swipeBackEnable = true;
    private boolean tracking;
    private float downX;
    private float downY;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        // Clearing tracking means a gesture already under way never closes the screen.
        tracking = false;
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // The edge is 24dp in pixels, e.g. 72px at density 3.
                    tracking = downX <= EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    int width = getWindow().getDecorView().getWidth();
                    // For example, on a 1080px-wide window the finger must move more than 360px
                    // right, and more than twice as far right as it moved vertically.
                    if (tracking && dx > width / 3f && dx > 2 * dy) {
                        tracking = false;
                        onBackPressed();
                        // Consumes the release, so the views never receive it.
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
