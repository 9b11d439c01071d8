/*
 * Lets the user pick the browser's user agent from five rows, storing the choice as a mode number
 * from 0 to 4 in the core web settings. onCreate reads the current mode and the night-mode flag
 * passed by the starter, marks the matching row and colors the screen. A click on one of the first
 * four rows writes that mode at once and clears any stored custom selection. The fifth row opens
 * CustomUserAgentActivity, and only a RESULT_OK reply from it switches the mode to 4. Every change
 * is also returned to the caller as the "uaIndex" extra.
 */
package com.vs.browser.settings.useragent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class UserAgentActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Request code for CustomUserAgentActivity; onActivityResult acts only on replies that carry
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CUSTOM_USER_AGENT = 1;

    private View mRootView;

    private View mToolbar;
    private TextView mTitle;

    private LinearLayout mCardView;

    private View mAndroidUALayout;
    private ImageView mAndroidUASelected;

    private View mIphoneUALayout;
    private ImageView mIphoneUASelected;

    private View mIpadUALayout;
    private ImageView mIpadUASelected;

    private View mPcUALayout;
    private ImageView mPcUASelected;

    private View mCustomUALayout;
    private TextView mCustomUAValue;
    private ImageView mCustomUASelected;

    private IWebSettings mWebSettings;
    /**
     * Read once from the "nightMode" extra in onCreate and passed on to CustomUserAgentActivity so
     * that it opens in the same theme.
     */
    private boolean mNightMode;

    private void initEvents() {
        // The title works as a back control: onClick finishes the activity when it is tapped.
        mTitle.setOnClickListener(this);
        mAndroidUALayout.setOnClickListener(this);
        mIphoneUALayout.setOnClickListener(this);
        mIpadUALayout.setOnClickListener(this);
        mPcUALayout.setOnClickListener(this);
        mCustomUALayout.setOnClickListener(this);
    }

    /**
     * Shows the check icon of the row that matches the stored mode. Out-of-range values fall back
     * to 0, so a stored mode of 7 marks the first row. Only for mode 4 is the custom row's label
     * filled, from the selected UserAgent's title; if DataManager has no selection, the label is
     * left as it is.
     */
    private void initSelectedStatus() {
        int mode = mWebSettings.getUserAgentMode();
        if (mode < 0 || mode > 4) {
            mode = 0;
        }

        if (mode == 0) {
            mAndroidUASelected.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            mIphoneUASelected.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            mIpadUASelected.setVisibility(View.VISIBLE);
        } else if (mode == 3) {
            mPcUASelected.setVisibility(View.VISIBLE);
        } else if (mode == 4) {
            mCustomUASelected.setVisibility(View.VISIBLE);
            UserAgent selected = DataManager.getInstance().getSelectedUserAgent();
            if (selected != null) {
                mCustomUAValue.setText(selected.getTitle());
            }
        }
    }

    private void initToolbar() {
        mTitle.setText(R.string.ib);
    }

    private void initViews() {
        mRootView = findViewById(R.id.jt);
        mToolbar = findViewById(R.id.ns);
        mTitle = findViewById(android.support.v4.R.id.title);
        mCardView = findViewById(R.id.bv);

        mAndroidUALayout = findViewById(R.id.of);
        mAndroidUASelected = findViewById(R.id.kw);

        mIphoneUALayout = findViewById(R.id.oj);
        mIphoneUASelected = findViewById(R.id.l0);

        mIpadUALayout = findViewById(R.id.oi);
        mIpadUASelected = findViewById(R.id.kz);

        mPcUALayout = findViewById(R.id.og);
        mPcUASelected = findViewById(R.id.kx);

        mCustomUALayout = findViewById(R.id.oh);
        mCustomUAValue = findViewById(R.id.oz);
        mCustomUASelected = findViewById(R.id.ky);
    }

    /**
     * Hides all five check icons and then shows the given one, so exactly one row is marked after
     * each call, provided the argument is one of the five icon fields.
     */
    private void resetAllSelectedStatus(View view) {
        mAndroidUASelected.setVisibility(View.GONE);
        mIphoneUASelected.setVisibility(View.GONE);
        mIpadUASelected.setVisibility(View.GONE);
        mPcUASelected.setVisibility(View.GONE);
        mCustomUASelected.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }

    /**
     * A later call overwrites an earlier one, so the caller sees the last choice made before the
     * screen closes. The result only reaches a caller that used the startActivityForResult
     * overload.
     */
    private void setActivityResult(int mode) {
        Intent data = new Intent();
        data.putExtra("uaIndex", mode);
        setResult(RESULT_OK, data);
    }

    /**
     * Night mode uses fixed dark resources. Otherwise a missing, default or user-added theme gets
     * fixed light resources. Any other theme supplies the status bar color, toolbar color and
     * background drawable, while the card still takes a fixed color.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.ck);
            mRootView.setBackgroundResource(R.color.b5);
            int color = ContextCompat.getColor(mContext, R.color.ab);
            mCardView.setBackgroundColor(color);
        } else {
            ThemeInfo themeInfo = com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo == null || themeInfo.isDefault() || themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cj);
                mRootView.setBackgroundResource(R.color.b4);
                int color = ContextCompat.getColor(mContext, R.color.ea);
                mCardView.setBackgroundColor(color);
            } else {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                mRootView.setBackground(themeInfo.getThemeDrawable(mContext));
                int color = ContextCompat.getColor(mContext, R.color.e_);
                mCardView.setBackgroundColor(color);
            }
        }
    }

    /**
     * Starts the screen for a result so the caller receives the "uaIndex" extra; requestCode
     * belongs to the caller.
     */
    public static void startActivity(Activity activity, boolean nightMode, int requestCode) {
        Intent intent = new Intent(activity, UserAgentActivity.class);
        intent.putExtra("nightMode", nightMode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, UserAgentActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The custom screen replies with the chosen agent's "title". The custom row is marked, and
        // mode 4 is stored and reported, mirroring the built-in rows.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CUSTOM_USER_AGENT) {
            String title = data.getStringExtra("title");
            resetAllSelectedStatus(mCustomUASelected);
            mCustomUAValue.setText(title);
            mWebSettings.setUserAgentMode(4);
            setActivityResult(4);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mAndroidUALayout) {
            resetAllSelectedStatus(mAndroidUASelected);
            // A built-in agent clears the custom title, and unselectUserAgents clears the stored
            // selection, so no custom agent stays marked while a built-in mode is active.
            mCustomUAValue.setText("");
            mWebSettings.setUserAgentMode(0);
            setActivityResult(0);
            DataManager.getInstance().unselectUserAgents();
        } else if (v == mIphoneUALayout) {
            resetAllSelectedStatus(mIphoneUASelected);
            mCustomUAValue.setText("");
            mWebSettings.setUserAgentMode(1);
            setActivityResult(1);
            DataManager.getInstance().unselectUserAgents();
        } else if (v == mIpadUALayout) {
            resetAllSelectedStatus(mIpadUASelected);
            mCustomUAValue.setText("");
            mWebSettings.setUserAgentMode(2);
            setActivityResult(2);
            DataManager.getInstance().unselectUserAgents();
        } else if (v == mPcUALayout) {
            resetAllSelectedStatus(mPcUASelected);
            mCustomUAValue.setText("");
            mWebSettings.setUserAgentMode(3);
            setActivityResult(3);
            DataManager.getInstance().unselectUserAgents();
        } else if (v == mCustomUALayout) {
            // The custom row changes nothing by itself; the selection waits for the reply handled
            // in onActivityResult.
            CustomUserAgentActivity.startActivity(this, mNightMode, REQUEST_CUSTOM_USER_AGENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings must be fetched before initSelectedStatus. initViews must run first because
        // every later step dereferences the view fields.
        mWebSettings = CoreManager.getInstance().getWebSettings();
        mNightMode = getIntent().getBooleanExtra("nightMode", false);

        initViews();
        initToolbar();
        initEvents();
        initSelectedStatus();

        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
