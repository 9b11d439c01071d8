/*
 * Edits ad blocking through the IWebSettings object that CoreManager provides. The toggle writes
 * each change straight to those settings. A tap anywhere on the enable row flips the toggle, so
 * both paths go through the same listener. The blocked-ads count is read once in onCreate and is
 * not refreshed while the screen is open. One onClick handles the title, the enable row and the
 * whitelist row, telling them apart by view identity. The whitelist row opens
 * AdblockWhiteListActivity with the same night flag.
 */
package com.vs.browser.settings.adblock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.litepure.browser.gp.R;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * Ad block settings: turns ad blocking on or off, shows how many ads were blocked and opens the
 * whitelist. It always answers RESULT_OK, so the settings screen re-reads its ad block row.
 */
public class AdblockSettingsActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private IWebSettings mWebSettings;
    private boolean mNightMode;

    private TextView mTitle;
    private View mWhitelistLayout;
    private View mEnableLayout;
    private ToggleButton mEnableToggle;

    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AdblockSettingsActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_adblock_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the views are set up, because both the toggle's initial state and the
        // count are read from it.
        mWebSettings = CoreManager.getInstance().getWebSettings();
        mNightMode = getIntent().getBooleanExtra("nightMode", false);

        mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.g9);
        mTitle.setOnClickListener(this);

        mEnableLayout = findViewById(R.id.adblock_enable);
        ((TextView) mEnableLayout.findViewById(R.id.title)).setText(R.string.g9);
        mEnableToggle = mEnableLayout.findViewById(R.id.nr);
        // The toggle is set before its listener is attached, so the initial state is not written
        // back.
        mEnableToggle.setChecked(mWebSettings.isAdBlock());
        mEnableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mWebSettings.setAdBlock(isChecked);
            }
        });
        // The whole row is clickable, not just the toggle. See onClick.
        mEnableLayout.setOnClickListener(this);

        // The count is read once and formatted into string gh, so it stays unchanged while the
        // screen is open.
        View countLayout = findViewById(R.id.adblock_count);
        ((TextView) countLayout.findViewById(R.id.title)).setText(getString(R.string.gh, mWebSettings.getAdBlockCount()));

        mWhitelistLayout = findViewById(R.id.adblock_whitelist);
        ((TextView) mWhitelistLayout.findViewById(R.id.title)).setText(R.string.gi);
        ((TextView) mWhitelistLayout.findViewById(R.id.oz)).setText(R.string.settings_adblock_whitelist_hint);
        mWhitelistLayout.setOnClickListener(this);

        // Set in onCreate rather than on finish, so the result holds for every way out: a tap on
        // the title, the back key or a swipe.
        setResult(RESULT_OK);
        setNightMode(mNightMode);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        } else if (v == mEnableLayout) {
            // Flipping the toggle in code fires its change listener, so a tap on the row also
            // saves the setting.
            mEnableToggle.setChecked(!mEnableToggle.isChecked());
        } else if (v == mWhitelistLayout) {
            AdblockWhiteListActivity.startActivity(this, mNightMode);
        }
    }

    private void setNightMode(boolean nightMode) {
        StatusBarHelper.setStatusBarNightMode(this, nightMode);
        findViewById(R.id.ns).setBackgroundResource(nightMode ? R.drawable.ck : R.drawable.cj);
        findViewById(R.id.jt).setBackgroundResource(nightMode ? R.color.b5 : R.color.b4);
        // The card background uses colour ab at night and ea by day.
        findViewById(R.id.adblock_card).setBackgroundColor(
                ContextCompat.getColor(this, nightMode ? R.color.ab : R.color.ea));
    }
}
