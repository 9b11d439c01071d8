/*
 * Sets up the shared browser core for browser screens. onCreate initialises the CoreManager
 * singleton, takes its tab model selector and web settings along with the app's UI settings, then
 * asks for permissions. The selector field is set during onCreate and cleared in onDestroy, when
 * the whole core is destroyed. When the storage permission request returns granted, a pending
 * download or external-app open is replayed from the extras of the launching intent.
 */
package com.vs.browser;

import android.content.Intent;
import android.os.Bundle;

import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.download.DownloadHelper;
import com.vs.browser.core.impl.external.ExternalUrlHandler;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.util.DownloadChecker;
import com.vs.commonview.permission.PermissionHelper;
import com.vs.commonview.base.BaseActivity;

/**
 * browser activity
 */

public abstract class BaseBrowserActivity extends BaseActivity {
    /**
     * Set in onCreate and nulled in onDestroy after the core is destroyed, so subclasses may only
     * read it between those two points.
     */
    protected TabModelSelector mTabModelSelector;
    protected IWebSettings mWebSettings;
    protected UiSettings mAppSettings;
    private Bundle mSavedInstanceState;

    //===================================================================================================================
    // tab modelselector相关
    //===================================================================================================================

    /**
     * 创建tab model selector
     */
    private void createTabModelSelector(Bundle savedInstanceState) {
        boolean isIncognitoSelected = false;
        // Restores the incognito selection saved under is_incognito_selected. On a first start, or
        // when the key is absent, the normal model stays selected.
        if (savedInstanceState != null && savedInstanceState.getBoolean("is_incognito_selected", false)) {
            isIncognitoSelected = true;
        }

        CoreManager coreManager = CoreManager.getInstance();
        // The core has to be initialised before the selector and web settings are read from it.
        coreManager.init(this, 0);
        mTabModelSelector = coreManager.getTabModelSelector();

        if (isIncognitoSelected) {
            mTabModelSelector.setIncognitoSelected(true);
        }
    }

    /**
     * 释放tab model selector
     */
    private void destroyTabModelSelector() {
        CoreManager coreManager = CoreManager.getInstance();
        // Destroys the whole core, not only the selector, then clears the field, so any later call
        // through it throws NullPointerException.
        coreManager.destroy();
        mTabModelSelector = null;
    }

    //===================================================================================================================
    // activity result相关
    //===================================================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current tab sees the result first and BaseActivity second. A subclass that calls
        // super first adds its own handling after both.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //===================================================================================================================
    // activity生命周期相关
    //===================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;

        createTabModelSelector(savedInstanceState);
        mWebSettings = CoreManager.getInstance().getWebSettings();
        mAppSettings = DataManager.getInstance().getSettings();

        PermissionHelper.checkPermissions(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs after BaseActivity teardown. A subclass that calls super.onDestroy first will
        // find mTabModelSelector already null afterwards.
        destroyTabModelSelector();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When storage is granted, the launching intent's extras describe the waiting work. Action
        // 1 starts a download with the stored request details, and action 2 opens the URL in an
        // external app. Any other action, or a URL rejected by DownloadChecker, does nothing.
        if (PermissionHelper.isGranted(grantResults)) {
            if (requestCode == PermissionHelper.REQUEST_STORAGE) {
                try {
                    // 获取所有数据
                    final Intent intent = getIntent();
                    final int action = intent.getIntExtra("action", -1);
                    String url = intent.getStringExtra("url");

                    if (DownloadChecker.isValidUrl(url)) {
                        if (action == 1) {
                            // 点击下载
                            String userAgent = intent.getStringExtra("userAgent");
                            String contentDisposition = intent.getStringExtra("contentDisposition");
                            String mimetype = intent.getStringExtra("mimeType");
                            // A missing length extra reads as 0.
                            long contentLength = intent.getLongExtra("contentLength", 0L);
                            String referer = intent.getStringExtra("Referer");

                            DownloadHelper.startDownload(this, url, userAgent, contentDisposition, mimetype, contentLength, referer);
                        } else if (action == 2) {
                            // 点击第三方应用
                            ExternalUrlHandler handler = new ExternalUrlHandler(this, url);
                            handler.handle();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while reading extras or starting the action is only logged, so
                    // the permission callback does not throw.
                    ex.printStackTrace();
                }
            }
        } else {
            // When storage is denied, a dialog is shown, styled by the current night-mode setting.
            // Denied results for other request codes are ignored.
            if (requestCode == PermissionHelper.REQUEST_STORAGE) {
                // 提示用户权限未授予
                PermissionHelper.showPermissionDialog(this, mAppSettings.isNightMode());
            }
        }
    }
}
