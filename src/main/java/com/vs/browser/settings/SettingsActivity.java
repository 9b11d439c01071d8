/*
 * Builds the browser's settings screen, where each row shows one preference from one of two stores
 * and lets the user change it: the app-level UiSettings or the engine-level IWebSettings. onCreate
 * looks up every row view and fills each row through its own init method. Only after that does it
 * register this activity as the click and checked-change listener, so filling the rows never
 * writes values back. A row click either flips the row's toggle, whose checked-change handler
 * saves the value and for some keys posts an EventMessage, or opens a MaterialDialog or a child
 * activity; results from the adblock and user-agent screens come back through onActivityResult and
 * refresh those rows. Restoring defaults resets the stores and reruns the init methods, and the
 * colors follow the night-mode or theme state read once at creation.
 */
package com.vs.browser.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.litepure.browser.gp.R;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.util.DeviceUtil;
import com.vs.base.util.MarketUtils;
import com.vs.base.util.RegionUtils;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.apis.BrowsingDataCleaner;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.browser.downloadprovider.config.DownloadConfig;
import com.vs.browser.downloadprovider.settings.Settings;
import com.vs.browser.settings.adblock.AdblockSettingsActivity;
import com.vs.browser.settings.useragent.UserAgentActivity;
import com.vs.browser.ui.homeview.searchbar.SearchEngineChooseView;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * Acts as the single OnClickListener and OnCheckedChangeListener for every row. onClick tells rows
 * apart by view id, and onCheckedChanged tells them apart by comparing the button with each toggle
 * field.
 */
