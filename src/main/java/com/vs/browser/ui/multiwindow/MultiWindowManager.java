/*
 * Builds the tab switcher panel inside the container on the first show and reuses it on later
 * shows. The adapter holds no copy of the tabs: each count, row and tap reads the selector's
 * current model at that moment. A row tap selects the tab with the row's position as its index.
 * The close button goes through closeTab, which keeps at least one tab in the model. Showing is
 * only the container's visibility.
 */
package com.vs.browser.ui.multiwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

/**
 * The tab switcher: lists the tabs of the selected model in the given container; a row selects its
 * tab, its close button closes it, and "new tab" opens one.
 */
public class MultiWindowManager {
    private final Activity activity;
    private final TabModelSelector tabModelSelector;
    private final ViewGroup container;
    /**
     * Null until the first show, so it also marks whether the panel has been inflated.
     */
    private TabListAdapter adapter;

    public MultiWindowManager(Activity activity, TabModelSelector tabModelSelector, ViewGroup container) {
        this.activity = activity;
        this.tabModelSelector = tabModelSelector;
        this.container = container;
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Inflating on every show would attach another panel to the container each time, because
        // attachToRoot is true.
        if (adapter == null) {
            // With attachToRoot true, inflate returns the container itself, so the lookups below
            // search the whole container.
            View panel = LayoutInflater.from(activity).inflate(R.layout.shell_tab_switcher, container, true);
            ListView listView = panel.findViewById(R.id.tab_switcher_list);
            adapter = new TabListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TabModel model = tabModelSelector.getCurrentModel();
                    // Rows are in model order, because getItem reads getTabAt(position). For
                    // example, the third row selects index 2.
                    model.setIndex(position);
                    hide();
                }
            });
            panel.findViewById(R.id.tab_switcher_new).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabModelSelector.getCurrentModel().createTab();
                    hide();
                }
            });
            panel.findViewById(R.id.tab_switcher_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }
        // Tabs may have been opened or closed while the panel was hidden, so the list is read
        // again before it is shown.
        adapter.notifyDataSetChanged();
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    /**
     * Closes the tab; when it was the last one of the model, a fresh tab takes its place.
     */
    private void closeTab(Tab tab) {
        tabModelSelector.closeTab(tab);
        TabModel model = tabModelSelector.getCurrentModel();
        // Closing the only tab leaves a count of 0; createTab brings it back to 1, so the list is
        // never empty.
        if (model.getCount() == 0) {
            model.createTab();
        }
        adapter.notifyDataSetChanged();
    }

    private class TabListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tabModelSelector.getCurrentModel().getCount();
        }

        @Override
        public Tab getItem(int position) {
            return tabModelSelector.getCurrentModel().getTabAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions, so they shift when a tab above a row is closed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // attachToRoot is false because the ListView adds each row itself.
                view = LayoutInflater.from(activity).inflate(R.layout.shell_tab_switcher_item, parent, false);
            }
            final Tab tab = getItem(position);
            TextView titleView = view.findViewById(R.id.tab_item_title);
            String title = tab.getTitle();
            // A tab with a null or empty title shows its URL instead.
            titleView.setText(title == null || title.isEmpty() ? tab.getUrl() : title);
            // Identity check: only the row holding the current tab is drawn activated.
            view.setActivated(tab == tabModelSelector.getCurrentTab());
            // The listener is set again on each bind, because a recycled row may still hold a
            // listener for the tab it showed before.
            view.findViewById(R.id.tab_item_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTab(tab);
                }
            });
            return view;
        }
    }
}
