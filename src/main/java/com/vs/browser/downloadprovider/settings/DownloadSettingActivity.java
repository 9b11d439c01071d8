/*
 * Lets the user view and change the download folder, the number of parallel downloads and the
 * external-downloader switch, all read from the Settings singleton. onCreate reads the night-mode
 * flag and wires three controls: the folder row opens DownloadPathSettingActivity, the threads row
 * opens a single-choice dialog, and the checkbox writes its state to Settings. onResume re-reads
 * the folder and thread count each time the screen comes back, so a folder picked on the path
 * screen shows on return. The dialog hands its choice to DownloadConfig.setThreadCount and updates
 * the label itself.
 */
package com.vs.browser.downloadprovider.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.litepure.browser.gp.R;
import com.vs.browser.downloadprovider.util.DownloadConfig;

/**
 * Download settings: the save folder, the number of parallel downloads and the external
 * downloader switch.
 */
public class DownloadSettingActivity extends AppCompatActivity {

    private boolean mNightMode;
    private TextView mFolderValue;
    private TextView mThreadsValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_setting);
        // Defaults to false when the caller passed no extra. The flag also picks the dialog theme
        // and is passed on to the path screen.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        if (mNightMode) {
            findViewById(R.id.download_setting_root).setBackgroundResource(R.color.download_bg_night);
        }
        mFolderValue = findViewById(R.id.download_setting_folder_value);
        mThreadsValue = findViewById(R.id.download_setting_threads_value);

        findViewById(R.id.download_setting_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The night-mode flag is passed on so the path screen matches this one. The folder
                // chosen there appears when onResume runs on return.
                DownloadPathSettingActivity.startActivity(DownloadSettingActivity.this, mNightMode, true);
            }
        });
        findViewById(R.id.download_setting_threads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThreadCountDialog();
            }
        });
        CheckBox external = findViewById(R.id.download_setting_external);
        // The checkbox is set before its listener is attached, so this initial value is not
        // written back to the preferences.
        external.setChecked(Settings.getInstance().useExternalDownloader());
        external.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.getInstance().setUseExternalDownloader(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate, so the text is refreshed after returning
        // from the path screen.
        mFolderValue.setText(Settings.getInstance().getDownloadPath());
        mThreadsValue.setText(String.valueOf(Settings.getInstance().getThreadCount()));
    }

    private void showThreadCountDialog() {
        new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.download_thread_count)
                .items("1", "2", "3", "4", "5", "6")
                .itemsCallbackSingleChoice(Settings.getInstance().getThreadCount() - 1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Picking "4" gives which = 3, so 4 is stored.
                        DownloadConfig.setThreadCount(which + 1);
                        // The label is set here because closing a dialog inside this activity does
                        // not run onResume again.
                        mThreadsValue.setText(String.valueOf(which + 1));
                        return true;
                    }
                })
                .show();
    }
}
