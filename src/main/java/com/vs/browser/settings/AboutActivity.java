/*
 * Shows the app name and its version, formatted into the settings_version string from
 * RegionUtils.getVersionName. Callers open it through startActivity with a night-mode flag.
 * onCreate reads that flag and applies it to the status bar and to the backgrounds of two views.
 */
package com.vs.browser.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.base.util.RegionUtils;
import com.vs.base.util.StatusBarHelper;
import com.vs.commonview.base.BaseSwipeBackActivity;

/**
 * About screen: shows the app's name and version. Tapping the toolbar title closes it.
 */
public class AboutActivity extends BaseSwipeBackActivity {

    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AboutActivity.class);
        // This key must match the one read in onCreate. If it is missing, the screen shows in day
        // mode.
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView title = findViewById(R.id.title);
        title.setText(R.string.g7);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView version = findViewById(R.id.about_version);
        // The version name fills the placeholder in the settings_version format string.
        version.setText(getString(R.string.settings_version, RegionUtils.getVersionName(this)));

        boolean nightMode = getIntent().getBooleanExtra("nightMode", false);
        StatusBarHelper.setStatusBarNightMode(this, nightMode);
        // Night mode uses drawable ck and colour b5; day mode uses cj and b4.
        findViewById(R.id.ns).setBackgroundResource(nightMode ? R.drawable.ck : R.drawable.cj);
        findViewById(R.id.jt).setBackgroundResource(nightMode ? R.color.b5 : R.color.b4);
    }
}
