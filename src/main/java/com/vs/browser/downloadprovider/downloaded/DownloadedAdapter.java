/*
 * Shows download tasks as list rows and keeps each row in step with its task's progress. When the
 * list binds a row, bindTask stamps the holder with the task's tag, hooks a ProgressListener to
 * the task and draws the current state. The listener then redraws the holder on start, progress,
 * error and finish. The holder's tag is the shared state that lets a recycled row drop updates
 * from a task it no longer shows, and unregisterAll detaches those listeners when the list goes
 * away.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.vs.base.util.SizeFormatter;
import com.vs.browser.downloadprovider.util.DownloadHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Each row is backed by an OkDownload DownloadTask; the date format is built once here and reused
 * for every finished row.
 */
public class DownloadedAdapter extends BaseQuickAdapter<DownloadTask, DownloadedAdapter.DownloadedViewHolder> {

    private Context context;
    private DateFormat dateFormat;

    public DownloadedAdapter(Context ctx, int layoutResId) {
        super(layoutResId);
        context = ctx;
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Walks every task in OkDownload's global map, not just the ones in this list, and targets the
     * listener stored under the task's own progress tag, which is the tag bindTask registers with;
     * listeners registered under other tags are not targeted.
     */
    public void unregisterAll() {
        Collection<DownloadTask> tasks = OkDownload.getInstance().getTaskMap().values();
        for (DownloadTask task : tasks) {
            task.unRegister(task.progress.tag);
        }
    }

    protected void bindTask(DownloadedViewHolder holder, DownloadTask task) {
        // The tag must be set before updateProgress runs, since updateProgress drops any Progress
        // whose tag differs from the holder's; otherwise the first draw would be skipped.
        holder.tag = task.progress.tag;
        task.register(new ProgressListener(task.progress.tag, holder));
        holder.updateProgress(task.progress);
        // Reports taps on the state icon to the adapter's child-click listener, where the owner
        // decides whether to pause or start.
        holder.addOnClickListener(R.id.icon_download_state);
    }

    @Override
    protected void convert(DownloadedViewHolder holder, DownloadTask task) {
        bindTask(holder, task);
    }

    class DownloadedViewHolder extends BaseViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView infoView;
        public TextView stateView;
        public ProgressBar progressBar;
        public ImageView stateIcon;
        // The tag of the task shown now; a recycled row ignores its earlier task's updates.
        String tag;

        public DownloadedViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_file_type);
            titleView = view.findViewById(R.id.title);
            progressBar = view.findViewById(R.id.progress);
            infoView = view.findViewById(R.id.info);
            stateView = view.findViewById(R.id.state);
            stateIcon = view.findViewById(R.id.icon_download_state);
        }

        /**
         * Redraws the row from one Progress snapshot, and a holder whose tag is still null ignores
         * every update. Views not touched by a status case keep what the last update left, so a
         * WAITING or ERROR row keeps the earlier progress bar state.
         */
        public void updateProgress(Progress progress) {
            if (!progress.tag.equals(tag)) {
                return;
            }
            iconView.setImageResource(DownloadHelper.getFileIconRes(progress.fileName));
            titleView.setText(progress.fileName);

            String currentSize = SizeFormatter.formatSize(context, progress.currentSize);
            String totalSize = SizeFormatter.formatSize(context, progress.totalSize);
            infoView.setText(currentSize + "/" + totalSize);

            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.download_start);
                    stateView.setText(context.getString(R.string.download_paused));
                    progressBar.setVisibility(View.VISIBLE);
                    // The fraction is scaled by 10000 and truncated: 0.25 gives 2500, 0.99999
                    // gives 9999 and 1.0 gives 10000.
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                case Progress.WAITING:
                    stateView.setText(context.getString(R.string.download_queued));
                    break;
                case Progress.LOADING: {
                    String speed = SizeFormatter.formatSize(context, progress.speed);
                    stateView.setText(String.format("%s/s", speed));
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.download_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                }
                case Progress.ERROR:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.download_start);
                    stateView.setText(context.getString(R.string.download_error));
                    break;
                case Progress.FINISH:
                    progressBar.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    stateView.setText(dateFormat.format(new Date(progress.date)));
                    // Once finished, only the total is shown, replacing the "current/total" text
                    // set above; the date line reads progress.date as epoch milliseconds.
                    infoView.setText(totalSize);
                    break;
            }
        }
    }

    /**
     * Static, so it holds only the holder it updates and not the adapter; the holder's tag check
     * decides whether each callback actually redraws.
     */
    private static class ProgressListener extends DownloadListener {

        DownloadedViewHolder holder;

        ProgressListener(Object tag, DownloadedViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
            holder.updateProgress(progress);
        }

        @Override
        public void onProgress(Progress progress) {
            holder.updateProgress(progress);
        }

        @Override
        public void onError(Progress progress) {
            holder.updateProgress(progress);
        }

        @Override
        public void onFinish(Object file, Progress progress) {
            onFileFinished((File) file, progress);
        }

        @Override
        public void onRemove(Progress progress) {
        }

        public void onFileFinished(File file, Progress progress) {
            holder.updateProgress(progress);
        }
    }
}
