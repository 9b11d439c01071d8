/*
 * Shows an indeterminate-looking page load on a ProgressBar by animating it from 0 to 80 over 1.8
 * seconds with deceleration, then letting the real value take over. startAnimation makes it
 * visible and starts the animator, completeProgress jumps to real progress once it passes 80, and
 * hide removes the bar. The last two also drop the animator.
 */
package com.vs.browser.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.litepure.browser.gp.R;

public class ToolbarProgressBar extends ProgressBar {

    public ToolbarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ValueAnimator animator;

    public void startAnimation() {
        setVisibility(VISIBLE);

        // An animator that already exists is not restarted, so repeated calls during one load keep
        // the running sweep. It is cleared only in completeProgress and hide, so a fresh sweep
        // needs one of those first.
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 80);
            animator.setDuration(1800);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setProgress(value);
                }
            });
            animator.start();
        }
    }

    public void completeProgress(int progress) {
        // Values up to 80 are ignored so the bar never moves backwards under the sweep. For
        // example, 80 does nothing, while 81 sets 81 and stops the animation.
        if (progress > 80) {
            setProgress(progress);
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Swaps only the progress drawable, so the current progress value and visibility carry over.
     */
    public void setNightMode(boolean nightMode){
        if (nightMode){
            setProgressDrawable(ContextCompat.getDrawable(getContext(),R.drawable.c2));
        }else{
            setProgressDrawable(ContextCompat.getDrawable(getContext(),R.drawable.c1));
        }
    }
}
