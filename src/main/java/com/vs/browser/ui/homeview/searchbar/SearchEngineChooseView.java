/*
 * Vertical list of search engines, with each row showing the engine's asset logo, that reports the
 * tapped engine's name to one listener. The owner fills it through setSearchEngineData and
 * registers the listener with setOnChooseListener. The view keeps no selection of its own. A row
 * click is resolved against the adapter's current data list, so the reported engine is the one
 * shown at that position.
 */
package com.vs.browser.ui.homeview.searchbar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.browser.res.R;
import com.vs.common.util.BitmapUtils;
import com.vs.browser.dataprovider.searchengine.SearchEngine;

import java.util.List;

public class SearchEngineChooseView extends LinearLayout
{
    private RecyclerView recyclerView;

    private SearchEngineAdapter adapter;

    private SearchEngineChooseListener listener;

    public SearchEngineChooseView(Context context)
    {
        this(context, null);
    }

    public SearchEngineChooseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SearchEngineChooseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_search_engine_choose, this);

        // Expects the inflated layout to contain a RecyclerView with the platform list id.
        recyclerView = findViewById(android.R.id.list);

        // A fixed size lets the RecyclerView skip resizing itself when the item content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new SearchEngineAdapter(R.layout.item_search_engine_choose);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                List<SearchEngine> data = adapter.getData();
                // Drops clicks whose position is past the end of the current list.
                if (position < data.size())
                {
                    SearchEngine engine = data.get(position);
                    if (listener != null)
                    {
                        // Only the name is passed on; SearchBar stores it in settings and resolves
                        // the engine again from there.
                        listener.onEngineChosen(engine.getName());
                    }
                }
            }
        });
    }

    public void setOnChooseListener(SearchEngineChooseListener listener)
    {
        this.listener = listener;
    }

    public void setSearchEngineData(List<SearchEngine> data)
    {
        // Replaces the adapter's list; every row is rebound from the new data.
        adapter.setNewData(data);
    }

    public interface SearchEngineChooseListener
    {
        void onEngineChosen(String name);
    }

    static class SearchEngineAdapter extends BaseQuickAdapter<SearchEngine, SearchEngineViewHolder>
    {
        SearchEngineAdapter(int layoutResId)
        {
            super(layoutResId);
        }

        @Override
        protected void convert(SearchEngineViewHolder helper, SearchEngine item)
        {
            loadIcon(helper, item);
        }

        protected void loadIcon(SearchEngineViewHolder holder, SearchEngine engine)
        {
            String icon = engine.getSearchLogo();
            if (icon.startsWith("assets://"))
            {
                // strip the "assets://" prefix
                holder.iconView.setImageBitmap(BitmapUtils.loadAssetBitmap(
                        mContext,
                        icon.substring(9)
                ));
            }
        }
    }

    /**
     * Looks up the icon once per row view, so binding does not repeat findViewById.
     */
    static class SearchEngineViewHolder extends BaseViewHolder
    {
        ImageView iconView;
        public SearchEngineViewHolder(View view)
        {
            super(view);
            iconView = view.findViewById(R.id.icon);
        }
    }
}
