/*
 * Home-page block that shows recent history entries in a two-column grid and lets the user open,
 * manage or clear them. After inflation, onFinishInflate looks up the delete button and the list,
 * attaches a MostVisitAdapter and loads the data. Only then does it bind listeners, so they always
 * find the adapter field set. Taps open the URL directly, while long presses open a menu whose
 * new-tab and background actions go through an optional BrowserDelegate. Deletions update the
 * database first and the adapter second. The nightMode flag set by the owner only chooses the
 * light or dark theme of the dialogs.
 */
package com.vs.browser.ui.homeview.mostvisit;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vs.common.analytics.Analytics;
import com.vs.common.util.LinkOpener;
import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.ui.homeview.BrowserDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Most Visit
 */
public class MostVisitView extends LinearLayout {

    private ImageView deleteButton;
    private RecyclerView recyclerView;
    private MostVisitAdapter adapter;
    private GridLayoutManager layoutManager;
    private BrowserDelegate delegate;
    /**
     * Kept from the constructor because both dialogs check whether it is a live Activity before
     * showing.
     */
    private Context context;
    private boolean nightMode;

    public MostVisitView(Context context) {
        this(context, null);
    }

    public MostVisitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MostVisitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        this.context = context;

        // Two fixed columns, so with the six-entry limit the grid has at most three rows.
        layoutManager = new GridLayoutManager(this.context, 2);
        // Lets the RecyclerView size itself from its children, so a wrap_content grid grows with
        // the number of rows.
        layoutManager.setAutoMeasureEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        deleteButton = findViewById(R.id.delete_most_visit);

        recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new MostVisitAdapter(context, R.layout.item_most_visit);
        recyclerView.setAdapter(adapter);

        loadMostVisit();
        bindListeners();
    }

    /**
     * Load 6 most visit item. Always show the first 6.
     */
    private void loadMostVisit() {
        // This is the core.db DataManager, a different class from the dataprovider DataManager
        // imported above, hence the full name; the argument caps the list at six entries.
        ArrayList<Bookmark> results = com.vs.browser.core.db.DataManager.getInstance().getRecentHistory(6);
        adapter.setNewData(results);
    }

    private void bindListeners() {
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearAll();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<Bookmark> data = adapter.getData();
                // The position from the callback is checked against the current list before use,
                // so an out-of-range index is ignored rather than throwing.
                if (position >= 0 && position < data.size()) {
                    Bookmark item = data.get(position);
                    LinkOpener.openUrl(context, item.getUrl(), false);
                    Analytics.logEvent("most_visit");
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns true only when a menu was shown, so a long press on an invalid position
                // is not treated as handled.
                boolean handled=false;
                List<Bookmark> data = adapter.getData();
                if (position >= 0 && position < data.size()) {
                    Bookmark item = data.get(position);
                    showItemMenu(item, position);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void confirmClearAll() {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                // A finishing or destroyed Activity cannot host a dialog, so the request is
                // dropped silently, as it is for a context that is not an Activity.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    new MaterialDialog.Builder(context)
                            .items(new CharSequence[0])
                            .theme(nightMode ? Theme.DARK : Theme.LIGHT)
                            .title(R.string.history_delete_all_title)
                            .content(R.string.history_delete_all_mostvisit_message)
                            .negativeText(R.string.cancel)
                            .positiveText(R.string.confirm)
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (which == DialogAction.POSITIVE) {
                                        // Clears the whole history store, not just the entries
                                        // shown, then empties the grid to match.
                                        com.vs.browser.core.db.DataManager.getInstance().clearHistory();
                                        adapter.setNewData(null);
                                    }
                                }
                            }).show();
                }
            }
        } catch(Exception e) {}
    }

    /**
     * Show the item menu when user long click (long press) on a bookmark item
     */
    private void showItemMenu(final Bookmark item, final int position) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                // The array order sets the indexes the switch below tests: 0 new tab, 1
                // background, 2 speed dial, 3 delete. Reordering one without the other swaps the
                // actions.
                String[] options = new String[]{
                        context.getString(R.string.contextmenu_open_in_new_tab),
                        context.getString(R.string.contextmenu_open_in_background),
                        context.getString(R.string.bookmark_menu_addto_speeddial),
                        context.getString(R.string.delete)
                };

                try {
                    new MaterialDialog.Builder(context)
                            .theme(nightMode ? Theme.DARK : Theme.LIGHT)
                            .items(options)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
                                    switch (index) {
                                        case 0: {
                                            // The delegate is optional; without one, the open
                                            // actions do nothing.
                                            if (delegate != null) {
                                                delegate.onOpenInNewTab(item.getUrl());
                                            }
                                            break;
                                        }
                                        case 1: {
                                            if (delegate != null) {
                                                delegate.onOpenInBackground(item.getUrl());
                                            }
                                            break;
                                        }
                                        case 2: {
                                            // An existing speed-dial URL is refused with a toast
                                            // built on the application context; otherwise the
                                            // title and URL go to BookmarkHelper to be added.
                                            if (DataManager.getInstance().getPlatformInfo().isWebsiteExist(item.getUrl())) {
                                                Toast.makeText(context.getApplicationContext(), R.string.hint_speeddial_url_exist, Toast.LENGTH_SHORT).show();
                                            } else {
                                                BookmarkHelper.addWebsite(context, item.getTitle(), item.getUrl());
                                            }
                                            break;
                                        }
                                        case 3: {
                                            try {
                                                // The row leaves the adapter only after the database
                                                // call returns; if that call throws, the adapter
                                                // keeps the row and the exception is swallowed.
                                                com.vs.browser.core.db.DataManager.getInstance().removeBookmark(item);
                                                adapter.remove(position);
                                            } catch(Exception e) {}
                                            break;
                                        }
                                    }
                                }
                            }).show();
                } catch (Exception e) {}
            }
        }
    }

    public void setDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Lets the owner drop its reference, after which menu actions 0 and 1 do nothing.
     */
    public void clearDelegate() {
        this.delegate = null;
    }

    /**
     * The flag is only stored: it takes effect the next time a dialog is built and does not
     * restyle the view itself.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
}
