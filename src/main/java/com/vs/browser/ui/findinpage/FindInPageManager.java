package com.vs.browser.ui.findinpage;

import android.app.Activity;
import android.view.ActionMode;
import android.view.ViewStub;

import com.litepure.browser.gp.R;
import com.vs.browser.core.impl.util.ObserverList;
import com.vs.browser.core.impl.tabmodel.TabManager;

/**
 * Owns a lazily inflated FindToolbar and fans its show and hide callbacks out to every registered
 * FindInPageObserver.
 */
public class FindInPageManager {
    /**
     * The activity this FindInPageManager shows find in page UI in.
     */
    private final Activity activity;

    /**
     * The TabModelSelector used to query the current state of the tab.
     */
    private final TabManager tabModelSelector;

    /** The callback to use for ActionModes created from find in page. */
    private final ActionMode.Callback actionModeCallback;


    /** The {@link FindToolbar} in use. */
    private FindToolbar toolbar;

    /**
     * List of observers to be notified of activity in the FindInPageBar.
     */
    private final ObserverList<FindInPageObserver> observers;

    public FindInPageManager(Activity activity,
                             TabManager tabModelSelector,
                             ActionMode.Callback actionModeCallback) {
        this.activity = activity;
        this.tabModelSelector = tabModelSelector;
        this.actionModeCallback = actionModeCallback;
        observers = new ObserverList<>();
    }

    public void show() {
        // The stub can be inflated only once, so the toolbar is created and wired on the first
        // show and then reused for later calls.
        if (toolbar == null) {
            ViewStub stub = activity.findViewById(R.id.f8);
            toolbar = (FindToolbar) stub.inflate();
            toolbar.setTabModelSelector(tabModelSelector);
            toolbar.setActionModeCallbackForTextEdit(actionModeCallback);
            // The toolbar has one observer slot, so this adapter relays each callback to every
            // entry in observers.
            toolbar.setObserver(new FindInPageObserver() {
                @Override
                public void onShow() {
                    for (FindInPageObserver o : observers) o.onShow();
                }

                @Override
                public void onHide() {
                    for (FindInPageObserver o : observers) o.onHide();
                }
            });
        }
        toolbar.show();
    }

}
