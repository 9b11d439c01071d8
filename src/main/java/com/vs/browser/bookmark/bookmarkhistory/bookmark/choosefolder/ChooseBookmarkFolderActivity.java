/*
 * Shows a list built from the bookmark store and returns the entry the user taps. initAdapterData
 * puts a synthetic root entry with id 0 first, adds everything DataManager.getBookmarks returns,
 * and hands the list to ChooseFolderAdapter, a FolderAdapter subclass that draws each row. A tap
 * on a row puts the node's id and title into the result as foldId and foldName, sets RESULT_OK and
 * finishes; AddBookmarkFolderActivity reads those same keys back. The caller's current folder
 * arrives in the same two extras and is kept in mSelectedFoldId and mSelectedFoldName, so each row
 * can show its selected icon when it matches.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vs.base.util.StatusBarHelper;
import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.BookmarkNode;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookmarkFolderActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private View mRootView;
    private TextView mTitle;
    private View mToolbar;
    private ListView mListView;
    private ChooseFolderAdapter mAdapter;
    private List<Bookmark> mFolderList;
    /**
     * The caller's current folder, used only to mark the matching row; a missing extra (-1)
     * becomes root id 0 in onCreate.
     */
    private long mSelectedFoldId;
    private String mSelectedFoldName;

    private void initAdapterData() {
        mFolderList = new ArrayList<>();
        long time = System.currentTimeMillis();
        // Synthetic root row with id 0, the id AddBookmarkFolderActivity uses for the root. Its
        // parent argument is -1, unlike the 0 passed for entries at the root, and it is only added
        // to this list, never written to the database.
        Bookmark rootFolder = new Bookmark(0L,
                getResources().getString(R.string.bookmark_root_folder), null, null,
                time, time, true, null, -1L,
                null, 1, 0, "", "", 0);
        mFolderList.add(rootFolder);
        List<Bookmark> list = DataManager.getInstance().getBookmarks();
        // If getBookmarks returns null, the list holds only the root row, so the user can still
        // pick the root.
        if (list != null) {
            mFolderList.addAll(list);
        }
        // The 10 is passed to FolderAdapter as expandedLevel.
        mAdapter = new ChooseFolderAdapter(mListView, this, mFolderList, 10);
        mAdapter.setItemClickListener(new FolderAdapter.ItemClickListener() {
            @Override
            public void onItemClick(BookmarkNode item, int position, View view) {
                // A null node is ignored and the screen stays open.
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("foldId", item.getId());
                    intent.putExtra("foldName", item.getTitle());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
    }

    private void initToolbar() {
        mTitle.setText(R.string.bookmark_addto);
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        // The list is looked up inside the root layout using the platform list id.
        mListView = mRootView.findViewById(android.R.id.list);
    }

    /**
     * Uses the same three-way styling as the add-folder screen: night drawables, then a theme that
     * is neither default nor user-added, then the day defaults.
     */
    private void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mRootView.setBackgroundResource(R.color.content_bg_night);
        } else {
            ThemeInfo themeInfo = com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo != null && !themeInfo.isDefault() && !themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                mRootView.setBackground(themeInfo.getThemeDrawable(mContext));
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mRootView.setBackgroundResource(R.color.content_bg);
            }
        }
    }

    /**
     * Starts the screen for a result with the caller's request code. Neither static overload
     * passes foldId, so a screen opened this way marks the root row.
     */
    public static void startActivity(Activity activity, boolean isNightMode, int requestCode) {
        Intent intent = new Intent(activity, ChooseBookmarkFolderActivity.class);
        intent.putExtra("nightMode", isNightMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Started this way, a tapped row still calls setResult and finish, but no caller receives the
     * chosen folder.
     */
    public static void startActivity(Context context, boolean isNightMode) {
        Intent intent = new Intent(context, ChooseBookmarkFolderActivity.class);
        intent.putExtra("nightMode", isNightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_choose_bookmark_folder;
    }

    @Override
    public void onClick(View v) {
        if (v == mTitle) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initEvents();
        initToolbar();
        // The adapter is attached before the selected id and name are read below. Rows read these
        // fields when they are drawn, and the list is laid out after onCreate returns.
        initAdapterData();
        Intent intent = getIntent();
        boolean isNightMode = intent.getBooleanExtra("nightMode", false);
        mSelectedFoldId = intent.getLongExtra("foldId", -1);
        mSelectedFoldName = intent.getStringExtra("foldName");
        // -1 means there was no foldId extra. It maps to root id 0 and the localized root title,
        // which match the synthetic root row, so that row is marked.
        if (mSelectedFoldId == -1) {
            mSelectedFoldId = 0L;
            mSelectedFoldName = getString(R.string.bookmark_root_folder);
        }
        setNightMode(isNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps a row's title and selected-icon views in the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView titleText;
        ImageView selectedIcon;
    }

    private class ChooseFolderAdapter extends FolderAdapter {
        public ChooseFolderAdapter(ListView listView, Context context, List<Bookmark> list, int expandedLevel) {
            super(listView, context, list, expandedLevel);
        }

        @Override
        public View createItemView(BookmarkNode item, int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A null view means no recycled row is available, so a new one is inflated and its
            // holder stored as the tag; otherwise the stored holder is reused.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_bookmark_choose_folder, parent, false);

                holder.titleText = view.findViewById(R.id.title);
                holder.selectedIcon = view.findViewById(R.id.selected);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (item != null) {
                String folderName = item.getTitle();
                holder.titleText.setText(folderName);
                // Both the id and the title must match the caller's folder. For example, a row
                // with id 0 and the root title is marked when the caller sent no folder. Other
                // rows are set to INVISIBLE, which resets recycled rows and, unlike GONE, keeps
                // the icon's space in the layout.
                if (mSelectedFoldId == item.getId() && folderName != null
                        && folderName.equals(mSelectedFoldName)) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }
}
