/*
 * Lifecycle, event, back-handling and configuration calls the home controller makes on a home
 * screen view, which also supplies its root view.
 */
package com.vs.browser.ui.homeview;

import android.view.View;

public interface HomeViewContract {

    void onStart();
    void onEvent(int eventId);
    void onPause();
    void onResume();
    void onDestroy();
    boolean canHandleBack();

    View getView();
    void setBrowserDelegate(BrowserDelegate browserDelegate);
    void setEditMode(boolean editMode);
    void setNightMode(boolean nightMode);
}
