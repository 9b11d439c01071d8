/*
 * Turns touch events into two behaviors. Vertical drags slide the top and bottom bars off and onto
 * the screen. Horizontal drags that start near a screen edge pull in a side panel and then
 * navigate the current tab back or forward. onInterceptTouch moves the bars and decides whether an
 * edge drag should be taken over; onTouch then moves the panels and acts on release. Both read and
 * reset the shared lastX, lastY and downX, so each gesture is expected to begin with a down event.
 * applyTabState and updateSizes call the offset listener without a null check, so
 * setOffsetListener must come first.
 */
package com.vs.browser.ui.gesture;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import com.litepure.browser.gp.R;
import com.vs.base.util.DeviceUtil;
import com.vs.common.util.DisplayUtils;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.ui.bottombar.Bottombar;

/**
 * Handles the touch gestures that move the top and bottom bars and the edge swipe panels.
 */
public class SwipeBarController {

    /**
     * Full top bar height in pixels; the bar's translation stays between minus this value and 0.
     */
    private final int topBarHeight;
    /**
     * Pixels left visible by partlyHideTopBar.
     */
    private final int topBarMinHeight;
    private final int bottomBarHeight;

    /**
     * Measured on the first layout of the left panel and 0 until then.
     */
    private int panelWidth;
    private final View topBar;
    private final Bottombar bottomBar;

    private View leftPanel;
    private View rightPanel;

    private int screenWidth, screenHeight;
    private final Context appContext;
    private final TabManager tabModel;
    private final UiSettings appSettings;

    private int lastX, lastY;
    /**
     * X of the last down event; decides which edge a drag started from.
     */
    private int downX;
    /**
     * Sum of the mostly horizontal moves since the last down, positive to the right; reset on down
     * and on release.
     */
    private int horizontalDelta;
    private int startOffset;
    private int currentOffset;

    /**
     * Set once an edge drag has moved its panel and cleared only on release, so a drag that turns
     * back still ends with the threshold check in onTouch.
     */
    private boolean leftTriggered = false;
    private boolean rightTriggered = false;
    private final int touchSlop;

    private OffsetListener offsetListener;

    public interface OffsetListener {
        void onToolbarLayoutChanged(int tabBarOffset, int topOffset, int bottomOffset);

        void onTopOffsetChanged(int topOffset);
    }

