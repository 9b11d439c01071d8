package com.vs.browser.core.apis;

/**
 * 生命周期接口
 */
public interface LifecycleListener {

    /**
     * Lifecycle callbacks; no ordering is defined here.
     */
    void onAttach();
    void onStart();
    void onStop();
    void onShow();
    void onHide();
    void onDismiss();

}
