/*
 * Builds the three-page download manager in onCreate. The running list is filled from the download
 * engine's stored progress rows, turned into tasks. The finished and saved pages are fragments
 * added once, and a tab bar switches pages by toggling the visibility of the three containers.
 * Taps on a running row or its child views pause or resume that task. The night-mode extra tints
 * the root and is passed on to both fragments.
 */
package com.vs.browser.downloadprovider;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.vs.browser.downloadprovider.downloaded.DownloadingAdapter;
import com.vs.browser.downloadprovider.downloaded.FragmentDownloaded;
import com.vs.browser.downloadprovider.downloaded.FragmentOfflinePages;

import java.util.List;

/**
 * The download manager: page 0 lists the running downloads, page 1 the finished ones
 * (FragmentDownloaded), page 2 the saved pages (FragmentOfflinePages). The "selectedPage" extra
 * names the page shown first.
 */
public class DownloadManagerActivity extends AppCompatActivity {

    private RecyclerView mDownloadingList;
    private View mDownloadedContainer;
    private View mSavedContainer;
    private DownloadingAdapter mDownloadingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        // Read once here and handed to both fragments, so every page uses the same theme.
        boolean nightMode = getIntent().getBooleanExtra("nightMode", false);
        if (nightMode) {
            findViewById(R.id.download_manager_root).setBackgroundResource(R.color.download_bg_night);
        }
        mDownloadingList = findViewById(R.id.download_manager_downloading);
        mDownloadedContainer = findViewById(R.id.download_manager_downloaded);
        mSavedContainer = findViewById(R.id.download_manager_saved);

        mDownloadingAdapter = new DownloadingAdapter(this, R.layout.item_file_download);
        mDownloadingList.setLayoutManager(new LinearLayoutManager(this));
        mDownloadingList.setAdapter(mDownloadingAdapter);
        // Every stored progress row whose status is not 5, newest first; OkDownload.restore turns
        // these into DownloadTask objects, which toggleTask later casts the adapter items back to.
        List<Progress> running = DownloadManager.getInstance().query(null, "status not in(?)", new String[]{"5"}, null, null, "date DESC", null);
        mDownloadingAdapter.setNewData(OkDownload.restore(running));
        // Shown in place of the list while it holds no tasks.
        mDownloadingAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_file_download, null));
        // One listener serves both taps on the row and taps on its child views, so both pause or
        // resume the task.
        BaseQuickAdapter.OnItemClickListener toggle = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                toggleTask(position);
            }
        };
        mDownloadingAdapter.setOnItemClickListener(toggle);
        mDownloadingAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                toggleTask(position);
            }
        });

        // After recreation the fragment manager restores both fragments itself; adding them again
        // would stack duplicates in the containers.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.download_manager_downloaded, FragmentDownloaded.newInstance(nightMode))
                    .add(R.id.download_manager_saved, FragmentOfflinePages.newInstance(nightMode))
                    .commit();
        }

        // Tab order must match showPage: position 0 is running, 1 finished, 2 saved.
        TabLayout tabs = findViewById(R.id.download_manager_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.download_tab_downloading));
        tabs.addTab(tabs.newTab().setText(R.string.download_tab_downloaded));
        tabs.addTab(tabs.newTab().setText(R.string.download_tab_saved));
        // The listener is added after the tabs, so it does not see the automatic selection of the
        // first added tab.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Clamps the extra into 0..tabCount-1: 5 becomes 2 and -1 becomes 0.
        int page = Math.max(0, Math.min(getIntent().getIntExtra("selectedPage", 0), tabs.getTabCount() - 1));
        tabs.getTabAt(page).select();
        // Needed because selecting the first tab, already selected, reaches only the empty
        // onTabReselected, so page 0 would otherwise not be shown.
        showPage(page);
    }

    /**
     * Exactly one container is visible for pages 0 to 2; any other value hides all three.
     */
    private void showPage(int page) {
        mDownloadingList.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        mDownloadedContainer.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        mSavedContainer.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

    /** A running task pauses; any other starts (again). */
    private void toggleTask(int position) {
        List data = mDownloadingAdapter.getData();
        // Ignores a position that no longer exists in the adapter's data.
        if (position >= 0 && position < data.size()) {
            DownloadTask task = (DownloadTask) data.get(position);
            // A task waiting in the queue is paused just like one that is loading.
            if (task.progress.status == Progress.LOADING || task.progress.status == Progress.WAITING) {
                task.pause();
            } else {
                task.start();
            }
            // Redraws only this row so it shows the changed state.
            mDownloadingAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadingAdapter.unregisterAll();
    }
}
