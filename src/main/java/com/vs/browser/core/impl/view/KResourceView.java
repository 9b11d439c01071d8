/*
 * A vertical panel that inflates a toolbar-and-list layout, shows sniffed media from
 * SniffedMediaList in a RecyclerView, and lets the user play or download each entry. Construction
 * inflates the layout, then initViews and initRecyclerView wire up the title and the list. Row
 * taps and the play icon both call MediaPlayHelper.play, while the download icon hands the item's
 * URL, content disposition, MIME type and size to DownloadHelper. Night mode only swaps the
 * toolbar and panel backgrounds, and title clicks are reported through an optional Callback.
 */
package com.vs.browser.core.impl.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vs.base.util.SizeFormatter;
import com.vs.browser.core.R;
import com.vs.browser.core.impl.sniffer.SniffedMedia;
import com.vs.browser.core.impl.sniffer.SniffedMediaList;
import com.vs.browser.downloadprovider.helper.MediaPlayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源嗅探列表
 */
public class KResourceView extends LinearLayout {

    /**
     * Looks up a row's child views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    private static class ResourceViewHolder extends BaseViewHolder {
        public ImageView fileTypeIcon;
        public TextView titleView;
        public TextView infoView;
        public TextView stateView;
        public ImageView downloadIcon;
        public ImageView playIcon;

        public ResourceViewHolder(View view) {
            super(view);

            fileTypeIcon = view.findViewById(R.id.icon_file_type);
            titleView = view.findViewById(R.id.title);
            infoView = view.findViewById(R.id.info);
            stateView = view.findViewById(R.id.state);
            downloadIcon = view.findViewById(R.id.icon_download);
            playIcon = view.findViewById(R.id.icon_play);
        }
    }

    private static class ResourceAdapter extends BaseQuickAdapter<SniffedMedia, ResourceViewHolder> {

        public ResourceAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(ResourceViewHolder holder, SniffedMedia item) {
            bindResource(holder, item);
        }

        /**
         * Sets the title and formatted size, then registers both icons as child click targets so
         * taps on them reach the OnItemChildClickListener rather than the row listener. Any
         * exception while binding is printed, and the row keeps whatever had been set before it.
         */
        protected void bindResource(ResourceViewHolder holder, SniffedMedia data) {
            if (data != null) {
                try {
                    holder.titleView.setText(data.getFileName());

                    // SizeFormatter turns the raw file size into display text using the adapter's
                    // context.
                    String size = SizeFormatter.formatSize(mContext, data.getFileSize());
                    holder.infoView.setText(size);

                    // 下载按钮
                    holder.addOnClickListener(R.id.icon_download);
                    // 播放按钮
                    holder.addOnClickListener(R.id.icon_play);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private View toolbarView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ResourceAdapter adapter;

    private boolean nightMode;

    /**
     * Constructor used for XML inflation; it passes defStyle 0 so all setup happens in the
     * three-argument constructor.
     */
    public KResourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KResourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Vertical orientation is needed because the inflated layout is attached directly to this
        // LinearLayout as its children.
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_resource_list, this);

        // Both init methods must run after inflation, since they use findViewById on the inflated
        // children.
        initViews();

        initRecyclerView();
    }

    /**
     * Backgrounds are applied here directly because nightMode starts false and setNightMode skips
     * work when the flag already matches, so setNightMode(false) would not paint the day
     * backgrounds.
     */
    public KResourceView(Context context, boolean isNightMode) {
        this(context, null);

        this.nightMode = isNightMode;
        if (isNightMode) {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg_night);
            this.setBackgroundResource(R.color.content_bg_night);
        } else {
            toolbarView.setBackgroundResource(R.drawable.toolbar_bg);
            this.setBackgroundResource(R.color.content_bg);
        }
    }

    private void initViews() {
        toolbarView = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        titleView.setText(R.string.download_video_sniffer);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at click time, so it can be registered after construction.
                if (callback != null) {
                    callback.onTitleClick();
                }
            }
        });

    }

    private void initRecyclerView() {
        recyclerView = findViewById(android.R.id.list);
        // Tells the RecyclerView that changes to its contents do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ResourceAdapter(R.layout.item_resource);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<SniffedMedia> records = KResourceView.this.adapter.getData();
                    // The position is checked against the current data size before indexing, so a
                    // negative or stale position does nothing.
                    if (position >= 0 && position < records.size()) {
                        SniffedMedia record = records.get(position);
                        MediaPlayHelper.play(getContext(), record.getVideoUrl(), record.getMimeType());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<SniffedMedia> records = KResourceView.this.adapter.getData();
                    if (position >= 0 && position < records.size()) {
                        SniffedMedia record = records.get(position);
                        int childId = view.getId();

                        // The clicked child's id picks the action, and ids other than the two
                        // icons are ignored. The download call passes an empty string as its third
                        // argument and null as its last.
                        if (childId == R.id.icon_download) {
                            //下载按钮
                            com.vs.browser.core.impl.download.DownloadHelper.startDownload(getContext(),
                                    record.getVideoUrl(), "",
                                    record.getContentDisposition(), record.getMimeType(),
                                    record.getFileSize(), null);

                        } else if (childId == R.id.icon_play) {
                            //播放按钮
                            MediaPlayHelper.play(getContext(), record.getVideoUrl(), record.getMimeType());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void reloadResources() {
        // Takes a fresh list from SniffedMediaList on each call, and setNewData replaces all
        // adapter data, so an empty list clears the panel.
        ArrayList<SniffedMedia> records = SniffedMediaList.getAll();
        adapter.setNewData(records);
    }

    public void setNightMode(boolean isNightMode) {

        // Backgrounds are only repainted when the mode actually changes. For example, calling
        // setNightMode(true) twice sets them once.
        if (this.nightMode != isNightMode) {
            this.nightMode = isNightMode;
            if (isNightMode) {
                toolbarView.setBackgroundResource(R.drawable.toolbar_bg_night);
                this.setBackgroundResource(R.color.content_bg_night);
            } else {
                toolbarView.setBackgroundResource(R.drawable.toolbar_bg);
                this.setBackgroundResource(R.color.content_bg);
            }
        }
    }


    //外部事件回调接口
    public static interface Callback {
        public void onTitleClick();
    }

    /**
     * Holds a single listener: a later setCallBack replaces the earlier one, and null stops title
     * notifications.
     */
    private Callback callback;

    //注册外部事件回调
    public void setCallBack(Callback callback) {
        this.callback = callback;
    }
}