public class SettingsActivity extends BaseSwipeBackActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the adblock screen. onActivityResult compares against it to decide which
     * row to refresh, so it must differ from ACTIVITY_RESULT_USERAGENT.
     */
    private static final int ACTIVITY_RESULT_ADBLOCK = 1;
    /**
     * Request code passed to UserAgentActivity.startActivity. On RESULT_OK it makes
     * onActivityResult reread the user-agent mode.
     */
    private static final int ACTIVITY_RESULT_USERAGENT = 2;

    /**
     * App-level preference store taken from DataManager. The toolbar, slide-back, most-visited,
     * restore-tabs, exit-clear, layout, rotation and translate settings are read from and written
     * to it.
     */
    private UiSettings mAppSettings;
    /**
     * Web engine settings taken from CoreManager. Cookies, passwords, JavaScript, zoom, pull
     * refresh, font size, user agent, link mode and the blocked-ad count go through it.
     */
    private IWebSettings mWebSettings;
    /**
     * Last search-engine dialog shown. It is kept so the chosen-engine callback and onDestroy can
     * dismiss it, and it stays null until that row is first clicked.
     */
    private MaterialDialog mSearchEngineDialog;

    /**
     * Read once in onCreate. It picks dialog themes and colors and is passed to child screens, so
     * a night-mode change made while this screen is open is not reflected here.
     */
    private boolean mNightMode;

    private View mRootLayout;
    private View mToolbar;
    private TextView mTitle;

    private View mRootScrollLayout;
    private LinearLayout mGeneralCard;
    private LinearLayout mLayoutCard;
    private LinearLayout mBrowsingCard;
    private LinearLayout mAboutCard;
    private LinearLayout mRestoreCard;

    private View mDownloadSettingsLayout;
    private TextView mDownloadSettingsTitle;
    private TextView mDownloadSettingsValue;

    private View mSearchEngineLayout;
    private TextView mSearchEngineTitle;
    private TextView mSearchEngineValue;

    private View mFontSizeLayout;
    private TextView mFontSizeTitle;
    private TextView mFontSizeValue;

    private View mUserAgentLayout;
    private TextView mUserAgentTitle;
    private TextView mUserAgentValue;

    private View mJavaScriptLayout;
    private TextView mJavaScriptTitle;
    private ToggleButton mJavaScriptToggle;

    private View mAdblockLayout;
    private TextView mAdblockTitle;
    private TextView mAdblockValue;

    private View mTranslateLayout;
    private TextView mTranslateTitle;
    private TextView mTranslateValue;

    private View mMostVisitLayout;
    private TextView mMostVisitTitle;
    private ToggleButton mMostVisitToggle;

    private View mLayoutModeLayout;
    private TextView mLayoutModeTitle;
    private TextView mLayoutModeValue;

    private View mAutoHideToolbarLayout;
    private TextView mAutoHideToolbarTitle;
    private ToggleButton mAutoHideToolbarToggle;

    private View mSlideBackLayout;
    private TextView mSlideBackTitle;
    private ToggleButton mSlideBackToggle;

    private View mForceZoomLayout;
    private TextView mForceZoomTitle;
    private ToggleButton mForceZoomToggle;

    private View mPullRefreshLayout;
    private TextView mPullRefreshTitle;
    private ToggleButton mPullRefreshToggle;

    private View mRotationLayout;
    private TextView mRotationTitle;
    private TextView mRotationValue;

    private View mRestoreTabsLayout;
    private TextView mRestoreTabsTitle;
    private ToggleButton mRestoreTabsToggle;

    private View mOpenLinkLayout;
    private TextView mOpenLinkTitle;
    private TextView mOpenLinkValue;

    private View mSaveFormLayout;
    private TextView mSaveFormTitle;
    private ToggleButton mSaveFormToggle;

    private View mAcceptCookiesLayout;
    private TextView mAcceptCookiesTitle;
    private ToggleButton mAcceptCookiesToggle;

    private View mSavePasswordLayout;
    private TextView mSavePasswordTitle;
    private ToggleButton mSavePasswordToggle;

    private View mDoNotTrackLayout;
    private TextView mDoNotTrackTitle;
    private ToggleButton mDoNotTrackToggle;

    private View mClearDataLayout;
    private TextView mClearDataTitle;
    private TextView mClearDataValue;

    private View mExitClearLayout;
    private TextView mExitClearTitle;
    private ToggleButton mExitClearToggle;

    private View mEvaluateLayout;
    private TextView mEvaluateTitle;

    private View mFeedbackLayout;
    private TextView mFeedbackTitle;

    private View mAboutLayout;
    private TextView mAboutTitle;
    private TextView mAboutValue;

    private TextView mRestoreSettingsTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.an;
    }

    /**
     * Opens the screen with a plain explicit intent and no extras; the screen takes all of its
     * state from the stores.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs when AdblockSettingsActivity or UserAgentActivity returns. Only RESULT_OK refreshes the
     * matching row, because the stored value may have changed in that screen; any other result
     * leaves the row as shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_ADBLOCK) {
                initAdblock();
            } else if (requestCode == ACTIVITY_RESULT_USERAGENT) {
                initUserAgent();
            }
        }
    }

    /**
     * Saves a toggle's new state to whichever store owns it. Android calls this only when the
     * checked state actually changes. That happens on a tap on the toggle, on the setChecked calls
     * from onClick, and on the setChecked calls from the init methods when resetDefaultSettings
     * reruns them after the listeners are registered.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mAutoHideToolbarToggle) {
            mAppSettings.setAutoHideToolbar(isChecked);
            // The store is written before the event is posted, so anything that reads the store in
            // response to the event already sees the new value.
            EventBus.getInstance().post(new EventMessage(256));
        } else if (buttonView == mSlideBackToggle) {
            mAppSettings.setSlideBack(isChecked);
            EventBus.getInstance().post(new EventMessage(263));
        } else if (buttonView == mRestoreTabsToggle) {
            // No event is posted for this or the other plain store writes in this chain; the value
            // is only saved.
            mAppSettings.setRestoreTabOnStart(isChecked);
        } else if (buttonView == mAcceptCookiesToggle) {
            mWebSettings.setAcceptCookies(isChecked);
        } else if (buttonView == mSavePasswordToggle) {
            mWebSettings.setRememberPasswords(isChecked);
        } else if (buttonView == mDoNotTrackToggle) {
            mWebSettings.setDoNotTrack(isChecked);
        } else if (buttonView == mMostVisitToggle) {
            mAppSettings.setMostVisitEnabled(isChecked);
            EventBus.getInstance().post(new EventMessage(262));
        } else if (buttonView == mExitClearToggle) {
            mAppSettings.setClearHistoryOnExit(isChecked);
        } else if (buttonView == mForceZoomToggle) {
            mWebSettings.setForceZoom(isChecked);
            EventBus.getInstance().post(new EventMessage(265));
        } else if (buttonView == mPullRefreshToggle) {
            mWebSettings.setPullRefresh(isChecked);
            EventBus.getInstance().post(new EventMessage(272));
        } else if (buttonView == mJavaScriptToggle) {
            mWebSettings.setJavaScriptEnabled(isChecked);
        } else if (buttonView == mSaveFormToggle) {
            mWebSettings.setSaveFormData(isChecked);
        }
    }

    /**
     * Dispatches row clicks by view id. Toggle rows flip their ToggleButton with setChecked, which
     * routes through onCheckedChanged, so the saving logic lives in one place. Other rows open a
     * dialog or a child screen, and ids not listed fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll:
                DownloadConfig.show(this, mNightMode);
                break;
            case R.id.lz:
                showSearchEngineDialog();
                break;
            case R.id.li:
                showFontSizeDialog();
                break;
            case R.id.m4:
                UserAgentActivity.startActivity(this, mNightMode, ACTIVITY_RESULT_USERAGENT);
                break;
            case R.id.lm:
                // The value is inverted, so the state always changes and onCheckedChanged always
                // fires.
                mJavaScriptToggle.setChecked(!mJavaScriptToggle.isChecked());
                break;
            case R.id.l4:
                // Passes the current night-mode flag under the key nightMode. The screen is
                // started for a result so the adblock row can be refreshed when it returns.
                Intent intent = new Intent(this, AdblockSettingsActivity.class);
                intent.putExtra("nightMode", mNightMode);
                startActivityForResult(intent, ACTIVITY_RESULT_ADBLOCK);
                break;
            case R.id.m3:
                showTranslateDialog();
                break;
            case R.id.lp:
                mMostVisitToggle.setChecked(!mMostVisitToggle.isChecked());
                break;
            case R.id.ln:
                showLayoutModeDialog();
                break;
            case R.id.l5:
                mAutoHideToolbarToggle.setChecked(!mAutoHideToolbarToggle.isChecked());
                break;
            case R.id.m0:
                mSlideBackToggle.setChecked(!mSlideBackToggle.isChecked());
                break;
            case R.id.lj:
                mForceZoomToggle.setChecked(!mForceZoomToggle.isChecked());
                break;
            case R.id.ls:
                mPullRefreshToggle.setChecked(!mPullRefreshToggle.isChecked());
                break;
            case R.id.lw:
                showRotationDialog();
                break;
            case R.id.lv:
                mRestoreTabsToggle.setChecked(!mRestoreTabsToggle.isChecked());
                break;
            case R.id.lq:
                showOpenLinkDialog();
                break;
            case R.id.lx:
                mSaveFormToggle.setChecked(!mSaveFormToggle.isChecked());
                break;
            case R.id.l2:
                mAcceptCookiesToggle.setChecked(!mAcceptCookiesToggle.isChecked());
                break;
            case R.id.ly:
                mSavePasswordToggle.setChecked(!mSavePasswordToggle.isChecked());
                break;
            case R.id.l_:
                mDoNotTrackToggle.setChecked(!mDoNotTrackToggle.isChecked());
                break;
            case R.id.l8:
                // Uses the static dialog shared with other callers; it reads night mode from the
                // settings store, not from mNightMode.
                showClearDataDialog(this, mAppSettings);
                break;
            case R.id.l9:
                mExitClearToggle.setChecked(!mExitClearToggle.isChecked());
                break;
            case R.id.lg:
                showEvaluateUs();
                break;
            case R.id.lh:
                showFeedBack();
                break;
            case R.id.l1:
                AboutActivity.startActivity(this, mNightMode);
                break;
            case R.id.lu:
                showRestoreSettingsDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The order in onCreate matters. The stores must be fetched before any init method reads them,
     * and initViews must run before the init methods touch any view. initEvents runs after every
     * toggle has been set, so those initial setChecked calls never reach onCheckedChanged to save
     * or broadcast values again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppSettings = DataManager.getInstance().getSettings();
        mWebSettings = CoreManager.getInstance().getWebSettings();
        mNightMode = mAppSettings.isNightMode();

        initViews();
        initToolbar();
        initDownloadSettings();
        initSearchEngine();
        initFontSize();
        initUserAgent();
        initJavaScript();
        initAdblock();
        initTranslate();
        initMostVisit();
        initLayoutMode();
        initAutoHideToolbar();
        initSlideBack();
        initForceZoom();
        initPullRefresh();
        initRotation();
        initRestoreTabs();
        initOpenLink();
        initSaveFormData();
        initAcceptCookies();
        initSavePassword();
        initDoNotTrack();
        initClearData();
        initExitClear();
        initAbout();
        initEvents();

        // Colors are applied once, after all rows exist; setNightMode is not called again while
        // the screen is open.
        setNightMode(mNightMode);
    }

    /**
     * Dismisses an open search-engine dialog so its window does not outlive the activity. The
     * other dialogs are not kept in fields and are not dismissed here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSearchEngineDialog != null) {
            mSearchEngineDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets only the title; the value view found in initViews keeps whatever the layout gives it.
     */
    private void initDownloadSettings() {
        mDownloadSettingsTitle.setText(R.string.d5);
    }

    /**
     * Shows the stored engine name as it is; the chooser callback in showSearchEngineDialog
     * updates this text when a new engine is picked.
     */
    private void initSearchEngine() {
        mSearchEngineTitle.setText(R.string.hx);
        mSearchEngineValue.setText(mAppSettings.getSearchEngineName());
    }

    /**
     * Maps the stored font-size index to its label in the string array. Any index outside the
     * array, negative or too large, falls back to the third entry; with a five-entry array, a
     * stored 7 shows entry 2. The array therefore needs at least three entries.
     */
    private String getFontSizeString() {
        int fontSize = mWebSettings.getFontSize();
        String[] fontSizes = mContext.getResources().getStringArray(R.array.a);
        return (fontSize >= 0 && fontSize < fontSizes.length) ? fontSizes[fontSize] : fontSizes[2];
    }

    private void initFontSize() {
        mFontSizeTitle.setText(R.string.h2);
        mFontSizeValue.setText(getFontSizeString());
    }

    /**
     * Same lookup as the font size, but an out-of-range mode falls back to the first entry instead
     * of the third.
     */
    private String getUserAgentString() {
        int userAgent = mWebSettings.getUserAgentMode();
        String[] userAgentList = mContext.getResources().getStringArray(R.array.l);
        return (userAgent >= 0 && userAgent < userAgentList.length) ? userAgentList[userAgent] : userAgentList[0];
    }

    /**
     * Also called from onActivityResult after UserAgentActivity returns OK, so it rereads the mode
     * instead of caching it.
     */
    private void initUserAgent() {
        mUserAgentTitle.setText(R.string.ib);
        mUserAgentValue.setText(getUserAgentString());
    }

    private void initJavaScript() {
        mJavaScriptTitle.setText(R.string.gx);
        mJavaScriptToggle.setChecked(mWebSettings.isJavaScriptEnabled());
    }

    /**
     * Shows the engine's blocked-ad count formatted into a localized string, and is rerun from
     * onActivityResult. The count is a long, so the format string has to take an integer argument.
     * If String.format throws, the value view keeps its previous text.
     */
    private void initAdblock() {
        mAdblockTitle.setText(R.string.g9);
        long count = mWebSettings.getAdBlockCount();
        try {
            mAdblockValue.setText(String.format(mContext.getString(R.string.gh), count));
        } catch (Exception e) {
        }
    }

    /**
     * Finds the display name for the stored translate code. It searches the code array in order
     * and then reads the name at the same index from the parallel name array. An unknown code
     * falls to index 1, the same default that showTranslateDialog preselects. If the name array is
     * too short, or a lookup throws (for example when the stored code is null), the literal
     * English is returned.
     */
    private String getTranslateLanguage() {
        try {
            String[] languageNames = mContext.getResources().getStringArray(R.array.d);
            String[] languageCodes = mContext.getResources().getStringArray(R.array.c);
            String language = mAppSettings.getTranslateLanguage();
            int index;
            // When no code matches, the loop ends with index equal to the array length. With three
            // codes and an unmatched stored value it ends at 3, and the check below resets it to
            // 1.
            for (index = 0; index < languageCodes.length; index++) {
                if (language.equals(languageCodes[index])) {
                    break;
                }
            }
            if (index >= languageCodes.length) {
                index = 1;
            }
            if (index < languageNames.length) {
                return languageNames[index];
            }
        } catch (Exception e) {
        }
        return "English";
    }

    private void initTranslate() {
        mTranslateTitle.setText(R.string.i5);
        mTranslateValue.setText(getTranslateLanguage());
    }

    private void initMostVisit() {
        mMostVisitTitle.setText(R.string.e_);
        mMostVisitToggle.setChecked(mAppSettings.isMostVisitEnabled());
    }

    /**
     * Index 0 stands for the default layout and 1 for the other mode, in the same order as the
     * mode array and the preselection in showLayoutModeDialog.
     */
    private void initLayoutMode() {
        mLayoutModeTitle.setText(R.string.h9);
        String[] layoutModes = mContext.getResources().getStringArray(R.array.e);
        int index = mAppSettings.isDefaultLayout() ? 0 : 1;
        mLayoutModeValue.setText(layoutModes[index]);
    }

    private void initAutoHideToolbar() {
        mAutoHideToolbarTitle.setText(R.string.i0);
        mAutoHideToolbarToggle.setChecked(mAppSettings.isAutoHideToolbar());
    }

    private void initSlideBack() {
        mSlideBackTitle.setText(R.string.hz);
        mSlideBackToggle.setChecked(mAppSettings.isSlideBack());

        // The toggle state is set first. On devices where DeviceUtil.shouldHideSlideBack returns
        // true, the whole row is then removed from the layout, so the stored value can no longer
        // be changed from this screen.
        if (DeviceUtil.shouldHideSlideBack()) {
            mSlideBackLayout.setVisibility(View.GONE);
        }
    }

    private void initForceZoom() {
        mForceZoomTitle.setText(R.string.h8);
        mForceZoomToggle.setChecked(mWebSettings.isForceZoom());
    }

    private void initPullRefresh() {
        mPullRefreshTitle.setText(R.string.hi);
        mPullRefreshToggle.setChecked(mWebSettings.isPullRefresh());
    }

    /**
     * Uses the stored rotation as a direct index into the label array. An index at or past the end
     * leaves the value text unchanged.
     */
    private void initRotation() {
        mRotationTitle.setText(R.string.ho);
        String[] rotationArr = mContext.getResources().getStringArray(R.array.i);
        int index = mAppSettings.getRotation();
        if (index < rotationArr.length) {
            mRotationValue.setText(rotationArr[index]);
        }
    }

    private void initRestoreTabs() {
        mRestoreTabsTitle.setText(R.string.hk);
        mRestoreTabsToggle.setChecked(mAppSettings.isRestoreTabOnStart());
    }

    /**
     * An open-link mode past the end of the array is shown as entry 0; showOpenLinkDialog
     * preselects by the same rule.
     */
    private void initOpenLink() {
        mOpenLinkTitle.setText(R.string.hf);
        String[] openLinkModes = mContext.getResources().getStringArray(R.array.h);
        int index = mWebSettings.getOpenLinkMode();
        if (index >= openLinkModes.length) {
            index = 0;
        }
        mOpenLinkValue.setText(openLinkModes[index]);
    }

    private void initSaveFormData() {
        mSaveFormTitle.setText(R.string.hs);
        mSaveFormToggle.setChecked(mWebSettings.isSaveFormData());
    }

    private void initAcceptCookies() {
        mAcceptCookiesTitle.setText(R.string.g8);
        mAcceptCookiesToggle.setChecked(mWebSettings.isAcceptCookies());
    }

    private void initSavePassword() {
        mSavePasswordTitle.setText(R.string.ht);
        mSavePasswordToggle.setChecked(mWebSettings.isRememberPasswords());
    }

    private void initDoNotTrack() {
        mDoNotTrackTitle.setText(R.string.gv);
        mDoNotTrackToggle.setChecked(mWebSettings.isDoNotTrack());
    }

    private void initExitClear() {
        mExitClearTitle.setText(R.string.go);
        mExitClearToggle.setChecked(mAppSettings.isClearHistoryOnExit());
    }

    /**
     * Sets only a title. The clearing itself happens in showClearDataDialog, which stores only the
     * last checkbox selection.
     */
    private void initClearData() {
        mClearDataTitle.setText(R.string.gt);
    }

    /**
     * Fills the three about-section rows. The version text comes from RegionUtils instead of a
     * string resource.
     */
    private void initAbout() {
        mEvaluateTitle.setText(R.string.gy);
        mFeedbackTitle.setText(R.string.h1);
        mAboutTitle.setText(R.string.g7);

        mAboutValue.setText(RegionUtils.getVersionName(mContext));
    }

    /**
     * The toolbar title doubles as a back control: tapping it finishes the activity.
     */
    private void initToolbar() {
        mTitle.setText(R.string.id);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers this activity on every row layout and on every toggle. Each toggle row has both
     * listeners: the row click flips the toggle, and the toggle's own change saves it, so tapping
     * either place ends in onCheckedChanged. The restore entry is registered through its title
     * view, because it has no separate row layout.
     */
    private void initEvents() {
        mDownloadSettingsLayout.setOnClickListener(this);
        mSearchEngineLayout.setOnClickListener(this);
        mFontSizeLayout.setOnClickListener(this);
        mUserAgentLayout.setOnClickListener(this);
        mJavaScriptLayout.setOnClickListener(this);
        mJavaScriptToggle.setOnCheckedChangeListener(this);
        mAdblockLayout.setOnClickListener(this);
        mTranslateLayout.setOnClickListener(this);
        mMostVisitLayout.setOnClickListener(this);
        mMostVisitToggle.setOnCheckedChangeListener(this);
        mLayoutModeLayout.setOnClickListener(this);
        mAutoHideToolbarLayout.setOnClickListener(this);
        mAutoHideToolbarToggle.setOnCheckedChangeListener(this);
        mSlideBackLayout.setOnClickListener(this);
        mSlideBackToggle.setOnCheckedChangeListener(this);
        mForceZoomLayout.setOnClickListener(this);
        mForceZoomToggle.setOnCheckedChangeListener(this);
        mPullRefreshLayout.setOnClickListener(this);
        mPullRefreshToggle.setOnCheckedChangeListener(this);
        mRotationLayout.setOnClickListener(this);
        mRestoreTabsLayout.setOnClickListener(this);
        mRestoreTabsToggle.setOnCheckedChangeListener(this);
        mOpenLinkLayout.setOnClickListener(this);
        mSaveFormLayout.setOnClickListener(this);
        mSaveFormToggle.setOnCheckedChangeListener(this);
        mAcceptCookiesLayout.setOnClickListener(this);
        mAcceptCookiesToggle.setOnCheckedChangeListener(this);
        mSavePasswordLayout.setOnClickListener(this);
        mSavePasswordToggle.setOnCheckedChangeListener(this);
        mDoNotTrackLayout.setOnClickListener(this);
        mDoNotTrackToggle.setOnCheckedChangeListener(this);
        mClearDataLayout.setOnClickListener(this);
        mExitClearLayout.setOnClickListener(this);
        mExitClearToggle.setOnCheckedChangeListener(this);
        mEvaluateLayout.setOnClickListener(this);
        mFeedbackLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mRestoreSettingsTitle.setOnClickListener(this);
    }

    /**
     * Looks up every view once. Rows reuse the same child ids for title, value and toggle, so each
     * child is searched inside its own row layout; a search from the activity root would return
     * the first matching child anywhere on the screen. The evaluate and feedback rows keep only a
     * title.
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.jt);
        mToolbar = findViewById(R.id.ns);
        mTitle = findViewById(android.support.v4.R.id.title);

        mRootScrollLayout = findViewById(R.id.ka);
        mGeneralCard = mRootScrollLayout.findViewById(R.id.br);
        mLayoutCard = mRootScrollLayout.findViewById(R.id.bs);
        mBrowsingCard = mRootScrollLayout.findViewById(R.id.bp);
        mAboutCard = mRootScrollLayout.findViewById(R.id.bo);
        mRestoreCard = mRootScrollLayout.findViewById(R.id.bu);

        mDownloadSettingsLayout = findViewById(R.id.ll);
        mDownloadSettingsTitle = mDownloadSettingsLayout.findViewById(android.support.v4.R.id.title);
        mDownloadSettingsValue = mDownloadSettingsLayout.findViewById(R.id.oz);

        mSearchEngineLayout = findViewById(R.id.lz);
        mSearchEngineTitle = mSearchEngineLayout.findViewById(android.support.v4.R.id.title);
        mSearchEngineValue = mSearchEngineLayout.findViewById(R.id.oz);

        mFontSizeLayout = findViewById(R.id.li);
        mFontSizeTitle = mFontSizeLayout.findViewById(android.support.v4.R.id.title);
        mFontSizeValue = mFontSizeLayout.findViewById(R.id.oz);

        mUserAgentLayout = findViewById(R.id.m4);
        mUserAgentTitle = mUserAgentLayout.findViewById(android.support.v4.R.id.title);
        mUserAgentValue = mUserAgentLayout.findViewById(R.id.oz);

        mJavaScriptLayout = findViewById(R.id.lm);
        mJavaScriptTitle = mJavaScriptLayout.findViewById(android.support.v4.R.id.title);
        mJavaScriptToggle = mJavaScriptLayout.findViewById(R.id.nr);

        mAdblockLayout = findViewById(R.id.l4);
        mAdblockTitle = mAdblockLayout.findViewById(android.support.v4.R.id.title);
        mAdblockValue = mAdblockLayout.findViewById(R.id.oz);

        mTranslateLayout = findViewById(R.id.m3);
        mTranslateTitle = mTranslateLayout.findViewById(android.support.v4.R.id.title);
        mTranslateValue = mTranslateLayout.findViewById(R.id.oz);

        mMostVisitLayout = findViewById(R.id.lp);
        mMostVisitTitle = mMostVisitLayout.findViewById(android.support.v4.R.id.title);
        mMostVisitToggle = mMostVisitLayout.findViewById(R.id.nr);

        mLayoutModeLayout = findViewById(R.id.ln);
        mLayoutModeTitle = mLayoutModeLayout.findViewById(android.support.v4.R.id.title);
        mLayoutModeValue = mLayoutModeLayout.findViewById(R.id.oz);

        mAutoHideToolbarLayout = findViewById(R.id.l5);
        mAutoHideToolbarTitle = mAutoHideToolbarLayout.findViewById(android.support.v4.R.id.title);
        mAutoHideToolbarToggle = mAutoHideToolbarLayout.findViewById(R.id.nr);

        mSlideBackLayout = findViewById(R.id.m0);
        mSlideBackTitle = mSlideBackLayout.findViewById(android.support.v4.R.id.title);
        mSlideBackToggle = mSlideBackLayout.findViewById(R.id.nr);

        mForceZoomLayout = findViewById(R.id.lj);
        mForceZoomTitle = mForceZoomLayout.findViewById(android.support.v4.R.id.title);
        mForceZoomToggle = mForceZoomLayout.findViewById(R.id.nr);

        mPullRefreshLayout = findViewById(R.id.ls);
        mPullRefreshTitle = mPullRefreshLayout.findViewById(android.support.v4.R.id.title);
        mPullRefreshToggle = mPullRefreshLayout.findViewById(R.id.nr);

        mRotationLayout = findViewById(R.id.lw);
        mRotationTitle = mRotationLayout.findViewById(android.support.v4.R.id.title);
        mRotationValue = mRotationLayout.findViewById(R.id.oz);

        mRestoreTabsLayout = findViewById(R.id.lv);
        mRestoreTabsTitle = mRestoreTabsLayout.findViewById(android.support.v4.R.id.title);
        mRestoreTabsToggle = mRestoreTabsLayout.findViewById(R.id.nr);

        mOpenLinkLayout = findViewById(R.id.lq);
        mOpenLinkTitle = mOpenLinkLayout.findViewById(android.support.v4.R.id.title);
        mOpenLinkValue = mOpenLinkLayout.findViewById(R.id.oz);

        mSaveFormLayout = findViewById(R.id.lx);
        mSaveFormTitle = mSaveFormLayout.findViewById(android.support.v4.R.id.title);
        mSaveFormToggle = mSaveFormLayout.findViewById(R.id.nr);

        mAcceptCookiesLayout = findViewById(R.id.l2);
        mAcceptCookiesTitle = mAcceptCookiesLayout.findViewById(android.support.v4.R.id.title);
        mAcceptCookiesToggle = mAcceptCookiesLayout.findViewById(R.id.nr);

        mSavePasswordLayout = findViewById(R.id.ly);
        mSavePasswordTitle = mSavePasswordLayout.findViewById(android.support.v4.R.id.title);
        mSavePasswordToggle = mSavePasswordLayout.findViewById(R.id.nr);

        mDoNotTrackLayout = findViewById(R.id.l_);
        mDoNotTrackTitle = mDoNotTrackLayout.findViewById(android.support.v4.R.id.title);
        mDoNotTrackToggle = mDoNotTrackLayout.findViewById(R.id.nr);

        mClearDataLayout = findViewById(R.id.l8);
        mClearDataTitle = mClearDataLayout.findViewById(android.support.v4.R.id.title);
        mClearDataValue = mClearDataLayout.findViewById(R.id.oz);

        mExitClearLayout = findViewById(R.id.l9);
        mExitClearTitle = mExitClearLayout.findViewById(android.support.v4.R.id.title);
        mExitClearToggle = mExitClearLayout.findViewById(R.id.nr);

        mEvaluateLayout = findViewById(R.id.lg);
        mEvaluateTitle = mEvaluateLayout.findViewById(android.support.v4.R.id.title);

        mFeedbackLayout = findViewById(R.id.lh);
        mFeedbackTitle = mFeedbackLayout.findViewById(android.support.v4.R.id.title);

        mAboutLayout = findViewById(R.id.l1);
        mAboutTitle = mAboutLayout.findViewById(android.support.v4.R.id.title);
        mAboutValue = mAboutLayout.findViewById(R.id.oz);

        mRestoreSettingsTitle = findViewById(R.id.lu);
    }

    /**
     * Refreshes every preference row after the stores have been reset. Listeners are already
     * registered at this point, so each setChecked that changes a toggle goes through
     * onCheckedChanged, which writes the default back and may post its event. The about rows are
     * not rerun here.
     */
    private void resetDefaultSettings() {
        initDownloadSettings();
        initSearchEngine();
        initFontSize();
        initUserAgent();
        initJavaScript();
        initAdblock();
        initTranslate();
        initMostVisit();
        initLayoutMode();
        initAutoHideToolbar();
        initSlideBack();
        initForceZoom();
        initPullRefresh();
        initRotation();
        // Rotation has no toggle to trigger an event, so the restored value is broadcast here
        // explicitly, with the stored rotation as the event's argument.
        EventBus.getInstance().post(new EventMessage(258, mAppSettings.getRotation()));
        initRestoreTabs();
        initOpenLink();
        initSaveFormData();
        initAcceptCookies();
        initSavePassword();
        initDoNotTrack();
        initClearData();
        initExitClear();
    }

    /**
     * Chooses one of three color schemes. Night mode uses the dark toolbar and card color.
     * Otherwise, a current theme that is neither the default nor user-added supplies the status
     * bar, toolbar and background. Any other case, including a null theme, uses the light
     * resources. The first two schemes clear each row's own background so the card color or theme
     * drawable shows through; the light scheme keeps the row backgrounds from the layout.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);

            mToolbar.setBackgroundResource(R.drawable.ck);
            mRootScrollLayout.setBackgroundResource(R.color.b5);

            int cardColor = ContextCompat.getColor(mContext, R.color.ab);
            mGeneralCard.setBackgroundColor(cardColor);
            mLayoutCard.setBackgroundColor(cardColor);
            mBrowsingCard.setBackgroundColor(cardColor);
            mAboutCard.setBackgroundColor(cardColor);
            mRestoreCard.setBackgroundColor(cardColor);

            mSearchEngineLayout.setBackground(null);
            mFontSizeLayout.setBackground(null);
            mUserAgentLayout.setBackground(null);
            mJavaScriptLayout.setBackground(null);
            mDownloadSettingsLayout.setBackground(null);
            mAdblockLayout.setBackground(null);
            mTranslateLayout.setBackground(null);
            mMostVisitLayout.setBackground(null);
            mLayoutModeLayout.setBackground(null);
            mAutoHideToolbarLayout.setBackground(null);
            mSlideBackLayout.setBackground(null);
            mForceZoomLayout.setBackground(null);
            mPullRefreshLayout.setBackground(null);
            mRotationLayout.setBackground(null);
            mRestoreTabsLayout.setBackground(null);
            mOpenLinkLayout.setBackground(null);
            mSaveFormLayout.setBackground(null);
            mAcceptCookiesLayout.setBackground(null);
            mSavePasswordLayout.setBackground(null);
            mDoNotTrackLayout.setBackground(null);
            mEvaluateLayout.setBackground(null);
            mFeedbackLayout.setBackground(null);
            mAboutLayout.setBackground(null);
            mClearDataLayout.setBackground(null);
            mExitClearLayout.setBackground(null);
        } else {
            ThemeInfo theme = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (theme != null && !theme.isDefault() && !theme.getUserAdd()) {
                /**
                 *  for card view layout.
                 */
                int cardColor = ContextCompat.getColor(mContext, R.color.e_);
                mGeneralCard.setBackgroundColor(cardColor);
                mLayoutCard.setBackgroundColor(cardColor);
                mBrowsingCard.setBackgroundColor(cardColor);
                mAboutCard.setBackgroundColor(cardColor);
                mRestoreCard.setBackgroundColor(cardColor);

                // The status bar and toolbar take the theme's own colors, and the scroll area
                // shows the theme's drawable behind the cards.
                StatusBarHelper.setStatusBarColor(this, false, theme.getStatusBarColor());
                mToolbar.setBackgroundColor(theme.getToolbarColor());
                mRootScrollLayout.setBackground(theme.getThemeDrawable(mContext));

                mSearchEngineLayout.setBackground(null);
                mFontSizeLayout.setBackground(null);
                mUserAgentLayout.setBackground(null);
                mJavaScriptLayout.setBackground(null);
                mDownloadSettingsLayout.setBackground(null);
                mAdblockLayout.setBackground(null);
                mTranslateLayout.setBackground(null);
                mMostVisitLayout.setBackground(null);
                mLayoutModeLayout.setBackground(null);
                mAutoHideToolbarLayout.setBackground(null);
                mSlideBackLayout.setBackground(null);
                mForceZoomLayout.setBackground(null);
                mPullRefreshLayout.setBackground(null);
                mRotationLayout.setBackground(null);
                mRestoreTabsLayout.setBackground(null);
                mOpenLinkLayout.setBackground(null);
                mSaveFormLayout.setBackground(null);
                mAcceptCookiesLayout.setBackground(null);
                mSavePasswordLayout.setBackground(null);
                mDoNotTrackLayout.setBackground(null);
                mEvaluateLayout.setBackground(null);
                mFeedbackLayout.setBackground(null);
                mAboutLayout.setBackground(null);
                mClearDataLayout.setBackground(null);
                mExitClearLayout.setBackground(null);
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);

                mToolbar.setBackgroundResource(R.drawable.cj);
                mRootScrollLayout.setBackgroundResource(R.color.b4);

                int cardColor = ContextCompat.getColor(mContext, R.color.ea);
                mGeneralCard.setBackgroundColor(cardColor);
                mLayoutCard.setBackgroundColor(cardColor);
                mBrowsingCard.setBackgroundColor(cardColor);
                mAboutCard.setBackgroundColor(cardColor);
                mRestoreCard.setBackgroundColor(cardColor);
            }
        }
    }

    /**
     * Shows a custom chooser filled with the engine list. Picking an engine saves its name,
     * updates the row, posts an event and closes the dialog.
     */
    private void showSearchEngineDialog() {
        DataManager dataManager = DataManager.getInstance();
        SearchEngineManager engineManager = dataManager.getSearchEngine();

        SearchEngineChooseView view = new SearchEngineChooseView(mContext);
        view.setSearchEngineData(engineManager.getSearchEngines());
        view.setOnChooseListener(new SearchEngineChooseView.SearchEngineChooseListener() {
            @Override
            public void onEngineChosen(String engineName) {
                mAppSettings.setSearchEngineName(engineName);
                mSearchEngineValue.setText(engineName);
                EventBus.getInstance().post(new EventMessage(260));
                if (mSearchEngineDialog != null) {
                    mSearchEngineDialog.dismiss();
                }
            }
        });

        // The field is assigned as soon as show returns, before the user can pick anything, so the
        // callback's dismiss finds it set. Because the dialog is cancelable, back or an outside
        // tap closes it with the setting unchanged.
        mSearchEngineDialog = new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .customView(view, false)
                .cancelable(true)
                .show();
    }

    /**
     * Lists the font-size labels with the stored index preselected. The chosen position is stored
     * as it is, so positions in the array and values in the store must stay aligned.
     */
    private void showFontSizeDialog() {
        final String[] fontSizes = mContext.getResources().getStringArray(R.array.a);
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.bd)
                .items(fontSizes)
                .itemsCallbackSingleChoice(mWebSettings.getFontSize(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mFontSizeValue.setText(fontSizes[which]);
                        mWebSettings.setFontSize(which);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Same pattern as the font-size dialog, applied to user-agent modes.
     */
    private void showUADialog() {
        final String[] ua = mContext.getResources().getStringArray(R.array.l);

        int current = mWebSettings.getUserAgentMode();
        // A stored mode outside the array is preselected as entry 0, the same fallback
        // getUserAgentString uses.
        if (current < 0 || current >= ua.length) {
            current = 0;
        }

        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.bd)
                .items(ua)
                .itemsCallbackSingleChoice(current, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mUserAgentValue.setText(ua[which]);
                        mWebSettings.setUserAgentMode(which);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Preselects the stored language by searching the code array; an unknown code leaves index at
     * 1, matching getTranslateLanguage. A pick shows lang[which] but stores code[which], so both
     * arrays must list languages in the same order.
     */
    private void showTranslateDialog() {
        final String[] lang = mContext.getResources().getStringArray(R.array.d);
        final String[] code = mContext.getResources().getStringArray(R.array.c);

        String current = mAppSettings.getTranslateLanguage();
        int index = 1;
        for (int i = 0; i < code.length; i++) {
            if (current.equals(code[i])) {
                index = i;
                break;
            }
        }

        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .negativeText(R.string.bd)
                .items(lang)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        mTranslateValue.setText(lang[which]);
                        mAppSettings.setTranslateLanguage(code[which]);
                        return true;
                    }
                })
                .show();
    }

    /**
     * Lists two modes with the default first. A pick that matches the current mode does nothing.
     * Otherwise the store receives which + 1, so index 0 stores 1 and index 1 stores 2, the row
     * text is updated and an event is posted.
     */
    private void showLayoutModeDialog() {
        final String[] mode = mContext.getResources().getStringArray(R.array.e);
        int index = mAppSettings.isDefaultLayout() ? 0 : 1;

        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.h9)
                .negativeText(R.string.bd)
                .items(mode)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // True when the default layout, entry 0, was picked.
                        boolean currentMode = which == 0;
                        if (currentMode != mAppSettings.isDefaultLayout()) {
                            mAppSettings.setLayoutMode(which + 1);
                            mLayoutModeValue.setText(text);
                            EventBus.getInstance().post(new EventMessage(257, null));
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * The rotation is captured when the dialog opens. Only a different pick is stored, shown and
     * broadcast with the new index as the event argument, so reselecting the current entry posts
     * nothing.
     */
    private void showRotationDialog() {
        final String[] rotationArr = mContext.getResources().getStringArray(R.array.i);
        final int rotation = mAppSettings.getRotation();

        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.ho)
                .negativeText(R.string.bd)
                .items(rotationArr)
                .itemsCallbackSingleChoice(rotation, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (rotation != which) {
                            mAppSettings.setRotation(which);
                            mRotationValue.setText(text);
                            EventBus.getInstance().post(new EventMessage(258, which));
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * Preselects the stored link mode, showing an out-of-range value as 0.
     */
    private void showOpenLinkDialog() {
        String[] openLinkModes = mContext.getResources().getStringArray(R.array.h);
        int index = mWebSettings.getOpenLinkMode();
        if (index >= openLinkModes.length) {
            index = 0;
        }

        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.hf)
                .negativeText(R.string.bd)
                .items(openLinkModes)
                .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Compares against a fresh read of the store, not the preselected index.
                        // If the stored mode was 5 in a three-entry list, entry 0 is preselected,
                        // and picking it still writes 0 because 0 differs from 5.
                        if (which != mWebSettings.getOpenLinkMode()) {
                            mWebSettings.setOpenLinkMode(which);
                            mOpenLinkValue.setText(text);
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * Static so it works with any Activity context and settings store. It does nothing for a
     * non-Activity context or an activity that is already finishing, since the dialog needs a live
     * window. The checkboxes start from the last saved selection, and nothing is cleared until the
     * positive button is pressed.
     */
    public static void showClearDataDialog(Context context, final UiSettings appSettings) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final BrowsingDataCleaner cleaner = CoreManager.getInstance().getDataCleaner();

            // Item order defines the indices tested in the POSITIVE handler: 0 history, 1 cache, 2
            // form data and passwords, 3 cookies, 4 the core data store. Reordering this array
            // changes which action each checkbox triggers.
            String[] items = new String[]{
                    context.getString(R.string.gp),
                    context.getString(R.string.gm),
                    context.getString(R.string.gr),
                    context.getString(R.string.gs),
                    context.getString(R.string.gn)
            };

            Integer[] selection = appSettings.getClearDataSelection();

            new MaterialDialog.Builder(context)
                    .theme(appSettings.isNightMode() ? Theme.DARK : Theme.LIGHT)
                    .title(R.string.gt)
                    .items(items)
                    .positiveText(R.string.bj)
                    .negativeText(R.string.bd)
                    .itemsCallbackMultiChoice(selection, new MaterialDialog.ListCallbackMultiChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                            return false;
                        }
                    })
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Any other button, or dismissing the dialog, clears nothing and keeps
                            // the old saved selection.
                            if (which == DialogAction.POSITIVE) {
                                // The dialog's current checked indices, which may differ from the
                                // saved selection it opened with.
                                Integer[] selection = dialog.getSelectedIndices();
                                if (selection != null) {
                                    // The selection is saved before any clearing, so the next
                                    // opening shows the same boxes checked.
                                    appSettings.setClearDataSelection(selection);
                                    for (int i = 0; i < selection.length; i++) {
                                        if (selection[i] == 0) {
                                            cleaner.clearHistory();
                                        } else if (selection[i] == 1) {
                                            cleaner.clearCache();
                                        } else if (selection[i] == 2) {
                                            cleaner.clearFormDataAndPasswords();
                                            // Fully qualified because the DataManager imported at
                                            // the top is a different class, from the dataprovider
                                            // package.
                                            com.vs.browser.core.db.DataManager.getInstance().clearData();
                                            // On Android N and later this choice also clears the
                                            // cache, even when the cache box itself is unchecked.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                cleaner.clearCache();
                                            }
                                        } else if (selection[i] == 3) {
                                            cleaner.clearSessionCookies();
                                            cleaner.clearAllCookies();
                                            cleaner.flushCookies();
                                            // After the cookies are cleared and flushed, the
                                            // current tab, if there is one, reloads.
                                            Tab tab = CoreManager.getInstance().getTabManager().getCurrentTab();
                                            if (tab != null) {
                                                tab.reload();
                                            }
                                        } else if (selection[i] == 4) {
                                            CoreManager.getInstance().getDataStore().clear();
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Hands the rating flow entirely to MarketUtils.
     */
    private void showEvaluateUs() {
        MarketUtils.rateApp(this);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail links, and the
     * chooser has an empty title. If starting it throws, the exception is caught and only its
     * stack trace is printed.
     */
    private void showFeedBack() {
        try {
            Uri uri = Uri.parse("mailto:feedback@browser.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before resetting. Only the positive button acts: it resets the engine
     * settings, the app settings and the download settings, then refreshes the rows and confirms
     * with a snackbar anchored on the restore entry.
     */
    private void showRestoreSettingsDialog() {
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.hn)
                .content(R.string.hm)
                .negativeText(R.string.bd)
                .positiveText(R.string.bl)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            mWebSettings.resetPreferences();
                            mAppSettings.clearAll();
                            Settings.getInstance().restoreDefaults();

                            // Runs after all three stores are reset, so each init method reads the
                            // defaults instead of the old values.
                            resetDefaultSettings();

                            Snackbar.make(mRestoreSettingsTitle, R.string.hj, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })
                .show();
    }
}
