/*
 * Owns a HomeView, passing lifecycle, events, delegate and night mode straight through, and
 * manages an overlay made of a mask and a panel. The overlay views come from ViewStubs in the
 * hosting activity, so the context must be an Activity, and they are inflated on the first show
 * only. Showing picks backgrounds from the night-mode setting and animates both views in; hiding
 * leaves edit mode and animates them out, marking each GONE when its animation ends.
 */
package com.vs.browser.ui.homeview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.litepure.browser.gp.R;
import com.vs.browser.dataprovider.DataManager;

public class HomeViewController {
    private Context context;

    // 首页主视图
    private HomeViewContract homeView;
    // 首页浮层mask(背景)
    private View maskView;
    /**
     * Inflated together with maskView; both are null until the overlay is first shown.
     */
    private View panelView;

    public HomeViewController(Context context) {
        this.context = context;
        homeView = new HomeView(context);
    }

    public View getView() {
        return homeView.getView();
    }

    public void handleEvent(int eventId) {
        homeView.onEvent(eventId);
    }

    public void setBrowserDelegate(BrowserDelegate browserDelegate) {
        homeView.setBrowserDelegate(browserDelegate);
    }

    public void setNightMode(boolean nightMode) {
        homeView.setNightMode(nightMode);
    }

    public void hide() {

        // The overlay is closed only while the home view reports it can handle back, which for
        // HomeView means its grid is in edit mode.
        if (canHandleBack()) {
            setOverlayVisible(false);
        }

        homeView.onStart();
    }

    public void setOverlayVisible(boolean visible) {

        if (visible) {
            if (maskView == null) {
                maskView = ((ViewStub)((Activity)context).findViewById(R.id.e7)).inflate();
                panelView = ((ViewStub)((Activity)context).findViewById(R.id.e8)).inflate();
                // Tapping either the mask or the panel hides the overlay through this one
                // listener.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setOverlayVisible(false);
                    }
                };

                maskView.setOnClickListener(listener);
                panelView.setOnClickListener(listener);
            }

            // Already on screen: returning here avoids restarting the entry animations.
            if (maskView.isShown()) {
                return;
            }

            // Backgrounds are chosen on every show, so a night-mode change since the last show
            // takes effect.
            boolean nightMode = DataManager.getInstance().getSettings().isNightMode();

            if (nightMode) {
                panelView.setBackgroundResource(R.drawable.ck);
                maskView.setBackgroundResource(R.drawable.b0);
            } else {
                panelView.setBackgroundResource(R.drawable.cj);
                maskView.setBackgroundResource(R.drawable.az);
            }

            Animation maskAnimation = AnimationUtils.loadAnimation(context, R.anim.a6);
            Animation panelAnimation = AnimationUtils.loadAnimation(context, R.anim.an);

            // Views are made VISIBLE before the animations start so the entry animation is seen.
            maskView.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.VISIBLE);
            maskView.startAnimation(maskAnimation);
            panelView.startAnimation(panelAnimation);
        } else {
            // Edit mode is reset even when the overlay was never inflated.
            homeView.setEditMode(false);

            if (panelView == null || maskView == null) {
                return;
            }

            Animation maskAnimation = AnimationUtils.loadAnimation(context, R.anim.a7);
            Animation panelAnimation = AnimationUtils.loadAnimation(context, R.anim.ao);
            maskAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the exit animation to end; setting GONE earlier would cut
                    // the animation off.
                    maskView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            panelAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            maskView.startAnimation(maskAnimation);
            panelView.startAnimation(panelAnimation);
        }
    }

    public void pause() {
        homeView.onPause();
    }

    public void resume() {
        homeView.onResume();
    }

    public boolean canHandleBack() {
        return homeView.canHandleBack();
    }

    public void destroy() {
        homeView.onDestroy();
        // The context is released here, so destroy must be the last call on this controller.
        context = null;
    }
}