    public SwipeBarController(Activity activity, TabManager tabModel, View topBar, int topBarHeightRes,
                              Bottombar bottomBar, int bottomBarHeightRes) {
        this.appContext = activity.getApplicationContext();
        this.tabModel = tabModel;

        this.topBar = topBar;
        this.topBarHeight = activity.getResources().getDimensionPixelSize(topBarHeightRes);
        this.topBarMinHeight = activity.getResources().getDimensionPixelSize(R.dimen.f4);
        this.startOffset = 0;
        this.currentOffset = topBarHeight;

        this.bottomBar = bottomBar;
        this.bottomBarHeight = activity.getResources().getDimensionPixelSize(bottomBarHeightRes);

        this.leftPanel = activity.findViewById(R.id.p2);
        this.rightPanel = activity.findViewById(R.id.p3);
        this.appSettings = DataManager.getInstance().getSettings();

        // The panels are made GONE when edge swipes are disabled at construction time.
        int visibility = isEdgeSwipeEnabled() ? View.VISIBLE : View.GONE;
        this.leftPanel.setVisibility(visibility);
        this.rightPanel.setVisibility(visibility);

        final ViewTreeObserver treeObserver = leftPanel.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /* only the first layout is needed to measure the panel */
                leftPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                panelWidth = leftPanel.getWidth();

                // Parks each panel one width beyond its side: the left one at minus panelWidth,
                // the right one at plus panelWidth.
                leftPanel.setTranslationX(-panelWidth);
                rightPanel.setTranslationX(panelWidth);
            }
        });

        screenWidth = DisplayUtils.getScreenWidth(appContext);
        screenHeight = DisplayUtils.getScreenHeight(appContext);
        touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
    }

    /**
     * Scroll the top bar by a certain offset. The top bar's translation is
     * changed in the range between -{@link #topBarHeight} and 0 (completely shown).
     * If the translation is changed, the registered listener is informed via
     * {@link OffsetListener#onTopOffsetChanged(int)}
     */
    private boolean scrollTopBar(int delta) {
        boolean isHandled = false;

        if (delta != 0) {
            int translation = (int) ViewCompat.getTranslationY(topBar);
            // Acts only if the bar can still move that way. A positive delta (finger moving down)
            // needs the bar at least partly hidden; a negative one needs it not fully hidden. With
            // height 56 and translation -10, delta -30 gives -40, and delta -60 gives -70, clamped
            // to -56. Otherwise the method returns false without calling the listener.
            if ((delta > 0 && translation < 0)
                    || (delta < 0 && translation > -topBarHeight)) {
                int targetTranslation = translation + delta;

                if (targetTranslation >= 0) {
                    targetTranslation = 0;
                } else if (targetTranslation <= -topBarHeight) {
                    targetTranslation = -topBarHeight;
                } else {
                    targetTranslation = translation + delta;
                }

                ViewCompat.setTranslationY(topBar, targetTranslation);

                if (offsetListener != null) {
                    offsetListener.onTopOffsetChanged(targetTranslation);
                }

                isHandled = true;
            }
        }

        return isHandled;
    }

    /**
     * Scroll the bottom bar.
     */
    private boolean scrollBottomBar(int delta) {
        boolean isHandled = false;

        if (delta != 0) {
            int translation = (int) ViewCompat.getTranslationY(bottomBar);
            // Signs are reversed compared with the top bar: a positive delta lowers the
            // translation and brings the bar up into view. With height 48 and translation 40,
            // delta 10 gives 30, and delta -20 gives 60, clamped to 48. No listener is told.
            if ((delta > 0 && translation > 0)
                    || (delta < 0 && translation < bottomBarHeight)) {
                int targetTranslation = translation - delta;

                if (targetTranslation <= 0) {
                    targetTranslation = 0;
                } else if (targetTranslation >= bottomBarHeight) {
                    targetTranslation = bottomBarHeight;
                } else {
                    targetTranslation = translation - delta;
                }

                ViewCompat.setTranslationY(bottomBar, targetTranslation);

                isHandled = true;
            }
        }

        return isHandled;
    }

    /**
     * Returns whether the bottom bar is currently hidden.
     */
    private boolean isBottomBarHidden() {
        // Hidden means pushed down by at least the bar's full height.
        return (int) bottomBar.getTranslationY() >= bottomBarHeight;
    }

    /**
     * Snap the top bar, i.e. move it fully in or fully out of the screen,
     * depending on the current position of the bar.
     */
    private void snapTopBar() {
        int translation = (int) ViewCompat.getTranslationY(topBar);

        // Animates only a partly shown bar, which settles at 0 when more than half of it is
        // visible. With height 56, translation -20 lies above -28 and goes to 0, while -40 goes to
        // -56.
        if (translation > -topBarHeight && translation < 0) {
            ValueAnimator anim = ValueAnimator.ofInt(
                    translation,
                    translation > -topBarHeight / 2 ? 0 : -topBarHeight)
                    .setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame passes the gap between the animated value and the current
                    // translation, so scrollTopBar lands on that value and also informs the
                    // listener.
                    scrollTopBar((int) animation.getAnimatedValue()
                            - (int) ViewCompat.getTranslationY(topBar));
                }
            });
            anim.start();
        }
    }

    /**
     * Animates the bottom bar when it is partly moved out of the screen.
     */
    private void snapBottomBar() {
        int translation = (int) ViewCompat.getTranslationY(bottomBar);

        // The bar hides when more than half of it is pushed out. With height 48, translation 30
        // exceeds 24 and goes to 48, while 10 goes back to 0.
        if (translation > 0 && translation < bottomBarHeight) {
            ValueAnimator anim = ValueAnimator.ofInt(
                    translation,
                    translation > bottomBarHeight / 2 ? bottomBarHeight : 0).setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The difference is taken the other way round because scrollBottomBar
                    // subtracts its delta.
                    scrollBottomBar((int) ViewCompat.getTranslationY(bottomBar)
                            - (int) animation.getAnimatedValue());
                }
            });
            anim.start();
        }
    }

    /**
     * Returns whether the edge swipe gestures are allowed on the current device.
     */
    private boolean isEdgeSwipeEnabled() {
        // Needs both the slide-back setting and a non-tablet device; the constructor checks it
        // once and every horizontal move checks it again.
        return appSettings.isSlideBack() && !DeviceUtil.isTablet();
    }

    /**
     * Applies adequate UI state for the current tab.
     */
    public void applyTabState(Tab tab) {
        // A null tab leaves everything unchanged. The first listener argument is always -1 here,
        // and the other two are the top and bottom offsets. Loading gives (0, bottomBarHeight),
        // auto-hide gives (0, 0), the default layout gives (topBarHeight, bottomBarHeight), and
        // anything else gives (0, bottomBarHeight). Loading takes precedence over both settings.
        if (tab != null) {
            boolean isDefaultMode = appSettings.isDefaultLayout();
            boolean isAutoHide = appSettings.isAutoHideToolbar();
            boolean isLoading = tab.isLoading();

            if (isLoading) {
                offsetListener.onToolbarLayoutChanged(-1, 0, bottomBarHeight);
            } else if (isAutoHide) {
                offsetListener.onToolbarLayoutChanged(-1, 0, 0);
            } else if (isDefaultMode) {
                offsetListener.onToolbarLayoutChanged(-1, topBarHeight, bottomBarHeight);
            } else {
                offsetListener.onToolbarLayoutChanged(-1, 0, bottomBarHeight);
            }

            // The top bar stays visible only in the default layout while the page is not loading.
            if (isDefaultMode && !isLoading) {
                showTopBar();
            } else {
                hideTopBar();
            }

            bottomBar.setDisplayMode(isDefaultMode);
        }
    }

    /**
     * Sets the listener which is informed about offset changes.
     *
     * @param l The listener.
     */
    public void setOffsetListener(OffsetListener l) {
        offsetListener = l;
    }

    /**
     * Returns whether the default layout is used.
     */
    public boolean isTopBarShown() {
        // Reports the layout setting, not whether the bar is currently on screen.
        return appSettings.isDefaultLayout();
    }

    /**
     * Moves the bars on vertical scrolls; returns whether a horizontal edge swipe
     * should be intercepted.
     */
    public boolean onInterceptTouch(MotionEvent event) {
        boolean result = false;
        Tab tab = tabModel.getCurrentTab();
        if (tab != null) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The bars follow the finger only once the bottom bar is fully hidden, or when
                    // auto-hide is on and the tab is not loading; the same test gates snapping on
                    // release. The top bar moves only in the default layout.
                    if (isBottomBarHidden() || (!tab.isLoading() && appSettings.isAutoHideToolbar())) {
                        if (appSettings.isDefaultLayout()) {
                            snapTopBar();
                        }
                        snapBottomBar();
                    }
                    lastX = 0;
                    lastY = 0;
                    downX = 0;
                    // The panels are put back off screen on every release, whether or not a swipe
                    // happened.
                    leftPanel.setTranslationX(-panelWidth);
                    rightPanel.setTranslationX(screenWidth);
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    downX = lastX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = Math.abs((int) event.getX() - lastX);
                    int deltaY = Math.abs((int) event.getY() - lastY);
                    // A move counts as vertical when its Y change is larger; equal changes move
                    // nothing and never intercept.
                    if (deltaX < deltaY) {
                        if (isBottomBarHidden() || (!tab.isLoading() && appSettings.isAutoHideToolbar())) {
                            if (appSettings.isDefaultLayout()) {
                                scrollTopBar((int) (event.getY() - lastY));
                            }
                            scrollBottomBar((int) (event.getY() - lastY));
                        }
                    } else if (deltaX > deltaY) {
                        if (isEdgeSwipeEnabled()) {
                            // The edge zones are the outer eighth of the width. With a width of
                            // 1080, a drag counts as from the left when it started below 135 and
                            // from the right when it started above 945. Interception is requested
                            // only if the tab can go that way.
                            if (downX < screenWidth / 8) {
                                result = tab.canGoBack();
                            } else if (downX > screenWidth - screenWidth / 8) {
                                result = tab.canGoForward();
                            }
                        }
                    }
                    // Updated after every move, so deltas are measured per event rather than from
                    // the down point.
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
            }
        }

        return result;
    }

    /**
     * Updates the screen sizes and applies the state of the current tab again.
     */
    public void updateSizes() {
        // The edge zones and the panel resets depend on screenWidth, and the tab state is then
        // applied again under the same rules.
        screenWidth = DisplayUtils.getScreenWidth(appContext);
        screenHeight = DisplayUtils.getScreenHeight(appContext);
        applyTabState(tabModel.getCurrentTab());
    }

    /**
     * Moves the edge panels while swiping from a screen edge and triggers the
     * tab action on release. Always returns false.
     */
    public boolean onTouch(MotionEvent event) {
        Tab tab = tabModel.getCurrentTab();
        if (tab != null) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Navigates only if the panel was pulled fully in, meaning the summed drag
                    // reached panelWidth in its direction. All gesture state is then cleared for
                    // the next drag.
                    if (leftTriggered && horizontalDelta >= panelWidth) {
                        tab.goBack();
                    } else if (rightTriggered && horizontalDelta <= -panelWidth) {
                        tab.goForward();
                    }
                    lastX = 0;
                    lastY = 0;
                    downX = 0;
                    horizontalDelta = 0;
                    leftTriggered = false;
                    rightTriggered = false;
                    ViewCompat.setTranslationX(leftPanel, -panelWidth);
                    ViewCompat.setTranslationX(rightPanel, screenWidth);
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    downX = (int) event.getX();
                    horizontalDelta = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) event.getX() - lastX;
                    int deltaY = (int) event.getY() - lastY;
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        // Only mostly horizontal moves add to the sum; vertical ones leave it and
                        // the panels untouched.
                        horizontalDelta += deltaX;
                        if (downX < screenWidth / 8) {
                            if (tab.canGoBack() && horizontalDelta >= 0) {
                                // The left panel follows the drag from minus panelWidth, capped at
                                // 0. With panelWidth 100, a drag of 60 puts it at -40, and a drag
                                // of 130 puts it at 0.
                                int newLeftOffset = horizontalDelta - panelWidth;
                                if (newLeftOffset > 0) {
                                    newLeftOffset = 0;
                                }
                                ViewCompat.setTranslationX(leftPanel, newLeftOffset);
                                leftTriggered = true;
                            }
                        } else if (downX > screenWidth - screenWidth / 8) {
                            if (tab.canGoForward() && horizontalDelta <= 0) {
                                // Mirror of the left side: with panelWidth 100, a drag of -60 sets
                                // the right panel to 40, and it stops at 0.
                                int newRightOffset = horizontalDelta + panelWidth;
                                if (newRightOffset < 0) {
                                    newRightOffset = 0;
                                }
                                ViewCompat.setTranslationX(rightPanel, newRightOffset);
                                rightTriggered = true;
                            }
                        }
                    }
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    break;
            }
        }

        return false;
    }

    /**
     * Shows the top bar.
     */
    public void showTopBar() {
        ViewCompat.setTranslationY(topBar, 0);
        // The listener hears about the change only while auto-hide is on.
        if (offsetListener != null && appSettings.isAutoHideToolbar()) {
            offsetListener.onTopOffsetChanged(0);
        }
    }

    /**
     * Completely hides the top bar. The listener is only informed if it is set.
     */
    public void hideTopBar() {
        ViewCompat.setTranslationY(topBar, -topBarHeight);
        // As in showTopBar, the listener is also skipped unless auto-hide is on.
        if (offsetListener != null && appSettings.isAutoHideToolbar()) {
            offsetListener.onTopOffsetChanged(-topBarHeight);
        }
    }

    /**
     * Partly hides the top bar.
     */
    public void partlyHideTopBar() {
        // Acts only if the bar is not fully shown, and leaves topBarMinHeight pixels visible: with
        // heights 56 and 20 it sets -36. The listener is not told.
        if ((int) ViewCompat.getTranslationY(topBar) < 0) {
            ViewCompat.setTranslationY(topBar, -topBarHeight + topBarMinHeight);
        }
    }

    /**
     * Fully hides the top bar if it is already moved up.
     */
    public void hideTopBarIfShown() {
        if ((int) ViewCompat.getTranslationY(topBar) < 0) {
            ViewCompat.setTranslationY(topBar, -topBarHeight);
        }
    }

    /**
     * Resets the translation of the bottom bar.
     */
    public void resetBottomBar() {
        // 0 is the fully shown position; no listener is involved.
        ViewCompat.setTranslationY(bottomBar, 0);
    }
}
