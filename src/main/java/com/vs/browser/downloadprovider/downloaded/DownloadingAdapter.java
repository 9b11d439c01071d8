/*
 * Shows tasks still in progress and moves each one out when it finishes. bindTask stamps the
 * holder with the task tag, draws the current state, then registers an anonymous listener that
 * redraws on progress and error. On finish the listener removes the task's row from this adapter
 * and posts an event carrying the task, which another screen can use to pick it up. The holder's
 * tag lets a recycled row ignore updates meant for its previous task, and unregisterAll detaches
 * the listeners when the list goes away.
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
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.util.SizeFormatter;
import com.vs.browser.downloadprovider.util.DownloadHelper;

import java.io.File;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Rows are OkDownload tasks; unlike DownloadedAdapter, a finishing task leaves this adapter's
 * data.
 */
public class DownloadingAdapter extends BaseQuickAdapter<DownloadTask, DownloadingAdapter.DownloadingViewHolder> {

    private Context context;
    private DateFormat dateFormat;

    public DownloadingAdapter(Context ctx, int layoutResId) {
        super(layoutResId);
        context = ctx;
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    /**
     * Targets, for every task in OkDownload's global map, the listener stored under its progress
     * tag. Any exception during the walk is printed and the rest of the walk is abandoned.
     */
    public void unregisterAll() {
        try {
            Collection<DownloadTask> tasks = OkDownload.getInstance().getTaskMap().values();
            for (DownloadTask task : tasks) {
                task.unRegister(task.progress.tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindTask(final DownloadingViewHolder holder, final DownloadTask task) {
        // The tag is set before updateProgress so the first draw passes its tag check; the
        // listener is registered last, after the row already shows the current state.
        holder.tag = task.progress.tag;
        holder.updateProgress(task.progress);
        holder.addOnClickListener(R.id.icon_download_state);
        task.register(new DownloadListener(task.progress.tag) {
            // A start triggers no redraw; the row first changes on a progress callback.
            @Override
            public void onStart(Progress progress) {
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

            // Both holder and task are captured from this bind, and the row is found by the task
            // rather than the holder, so the right row is removed even if the holder now shows
            // another task; any exception is dropped without a trace.
            public void onFileFinished(File file, Progress progress) {
                try {
                    holder.updateProgress(progress);
                    // The position is read at finish time because rows may have shifted since
                    // binding; -1 means the task is no longer listed.
                    int position = mData.indexOf(task);
                    // Only a task still listed is removed and announced, so a second finish call
                    // for the same task finds -1 and posts no second event.
                    if (position >= 0 && position < mData.size()) {
                        remove(position);
                        // 1025: event id of a finished download
                        EventMessage message = new EventMessage(1025, task);
                        EventBus.getInstance().post(message);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void convert(DownloadingViewHolder holder, DownloadTask task) {
        bindTask(holder, task);
    }

    class DownloadingViewHolder extends BaseViewHolder {

        public ImageView iconView;
        public TextView titleView;
        public TextView infoView;
        public TextView stateView;
        public ProgressBar progressBar;
        public ImageView stateIcon;
        // The tag of the task shown now; a recycled row ignores its earlier task's updates.
        String tag;

        public DownloadingViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_file_type);
            titleView = view.findViewById(R.id.title);
            progressBar = view.findViewById(R.id.progress);
            infoView = view.findViewById(R.id.info);
            stateView = view.findViewById(R.id.state);
            stateIcon = view.findViewById(R.id.icon_download_state);
        }

        /**
         * Draws one Progress snapshot, and a holder with a null tag or another task's tag ignores
         * it. Unlike DownloadedAdapter's version, ERROR here also shows the bar at the fraction
         * reached, so a failed download keeps its partial progress visible.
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
                    // The fraction is scaled by 10000 and truncated, so 0.5 gives 5000 and 0.00009
                    // gives 0.
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                }
                case Progress.ERROR:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.download_start);
                    stateView.setText(context.getString(R.string.download_error));
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress((int) (progress.fraction * 10000));
                    break;
                case Progress.FINISH:
                    progressBar.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.INVISIBLE);
                    stateView.setText(dateFormat.format(new Date(progress.date)));
                    // The finished row shows only the total size and the date from progress.date,
                    // read as epoch milliseconds; onFileFinished draws this just before the row is
                    // removed.
                    infoView.setText(totalSize);
                    break;
            }
        }
    }
}
