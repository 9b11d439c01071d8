/*
 * Shows one level of the bookmark folder tree in a list and lets the user open links, enter
 * folders, reorder entries by dragging and delete or edit them. The folder path is kept as a stack
 * of folder Bookmarks. Opening a folder pushes it and loadUpperLevelData pops it. The top of the
 * stack, or id 0 when the stack is empty, is the level that gets reloaded and the parent passed to
 * the add and edit screens. Edit mode is toggled from the host activity's bottom bar; it shows a
 * checkbox on each row and collects ticked bookmarks in mDeleteDatas until Delete or Cancel.
 * onActivityCreated runs the init steps in order before loading the root level, and the fragment
 * listens on the event bus until onDestroy.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.common.util.LinkOpener;
import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.addbookmark.EditBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.AddBookmarkFolderActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragmentBookmark extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    private View mBottombarLayout;
    private View mBookmarkEditLayout;
    private View mBookmarkNormalLayout;

    private Button mDeleteButton;
    private Button mCancelButton;
    private Button mLeftButton;
    private Button mEditButton;

    /**
     * Decides whether a row tap toggles selection or opens the item; kept equal to the adapter's
     * own edit flag by enableEditMode.
     */
    private boolean mEditMode;
    private boolean mNightMode;

    private ItemTouchHelper mItemTouchHelper;
    private OnItemDragListener onItemDragListener;
    /**
     * Bookmarks ticked in edit mode, in the order they were ticked. Cleared each time edit mode is
     * entered or left.
     */
    protected ArrayList<Bookmark> mDeleteDatas = new ArrayList<>();

    /**
     * Path of opened folders from the root. An empty stack means the root level (id 0), and the
     * last element is the folder currently shown.
     */
    private Stack<Bookmark> mFolderStacks = new Stack<>();
    private BookmarkAdapter mAdapter;
    private ListPopupMenu mPopupMenu;

    /**
     * Needs mRecyclerView from initViews, so it must run after it.
     */
    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new BookmarkAdapter(getContext(), R.layout.item_bookmark_ex);

        // Set before binding, so the very first bind already uses the right colors.
        mAdapter.setNightMode(mNightMode);
        mAdapter.bindToRecyclerView(mRecyclerView);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty_bookmark, null);
        mAdapter.setEmptyView(emptyView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                List<Bookmark> list = mAdapter.getData();

                // Ignores positions outside the current data, for example a tap arriving after the
                // list was replaced.
                if (position >= 0 && position < list.size()) {
                    Bookmark bookmark = list.get(position);

                    if (mEditMode) {
                        // In edit mode the whole row acts as the checkbox. It flips the visible
                        // box, the Bookmark's flag (which rebinds read) and the delete list
                        // together, so all three stay in step.
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) baseQuickAdapter.getViewByPosition(position, R.id.checkbox);
                        boolean isChecked = !checkBox.isChecked();
                        checkBox.setChecked(isChecked);

                        bookmark.setChecked(isChecked);

                        if (isChecked) {
                            mDeleteDatas.add(bookmark);
                        }
                        else {
                            mDeleteDatas.remove(bookmark);
                        }

                        // For example, ticking two rows and then unticking one leaves a size of 1,
                        // so the button shows 1 and stays enabled.
                        setDeleteButtonText(mDeleteDatas.size());
                    }
                    else {
                        // Loads the folder's children first and then pushes the folder, so the
                        // stack top matches the level being shown.
                        if (bookmark.getType() == 1) {
                            loadBookmarkData(bookmark.getId());
                            pushBookmarkFolder(bookmark);
                        }
                        else {
                            String url = bookmark.getUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // The "http" prefix covers both http and https. URLs with any
                                // other scheme, apart from the two local ones below, are ignored.
                                if (url.startsWith("http")) {
                                    LinkOpener.openUrl(getContext(), url, false);
                                }
                                else if (url.startsWith("file://")
                                        || url.startsWith("content://")) {
                                    // local URLs are opened through the browser's own "v://" scheme
                                    LinkOpener.openUrl(getContext(), "v://" + url, false);
                                }
                            }
                        }
                    }
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The menu only appears outside edit mode. Returning false leaves the long press
                // unconsumed.
                if (!mEditMode) {
                    List<Bookmark> bookmarks = mAdapter.getData();
                    if (position < bookmarks.size()) {
                        Bookmark bookmark = bookmarks.get(position);
                        showLongClickMenu(view, bookmark, position);
                        return true;
                    }
                }

                return false;
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                try {
                    List<Bookmark> list = mAdapter.getData();

                    if (position >= 0 && position < list.size()) {
                        Bookmark bookmark = list.get(position);
                        int id = view.getId();
                        // Unlike a row tap, a tap on the box itself has already toggled it, so its
                        // current state is read rather than inverted.
                        if (id == R.id.checkbox) {
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) baseQuickAdapter.getViewByPosition(position, R.id.checkbox);
                            boolean isChecked = checkBox.isChecked();
                            bookmark.setChecked(isChecked);

                            if (isChecked) {
                                mDeleteDatas.add(bookmark);
                            }
                            else {
                                mDeleteDatas.remove(bookmark);
                            }

                            setDeleteButtonText(mDeleteDatas.size());
                        }
                        else if (id == R.id.edit) {
                            startEditBookmark(bookmark);
                        }
                    }
                }
                catch (Exception ex) {

                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Must run after initAdapter, because the callback wraps mAdapter. Dragging starts only from
     * the row's drag handle (R.id.drag, not on long press) and moves rows only up or down.
     */
    private void initDragHelper() {
        onItemDragListener = new OnItemDragListener() {

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Persists the new order once the row is dropped.
                updateSortId();
            }
        };

        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        itemDragAndSwipeCallback.setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN);
        mItemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mAdapter.enableDragItem(mItemTouchHelper, R.id.drag, false);
        mAdapter.setOnItemDragListener(onItemDragListener);
    }

    private void initEvents() {
        mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }

    /**
     * The bottom-bar buttons live in the activity's layout, not the fragment's, so this needs the
     * activity's views (hence the call from onActivityCreated) and mRootView from onCreateView.
     */
    private void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);

        mBottombarLayout = getActivity().findViewById(R.id.bottombar);
        mBookmarkEditLayout = mBottombarLayout.findViewById(R.id.bookmark_edit_layout);
        mDeleteButton = mBookmarkEditLayout.findViewById(R.id.delete);
        mCancelButton = mBookmarkEditLayout.findViewById(R.id.cancel);

        mBookmarkNormalLayout = mBottombarLayout.findViewById(R.id.bookmark_normal_layout);
        mLeftButton = mBookmarkNormalLayout.findViewById(R.id.left_button);
        mEditButton = mBookmarkNormalLayout.findViewById(R.id.edit);
    }

    /**
     * Replaces the list with the children of parentId, where 0 is the top level. A null result
     * becomes an empty list, which shows the empty view and disables Edit. Any exception is
     * swallowed and the previous list stays shown.
     */
    private void loadBookmarkData(long parentId) {
        try {
            DataManager manager = DataManager.getInstance();
            List<Bookmark> bookmarks = manager.getChildBookmarks(parentId);
            if (bookmarks == null) {
                bookmarks = new ArrayList<>();
            }
            mAdapter.setNewData(bookmarks);

            mEditButton.setEnabled(!bookmarks.isEmpty());
        }
        catch (Exception ex) {

        }
    }

    /**
     * Kept across view recreation and reused by onCreateView.
     */
    private View mRootView;

    /**
     * The "night" argument is read back in onCreate.
     */
    public static FragmentBookmark newInstance(boolean nightMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("night", nightMode);
        FragmentBookmark fragment = new FragmentBookmark();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null on an empty stack instead of throwing EmptyStackException.
     */
    private Bookmark popBookmarkFolder() {
        Bookmark bookmark = null;

        if (!mFolderStacks.empty()) {
            bookmark = mFolderStacks.pop();
        }

        return bookmark;
    }

    private void pushBookmarkFolder(Bookmark bookmark) {
        mFolderStacks.push(bookmark);
    }

    /**
     * Fills the count into the localized format string, and disables the button at zero.
     */
    private void setDeleteButtonText(int count) {
        String text = String.format(getResources().getString(R.string.bookmark_delete), count);
        mDeleteButton.setText(text);
        mDeleteButton.setEnabled(count > 0);
    }

    private void showLongClickMenu(View anchor, final Bookmark bookmark, final int position) {
        Activity activity = getActivity();
        // Skips the menu when the activity is gone or going away.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        View targetView = anchor.findViewById(R.id.favicon);

        // Folders and plain bookmarks get different menu resources.
        mPopupMenu = new ListPopupMenu(activity, targetView,
                (bookmark.isBookmarkFolder() ? R.menu.bookmark_folder_edit_menu :
                        R.menu.bookmark_edit_menu));
        mPopupMenu.setShowIcon(false);
        mPopupMenu.setTheme(mNightMode ? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(View view, int menuPosition, long id) {
                if (id == R.id.bookmark_menu_open_background) {
                    TabManager tabManager = CoreManager.getInstance().getTabManager();
                    // Opens the bookmark in a new tab launched from the current tab, keeping the
                    // current incognito state.
                    tabManager.openNewTab(bookmark.getUrl(), TabModel.TabLaunchType.FROM_LINK, tabManager.getCurrentTab(), tabManager.isIncognito());
                }
                else if (id == R.id.bookmark_menu_delete) {
                    // Removes the bookmark from storage, then removes the row at the position
                    // captured when the menu was opened.
                    DataManager.getInstance().removeBookmark(bookmark);
                    mAdapter.remove(position);
                }
                else if (id == R.id.bookmark_menu_edit) {
                    startEditBookmark(bookmark);
                }
                else if (id == R.id.bookmark_menu_addto_speeddial) {
                    String name = bookmark.getTitle();
                    String url = bookmark.getUrl();
                    BookmarkHelper.addWebsite(getContext(), name, url);
                }
                else if (id == R.id.bookmark_menu_addto_home) {
                    String name = bookmark.getTitle();
                    String url = bookmark.getUrl();
                    BookmarkHelper.addShortcut(getContext(), name, url);
                }

                // Dismisses the menu after any item, including ids not matched above.
                mPopupMenu.dismiss();
            }
        });
        mPopupMenu.show();
    }

    /**
     * The new folder's parent is the stack top, or the root (id 0 with the localized root title).
     * The result comes back to the activity under REQUEST_ADD_BOOKMARK_FOLDER.
     */
    private void startAddBookmarkFolderActivity() {
        Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {
            long folderId;
            String folderTitle;
            if (mFolderStacks.empty()) {
                folderId = 0L;
                folderTitle = getString(R.string.bookmark_root_folder);
            }
            else {
                // The last element is the top of the stack, the folder currently shown.
                Bookmark bookmark = mFolderStacks.get(mFolderStacks.size() - 1);
                folderId = bookmark.getId();
                folderTitle = bookmark.getTitle();
            }

            Intent intent = new Intent(activity, AddBookmarkFolderActivity.class);
            intent.putExtra("nightMode", mNightMode);
            intent.putExtra("folderId", folderId);
            intent.putExtra("folderTitle", folderTitle);

            activity.startActivityForResult(intent, BookmarkHistoryActivity.REQUEST_ADD_BOOKMARK_FOLDER);
        }
    }

    private void startEditBookmark(Bookmark bookmark) {
        // type 0 is a plain bookmark, anything else a folder
        if (bookmark.getType() == 0) {
            try {
                long folderId;
                String folderTitle;
                if (mFolderStacks.empty()) {
                    folderId = 0L;
                    folderTitle = getString(R.string.bookmark_root_folder);
                }
                else {
                    Bookmark parent = mFolderStacks.get(mFolderStacks.size() - 1);
                    folderId = parent.getId();
                    folderTitle = parent.getTitle();
                }

                BookmarkHelper.openEditBookmarkInFolder(getActivity(), bookmark.getId(), bookmark.getTitle(),
                        bookmark.getUrl(), null, folderId, folderTitle);
            }
            catch (Exception ex) {

            }
        }
        else {
            try {
                // Folders open EditBookmarkFolderActivity, and the result comes back to the
                // activity under REQUEST_EDIT_BOOKMARK.
                Intent intent = new Intent(getActivity(), EditBookmarkFolderActivity.class);
                intent.putExtra("nightMode", mNightMode);
                intent.putExtra("id", bookmark.getId());
                intent.putExtra("title", bookmark.getTitle());

                getActivity().startActivityForResult(intent, BookmarkHistoryActivity.REQUEST_EDIT_BOOKMARK);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rewrites sortId to match the shown order and saves the whole level. For example, after
     * dragging C above A in [A, B, C], the list becomes [C, A, B] with sortIds 0, 1, 2. An empty
     * list writes nothing.
     */
    private void updateSortId() {
        List<Bookmark> list = mAdapter.getData();
        int count = list.size();
        if (count > 0) {
            for (int i = 0; i < count; i ++) {
                Bookmark bookmark = list.get(i);
                bookmark.setSortId(i);
            }

            DataManager manager = DataManager.getInstance();
            manager.updateBookmarks(list);
        }
    }

    /**
     * Both directions clear the selection and reset the delete count to zero. The host must be a
     * BookmarkHistoryActivity, because the cast is used to turn its page adapter off while editing
     * and back on afterwards.
     */
    public void enableEditMode(boolean enable) {
        if (enable) {
            mBookmarkEditLayout.setVisibility(View.VISIBLE);
            mBookmarkNormalLayout.setVisibility(View.GONE);

            this.mEditMode = true;
            this.mAdapter.setEditMode(true);
            ((BookmarkHistoryActivity) getActivity()).setPageAdapterEnable(false);

            mDeleteDatas.clear();
            setDeleteButtonText(0);
        }
        else {
            mBookmarkEditLayout.setVisibility(View.GONE);
            mBookmarkNormalLayout.setVisibility(View.VISIBLE);

            this.mEditMode = false;
            this.mAdapter.setEditMode(false);
            ((BookmarkHistoryActivity) getActivity()).setPageAdapterEnable(true);

            mDeleteDatas.clear();
            setDeleteButtonText(0);

            // Clears every shown bookmark's checked flag, because the adapter binds checkbox state
            // from it; without this, re-entering edit mode would show old ticks.
            List<Bookmark> bookmarks = mAdapter.getData();
            for (Bookmark bookmark : bookmarks) {
                bookmark.setChecked(false);
            }
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /**
     * True at the top level, where no folder has been opened.
     */
    public boolean isTopStack() {
        return (mFolderStacks.size() <= 0);
    }

    /**
     * Reloads whichever level is shown: the stack top, or the root when the stack is empty.
     */
    public void loadCurrentLevelData() {
        if (mFolderStacks.empty()) {
            loadBookmarkData(0);
        }
        else {
            loadBookmarkData(mFolderStacks.get(mFolderStacks.size() - 1).getId());
        }
    }

    /**
     * Pops the shown folder and loads the level that contains it through getFolderId, so the stack
     * and the list stay in step. Does nothing at the top level.
     */
    public void loadUpperLevelData() {
        Bookmark bookmark = popBookmarkFolder();

        if (bookmark != null) {
            loadBookmarkData(bookmark.getFolderId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initEvents();
        initAdapter();
        initDragHelper();

        loadBookmarkData(0);

        // Registered only after the views and adapter exist, because the handler reloads through
        // the adapter.
        EventBus.getInstance().register(this);
    }

    @Subscribe
    public void onBookmarkEditChanged(EventMessage message) {
        // 513: bookmarks were edited elsewhere, reload the shown level
        if (message.getType() == 513) {
            loadCurrentLevelData();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mEditButton) {
            enableEditMode(true);
        }
        else if (view == mDeleteButton) {
            try {
                List<Bookmark> list = mAdapter.getData();
                DataManager manager = DataManager.getInstance();

                // Each ticked bookmark is removed from storage and from the adapter's own data
                // list. A single notifyDataSetChanged then redraws, and leaving edit mode clears
                // mDeleteDatas.
                for (Bookmark bookmark : mDeleteDatas) {
                    manager.removeBookmark(bookmark);
                    list.remove(bookmark);
                }

                mAdapter.notifyDataSetChanged();

                enableEditMode(false);
            }
            catch (Exception ex) {

            }
        }
        else if (view == mCancelButton) {
            enableEditMode(false);
        }
        else if (view == mLeftButton) {
            startAddBookmarkFolderActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root view is reused. It is detached from its old parent first, because a View
        // can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        }
        else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onActivityCreated.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any open menu so it does not stay up while the fragment is paused.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
            mPopupMenu = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
