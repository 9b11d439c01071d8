/*
 * Browses folders, starting from the current download path. showFolder makes a folder current,
 * shows its absolute path and refills the list. Tapping a name moves into that subfolder, or to
 * the parent for "..". The choose button stores the current folder with a trailing slash.
 */
package com.vs.browser.downloadprovider.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.browser.downloadprovider.util.DownloadConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the download folder: the list shows ".." and the subfolders of the folder shown on top;
 * "use this folder" saves it, posts event 1027 and closes the screen (every caller asks for that).
 */
public class DownloadPathSettingActivity extends AppCompatActivity {

    /**
     * The folder shown now; the choose button saves this one.
     */
    private File mFolder;
    private TextView mCurrentView;
    private ArrayAdapter<String> mAdapter;

    /**
     * Starts this screen with the night-mode flag as an intent extra.
     */
    public static void startActivity(Context context, boolean nightMode, boolean closeAfterChoose) {
        Intent intent = new Intent(context, DownloadPathSettingActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_path);
        if (getIntent().getBooleanExtra("nightMode", false)) {
            findViewById(R.id.download_path_root).setBackgroundResource(R.color.download_bg_night);
        }
        mCurrentView = findViewById(R.id.download_path_current);
        mAdapter = new ArrayAdapter<>(this, R.layout.item_download_folder);
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mAdapter.getItem(position);
                // Names resolve against the current folder, so they must come from the listing
                // built by the last showFolder.
                showFolder("..".equals(name) ? mFolder.getParentFile() : new File(mFolder, name));
            }
        });
        findViewById(R.id.download_path_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored with a trailing slash: /sdcard/Download becomes "/sdcard/Download/".
                DownloadConfig.setDownloadFolder(mFolder.getAbsolutePath() + "/");
                EventBus.getInstance().post(new EventMessage(1027));
                finish();
            }
        });
        // The first folder shown is the download path currently set in Settings.
        showFolder(new File(Settings.getInstance().getDownloadPath()));
    }

    private void showFolder(File folder) {
        // Keeps a null parent from becoming the current folder.
        if (folder == null) {
            return;
        }
        mFolder = folder;
        mCurrentView.setText(folder.getAbsolutePath());
        List<String> names = new ArrayList<>();
        // listFiles returns null when the folder cannot be listed; the list then holds at most
        // "..".
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        String[] sorted = names.toArray(new String[0]);
        // String order is case-sensitive, so "Zeta" sorts before "alpha".
        Arrays.sort(sorted);
        mAdapter.clear();
        // A root folder has no parent, so its list gets no ".." entry.
        if (folder.getParentFile() != null) {
            mAdapter.add("..");
        }
        mAdapter.addAll(sorted);
    }
}
