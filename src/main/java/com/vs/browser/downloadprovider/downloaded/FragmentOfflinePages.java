/*
 * Lists saved pages from the database manager in a quick adapter, and reads the night flag from
 * its arguments to theme the popup menu and the dialogs. A tap opens the page's file as a file
 * URI. A long press opens a popup menu whose entries lead to a confirm dialog, and only after
 * confirmation are files removed from disk, rows from the database and items from the list.
 * onPause dismisses a menu that is still open.
 */
package com.vs.browser.downloadprovider.downloaded;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.base.util.SizeFormatter;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.downloadprovider.util.DownloadHelper;
import com.vs.common.util.LinkOpener;
import com.vs.commonview.base.BaseFragment;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Shows the pages saved from the main menu (newest first): a tap opens the saved archive in the
 * browser, a long press deletes one page or all of them, with their files.
 */
public class FragmentOfflinePages extends BaseFragment {

    /**
     * Taken from the arguments, which survive recreation, rather than from a constructor.
     */
    private boolean mNightMode;
    /**
     * Kept so onPause can dismiss a menu that is still showing.
     */
    private ListPopupMenu mPopupMenu;
    private OfflinePageAdapter mAdapter;

    /**
     * Static factory: the flag goes into the argument bundle, so the system can rebuild the
     * fragment with it.
     */
    public static FragmentOfflinePages newInstance(boolean nightMode) {
        Bundle arg = new Bundle();
        arg.putBoolean("night", nightMode);
        FragmentOfflinePages fragment = new FragmentOfflinePages();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // False when the key is missing.
        mNightMode = getArguments().getBoolean("night", false);
    }

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = mRootView.findViewById(android.R.id.list);
        mAdapter = new OfflinePageAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        // Loaded once here; afterwards only the delete actions change the list.
        mAdapter.setNewData(DataManager.getInstance().getDatabaseManager().getOfflinePages());
        // The shared empty layout is reused, with its text set to the no-saved-pages message.
        TextView emptyView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.empty_file_download, null);
        emptyView.setText(R.string.download_no_saved_pages);
        mAdapter.setEmptyView(emptyView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String path = mAdapter.getData().get(position).getFilePath();
                LinkOpener.openUrl(mActivity, Uri.fromFile(new File(path)).toString(), false);
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                showLongClickMenu(view, mAdapter.getData().get(position), position);
                // Returning true consumes the press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * The page and its position are captured when the menu opens and used if an entry is chosen.
     */
    private void showLongClickMenu(View v, final OfflinePage page, final int position) {
        mPopupMenu = new ListPopupMenu(mActivity, v, R.menu.offline_page_menu);
        mPopupMenu.setShowIcon(false);
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View itemView, int itemPosition, long id) {
                if (id == R.id.download_menu_delete) {
                    // The message is the delete text, then the file name and a question mark.
                    showDeleteDialog(getString(R.string.download_delete) + " " + page.getFileName() + "?", page, position);
                } else if (id == R.id.download_menu_delete_all) {
                    // A null page and position -1 tell showDeleteDialog to remove every page.
                    showDeleteDialog(getString(R.string.download_delete_all_saved), null, -1);
                }
                // Dismissed after any entry, including entries not handled here.
                mPopupMenu.dismiss();
            }
        });
        mPopupMenu.show();
    }

    /**
     * Deletes the page at position, or every page when page is null, with its file.
     */
    private void showDeleteDialog(String message, final OfflinePage page, final int position) {
        // Nothing is deleted unless the positive button is pressed; cancel only closes the dialog.
        new MaterialDialog.Builder(mActivity)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(page != null ? R.string.download_delete : R.string.download_delete_all_title)
                .content(message)
                .negativeText(R.string.download_cancel)
                .positiveText(R.string.download_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        com.vs.browser.database.DataManager database = DataManager.getInstance().getDatabaseManager();
                        if (page != null) {
                            // Removes the row at the position captured when the menu opened, then
                            // the file, then the database row.
                            mAdapter.remove(position);
                            new File(page.getFilePath()).delete();
                            database.deleteOfflinePage(page);
                        } else {
                            // Files are deleted while the adapter still lists the pages; only then
                            // are the rows cleared and the list emptied.
                            for (OfflinePage item : mAdapter.getData()) {
                                new File(item.getFilePath()).delete();
                            }
                            database.clearOfflinePages();
                            // Null leaves the adapter with an empty list, so the empty view shows.
                            mAdapter.setNewData(null);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses a menu left open when the screen pauses and drops the reference to it.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    /** A saved page's row: its name, size and the date it was saved. */
    private class OfflinePageAdapter extends BaseQuickAdapter<OfflinePage, BaseViewHolder> {

        /**
         * Formats the date at medium length in the device locale, without the time of day.
         */
        private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        OfflinePageAdapter() {
            super(R.layout.item_file_download);
        }

        @Override
        protected void convert(BaseViewHolder holder, OfflinePage page) {
            // The file-type icon is chosen from the file name.
            holder.setImageResource(R.id.icon_file_type, DownloadHelper.getFileIconRes(page.getFileName()));
            holder.setText(R.id.title, page.getFileName());
            // info shows the size and state shows the save date, reusing the download row layout
            // that DownloadManagerActivity also uses.
            holder.setText(R.id.info, SizeFormatter.formatSize(mContext, page.getSize()));
            holder.setText(R.id.state, dateFormat.format(new Date(page.getCreated())));
            // A saved page has no download progress, so the row's progress bar and state icon are
            // hidden.
            holder.itemView.findViewById(R.id.progress).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.icon_download_state).setVisibility(View.GONE);
        }
    }
}
