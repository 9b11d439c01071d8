/*
 * Shows the web page background colors from the R.array.n string array in a four-column grid. The
 * entry equal to the web settings' current page color gets a mark, and a tap saves the tapped
 * entry. onCreate fetches the web settings from CoreManager, and bindItem reads them for every
 * row. onActivityCreated builds the adapter before loading the data, because initAdapterData hands
 * the list to mAdapter. The fragment's own background follows the night flag or the current theme.
 */
package com.vs.browser.settings.theme;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.theme.ThemeColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题图片背景
 * BackgroundFragment,显示网页背景
 */

public class FragmentWebBackground extends Fragment {

    private View                        mRootView;

    private boolean                     mNightMode;

    /**
     * Set in onCreate, which runs before onActivityCreated, so it is ready when rows are first
     * bound.
     */
    private IWebSettings mWebSettings;

    private RecyclerView                mRecyclerView;
    private BackgroundAdapter           mAdapter;
    private ArrayList<BackgroundItem>    mWebBackgrounds;

    /**
     * Holds one entry from the R.array.n string array. The color field is that string, used both as
     * the swatch color and as the saved web page color.
     */
    private static class BackgroundItem{
        private String    color;
    }

    private static class BackgroundViewHolder extends BaseViewHolder{

        View backgroundView;
        View selectedMark;

        BackgroundViewHolder(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.fo);
            selectedMark   = view.findViewById(R.id.kv);
        }
    }

    private class BackgroundAdapter extends BaseQuickAdapter<BackgroundItem, BackgroundViewHolder> {

        BackgroundAdapter(int resId) {
            super(resId);
        }

        protected void bindItem(BackgroundViewHolder holder,
                                BackgroundItem item) {
            try {
                // The swatch drawable is built from the entry's string by ThemeColorUtils. The
                // mark shows only when that string equals the saved page color, and exceptions are
                // printed.
                Drawable d = ThemeColorUtils.createColorDrawable(item.color);
                holder.backgroundView.setBackground(d);
                String currentColor = mWebSettings.getWebPageColor();
                int visibility = View.GONE;
                if(currentColor.equals(item.color)) {
                    visibility = View.VISIBLE;
                }
                holder.selectedMark.setVisibility(visibility);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void convert(BackgroundViewHolder holder, BackgroundItem item) {
            bindItem(holder, item);
        }
    }

    private void initAdapter() {
        // Four columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new BackgroundAdapter(R.layout.cp);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<BackgroundItem> data = adapter.getData();
                // Positions outside the adapter data are ignored.
                if(position < 0 || position >= data.size())
                    return;
                BackgroundItem item = data.get(position);
                mWebSettings.setWebPageColor(item.color);
                // Every row rereads the saved color when bound, so redrawing the whole list hides
                // the old mark and shows the new one.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initAdapterData() {
        // The capacity of 8 is only a starting size; the loop adds one item per array entry,
        // however many there are.
        mWebBackgrounds = new ArrayList<BackgroundItem>(8);
        String[] colors = getResources().getStringArray(R.array.n);
        for(int i = 0; i < colors.length; ++i){
            BackgroundItem item = new BackgroundItem();
            item.color = colors[i];
            mWebBackgrounds.add(item);
        }
        // This requires initAdapter to have run first, or mAdapter is still null.
        mAdapter.setNewData(mWebBackgrounds);
    }

    private void initEvents() {
    }

    private void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);
    }

    /**
     * The "night" key must match the key onCreate reads.
     */
    public static FragmentWebBackground newInstance(boolean nightMode) {
        Bundle args = new Bundle();
        args.putBoolean("night",nightMode);
        FragmentWebBackground fragment = new FragmentWebBackground();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        initAdapter();
        initAdapterData();
        setNightMode(mNightMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
        mWebSettings = CoreManager.getInstance().getWebSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView == null) {
            // Inflated once and reused. On later calls the view is detached from any old parent
            // before it is returned.
            mRootView = inflater.inflate(R.layout.bw, container, false);
        }
        else {
            ViewGroup parent = (ViewGroup)mRootView.getParent();
            if(parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Night mode uses a fixed color. Otherwise a null, default or user-added theme gets a fixed
     * day color, and any other theme supplies its background drawable. Unlike FragmentTheme, there
     * is no bottom bar to color.
     */
    public void setNightMode(boolean nightMode) {
        if(nightMode) {
            mRootView.setBackgroundResource(R.color.b5);
        }
        else {
            ThemeInfo info = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info == null || info.isDefault() || info.getUserAdd()) {
                mRootView.setBackgroundResource(R.color.eh);
            } else {
                mRootView.setBackground(info.getThemeDrawable(getContext()));
            }
        }
    }
}
