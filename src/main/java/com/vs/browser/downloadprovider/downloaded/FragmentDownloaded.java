/*
 * Shows the finished downloads and handles user actions on them. Tasks are read from OkGo's
 * download table, restored into OkDownload and shown through DownloadedAdapter. Taps open, pause
 * or start a task, and a long-press menu offers delete, redownload and delete all, with a
 * confirming dialog for the deletes. Through the app EventBus it receives tasks that another list
 * announces as finished and puts them on top. Setup runs in a fixed order in onActivityCreated,
 * and onDestroy undoes the listener and bus registrations.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.squareup.otto.Subscribe;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.browser.downloadprovider.DownloadDatabase;
import com.vs.browser.downloadprovider.settings.Settings;
import com.vs.browser.downloadprovider.util.DownloadHelper;
import com.vs.commonview.base.BaseFragment;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.io.File;
import java.util.List;

public class FragmentDownloaded extends BaseFragment {

    /**
     * Comes from the arguments set in newInstance and picks dark or light themes for the dialogs
     * and the popup menu.
     */
    private boolean mNightMode;
    /**
     * Kept in a field so onPause can dismiss a menu that is still showing.
     */
    private ListPopupMenu mPopupMenu;

    private RecyclerView mRecyclerView;
    private DownloadedAdapter mAdapter;

    private OkDownload okDownload;

    /**
     * Queries OkGo's DownloadManager for rows whose status column equals the given value, newest
     * date first, and rebuilds them as tasks with OkDownload.restore; this order becomes the list
     * order.
     */
    private List<DownloadTask> loadFinishedTasks() {
        DownloadManager manager = DownloadManager.getInstance();
        List<Progress> infoList = manager.query(
                null,
                "status=?", new String[]{"5"}, null, null,
                "date DESC", null
        );
        return OkDownload.restore(infoList);
    }

    private void initAdapter() {
        mAdapter = new DownloadedAdapter(mContext, R.layout.item_file_download);

        // Tells the RecyclerView that adapter changes don't alter its own size, so it needn't
        // re-measure itself on each update.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        List<DownloadTask> dataList = loadFinishedTasks();
        mAdapter.setNewData(dataList);

        // The empty view appears whenever the data is empty, such as after delete all.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_file_download, null);
        mAdapter.setEmptyView(emptyView);
    }

    /**
     * Needs mAdapter, so initAdapter must have run first.
     */
    private void initEvents() {
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the current data size because the list can
                // change between the tap and this callback; an out-of-range tap does nothing.
                List data = mAdapter.getData();
                if (position >= 0 && position < data.size()) {
                    DownloadTask task = (DownloadTask) data.get(position);
                    // A finished task opens its file, a loading one pauses, and any other status
                    // is started again through startDownload.
                    if (task.progress.status == Progress.FINISH) {
                        DownloadHelper.openFile(mActivity, task.progress.filePath);
                    } else if (task.progress.status == Progress.LOADING) {
                        task.pause();
                    } else {
                        startDownload(task);
                    }
                }
            }
        });

        // Taps on the state icon skip the open-file case: a loading task pauses and every other
        // status, finished included, starts the task.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List data = mAdapter.getData();
                if (position >= 0 && position < data.size()) {
                    DownloadTask task = (DownloadTask) data.get(position);
                    if (task.progress.status == Progress.LOADING) {
                        task.pause();
                    } else {
                        startDownload(task);
                    }
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                List data = mAdapter.getData();
                if (position >= 0 && position < data.size()) {
                    DownloadTask task = (DownloadTask) data.get(position);
                    showLongClickMenu(view, task, position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void initViews() {
        // mRootView is the layout from createRootView; without a view carrying android.R.id.list,
        // mRecyclerView stays null and initAdapter throws.
        mRecyclerView = mRootView.findViewById(android.R.id.list);
    }

    public static FragmentDownloaded newInstance(boolean nightMode) {
        Bundle arg = new Bundle();
        // The "night" key must match the one onCreate reads; without arguments, night mode stays
        // false.
        arg.putBoolean("night", nightMode);
        FragmentDownloaded fragment = new FragmentDownloaded();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Restarts only when CheckUtils.canProceed approves for the activity, then registers a
     * DownloadRecordListener keyed by the URL's hash code as text, so recording runs alongside the
     * row listener keyed by the progress tag. Exceptions are printed and swallowed.
     */
    private void restartDownload(DownloadTask task) {
        try {
            if (com.vs.commonview.util.CheckUtils.canProceed(mActivity)) {
                task.restart();
                task.register(new DownloadRecordListener(mContext, task.progress.url.hashCode() + ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteAllDialog() {
        Activity activity = getActivity();
        // No dialog is built for a missing or closing activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // The theme follows night mode, and the checkbox starts ticked, so deleting source files
        // is the default choice.
        builder.theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.download_delete_all_title)
                .content(R.string.download_delete_all_message)
                .checkBoxPromptRes(R.string.download_delete_source_file, true, null)
                .negativeText(R.string.download_cancel)
                .positiveText(R.string.download_confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                boolean recordEnabled = Settings.getInstance().isRecordEnabled();
                                DownloadDatabase database = DownloadDatabase.getInstance(mContext);
                                boolean deleteFile = dialog.isPromptCheckBoxChecked();
                                List<DownloadTask> tasks = mAdapter.getData();
                                // Each task is removed from OkDownload, deleting its file when the
                                // box is ticked, and its saved record is dropped only while
                                // recording is enabled; an exception stops the loop before the
                                // list is cleared, leaving the earlier tasks removed.
                                for (DownloadTask task : tasks) {
                                    task.remove(deleteFile);
                                    if (recordEnabled) {
                                        database.deleteProgress(task.progress);
                                    }
                                }
                                // Clears all rows at once, only after every task has been handled.
                                mAdapter.setNewData(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

    private void showDeleteFileDialog(final DownloadTask task, final int position) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        String message = getString(R.string.download_delete) + " " + task.progress.fileName + "?";
        // Same checkbox default as delete all: the source file is deleted unless the user unticks
        // it.
        new MaterialDialog.Builder(activity)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.download_delete)
                .content(message)
                .checkBoxPromptRes(R.string.download_delete_source_file, true, null)
                .negativeText(R.string.download_cancel)
                .positiveText(R.string.download_confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                // The row goes first so the list updates even if a later step
                                // throws; it is found by its task, as rows may have moved since
                                // the menu opened.
                                mAdapter.remove(mAdapter.getData().indexOf(task));
                                boolean checked = dialog.isPromptCheckBoxChecked();
                                // task.remove deletes the file only if the box is ticked;
                                // removeTask then drops the tag from OkDownload's task map.
                                task.remove(checked);
                                okDownload.removeTask(task.progress.tag);

                                boolean recordEnabled = Settings.getInstance().isRecordEnabled();
                                // Records are touched only while recording is enabled, matching
                                // DownloadRecordListener, which saves only in that case.
                                if (recordEnabled) {
                                    DownloadDatabase table = DownloadDatabase.getInstance(mContext);
                                    table.deleteProgress(task.progress);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

    private void showLongClickMenu(View v, final DownloadTask task, final int position) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Each long press builds a new menu, stored in mPopupMenu so onPause can close it.
        mPopupMenu = new ListPopupMenu(activity, v, R.menu.download_edit_menu);
        mPopupMenu.setShowIcon(false);
        if (mNightMode) {
            mPopupMenu.setTheme(ListPopupMenu.Theme.DARK);
        } else {
            mPopupMenu.setTheme(ListPopupMenu.Theme.LIGHT);
        }
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View itemView, int itemPosition, long id) {
                if (id == R.id.download_menu_delete) {
                    showDeleteFileDialog(task, position);
                } else if (id == R.id.download_menu_redownload) {
                    try {
                        restartDownload(task);
                        // Redraws the row at the position captured when the long press happened.
                        mAdapter.notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.download_menu_delete_all) {
                    showDeleteAllDialog();
                }
                // Every choice closes the menu, including ids that match no branch.
                if (mPopupMenu != null) {
                    mPopupMenu.dismiss();
                }
            }
        });
        mPopupMenu.show();
    }

    private void startDownload(DownloadTask task) {
        try {
            if (com.vs.commonview.util.CheckUtils.canProceed(mActivity)) {
                task.start();
                // Same guard and record listener as restartDownload, except that this calls start
                // instead of restart.
                task.register(new DownloadRecordListener(mContext, task.progress.url.hashCode() + ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views come before the adapter, which needs mRecyclerView, and the adapter comes before
        // the events, which need mAdapter; the bus registration is last, so no event reaches a
        // half-built list.
        okDownload = OkDownload.getInstance();
        initViews();
        initAdapter();
        initEvents();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterAll targets only listeners under each task's progress tag, so
        // DownloadRecordListeners registered under URL-hash tags are not among them.
        super.onDestroy();
        mAdapter.unregisterAll();
        EventBus.getInstance().unregister(this);
    }

    /**
     * Otto delivers every EventMessage here, so the type check filters out other events.
     */
    @Subscribe
    public void onDownloadFinish(EventMessage message) {
        // 1025: event id of a finished download
        if (message.getType() == 1025) {
            try {
                // A payload that is not a DownloadTask throws here, and the error is printed.
                DownloadTask task = (DownloadTask) message.getData();
                // Inserted at the top to match the newest-first order of loadFinishedTasks, then
                // scrolled into view.
                mAdapter.addData(0, task);
                mRecyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the menu so it does not outlive the visible screen, and the null keeps later
        // dismiss calls from reaching the old menu.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    /**
     * Writes each progress snapshot to DownloadDatabase while recording is enabled; start and
     * remove are ignored.
     */
    static class DownloadRecordListener extends DownloadListener {

        private Context context;
        private DownloadDatabase database;
        private boolean recordEnabled;

        DownloadRecordListener(Context context, Object tag) {
            super(tag);
            this.context = context;
            // The recording setting is read once, at construction. The database is fetched only
            // when recording is enabled, so every use below checks the same flag and never touches
            // a null database.
            this.recordEnabled = Settings.getInstance().isRecordEnabled();
            if (recordEnabled) {
                this.database = DownloadDatabase.getInstance(this.context);
            }
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            if (recordEnabled) {
                database.saveProgress(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            if (recordEnabled) {
                database.saveProgress(progress);
            }
        }

        @Override
        public void onFinish(Object file, Progress progress) {
            saveRecord((File) file, progress);
        }

        @Override
        public void onRemove(Progress progress) {
        }

        /**
         * Called on finish to save the final progress snapshot.
         */
        public void saveRecord(File file, Progress progress) {
            if (recordEnabled) {
                database.saveProgress(progress);
            }
        }
    }
}
