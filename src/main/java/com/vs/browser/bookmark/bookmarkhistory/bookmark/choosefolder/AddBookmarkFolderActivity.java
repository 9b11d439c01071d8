/*
 * Lets the user create a bookmark folder under a chosen parent folder. onCreate reads the
 * night-mode flag and the parent folder from the launch intent, then binds and styles the views.
 * When no folderId extra is given, the parent defaults to the root, id 0. Tapping the location row
 * opens ChooseBookmarkFolderActivity for a result, and onActivityResult takes over the id and
 * title it returns. Tapping confirm checks the typed name, inserts the folder through DataManager
 * under the current parent and returns RESULT_OK. mParentBookmarkFoldId and mParentBookmarkTitle
 * are the shared state: the chooser is sent both so it can mark the current choice, and the insert
 * reads the id.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vs.base.util.StatusBarHelper;
import com.vs.browser.bookmark.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class AddBookmarkFolderActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    private String mParentBookmarkTitle;
    private TextView mDone;
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private boolean mNightMode;
    private AppCompatEditText mFolderNameEdit;
    private RelativeLayout mNewFolderLayout;
    /**
     * Parent folder id used by both the duplicate check and the insert; 0 stands for the root
     * folder.
     */
    private long mParentBookmarkFoldId;
    private TextView mLocationInfo;
    private Bookmark mSelectedBookmarkFolder;

    /**
     * 添加网址收藏文件夹
     */
    private void addBookmarkFolder() {
        // Only a zero-length name is rejected; the text is not trimmed, so a name made of spaces
        // goes on to the duplicate check.
        String bookmarkFolderName = mFolderNameEdit.getText().toString();
        if (TextUtils.isEmpty(bookmarkFolderName)) {
            mFolderNameEdit.setError(getString(R.string.hint_bookmark_folder_empty));
        } else {
            DataManager dataManager = DataManager.getInstance();
            // If DataManager reports this name under the same parent, a toast is shown and the
            // screen stays open, so nothing is inserted and the user can edit the name.
            if (dataManager.hasBookmarkEntry(mParentBookmarkFoldId, bookmarkFolderName)) {
                Toast.makeText(mContext.getApplicationContext(), R.string.hint_bookmark_folder_exist, Toast.LENGTH_SHORT).show();
            } else {
                // One timestamp is passed to both time arguments, so the two values are equal on a
                // new folder.
                long time = System.currentTimeMillis();
                dataManager.insertBookmark(new Bookmark(null, bookmarkFolderName, "",
                        1, time, time, true, null,
                        mParentBookmarkFoldId, null, 1, 0, "", "", 0));
                // RESULT_OK only reaches a caller that used startActivityForResult; the static
                // startActivity below does not wait for a result.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);
        mNewFolderLayout.setOnClickListener(this);
    }

    private void initLocationInfo() {
        Intent intent = getIntent();
        // -1 marks a missing extra and is mapped to root id 0 with the localized root title. The
        // static startActivity sends only nightMode, so a screen opened through it starts with the
        // root as parent.
        mParentBookmarkFoldId = intent.getLongExtra("folderId", -1);
        mParentBookmarkTitle = intent.getStringExtra("folderTitle");
        if (mParentBookmarkFoldId == -1) {
            mParentBookmarkFoldId = 0L;
            mParentBookmarkTitle = getString(R.string.bookmark_root_folder);
        }
        // The location text is the localized label followed by the folder title, for example the
        // label plus the root folder name when the default was applied.
        String address = getText(R.string.bookmark_folder_location) + mParentBookmarkTitle;
        mLocationInfo.setText(address);
    }

    private void initToolbar() {
        mTitle.setText(R.string.bookmark_add_folder);
        mDone.setVisibility(View.VISIBLE);
        mDone.setText(R.string.confirm);
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);
        mFolderNameEdit = findViewById(R.id.edittext_name);
        mNewFolderLayout = findViewById(R.id.new_folder_layout);
        mLocationInfo = findViewById(R.id.bookmark_location_info);
    }

    /**
     * Night mode uses the night drawables. Otherwise a theme from the theme store that is neither
     * default nor user-added supplies the status bar, toolbar and background. Any other case (no
     * theme, the default theme or a user-added theme) falls back to the day drawables. The edit
     * box and the location row follow the same branch as the toolbar.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mFolderNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
            mNewFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape_night);
        } else {
            ThemeInfo themeInfo = com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo != null && !themeInfo.isDefault() && !themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                mRootView.setBackground(themeInfo.getThemeDrawable(mContext));
                mFolderNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
                mNewFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mRootView.setBackgroundResource(R.color.content_bg);
                mFolderNameEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
                mNewFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape);
            }
        }
    }

    public static void startActivity(Context context, boolean isNightMode) {
        Intent intent = new Intent(context, AddBookmarkFolderActivity.class);
        intent.putExtra("nightMode", isNightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_bookmark_folder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code is handled. Each returned value is
        // applied on its own: an id of -1 keeps the previous parent id, a null title keeps the
        // previous title, and the location text is redrawn only for a non-empty title. For
        // example, id 5 with title Work sets the parent to 5 and shows the label followed by Work.
        if (resultCode == RESULT_OK && requestCode == BookmarkHistoryActivity.REQUEST_CHOOSE_BOOKMARK_FOLDER) {
            long folderId = data.getLongExtra("foldId", -1);
            String folderTitle = data.getStringExtra("foldName");
            if (folderId != -1) {
                mParentBookmarkFoldId = folderId;
            }
            if (folderTitle != null) {
                mParentBookmarkTitle = folderTitle;
            }
            if (!TextUtils.isEmpty(folderTitle)) {
                String address = getText(R.string.bookmark_folder_location) + folderTitle;
                mLocationInfo.setText(address);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar title acts as a back button.
        if (v == mTitle) {
            finish();
        } else if (v == mNewFolderLayout) {
            // The chooser gets the current parent id and name so it can mark that row; the request
            // code matches the check in onActivityResult.
            Intent intent = new Intent(this, ChooseBookmarkFolderActivity.class);
            intent.putExtra("nightMode", mNightMode);
            intent.putExtra("foldId", mParentBookmarkFoldId);
            intent.putExtra("foldName", mParentBookmarkTitle);
            startActivityForResult(intent, BookmarkHistoryActivity.REQUEST_CHOOSE_BOOKMARK_FOLDER);
        } else if (v == mDone) {
            addBookmarkFolder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The flag is kept in a field as well as applied below, because onClick forwards it to the
        // folder chooser.
        mNightMode = intent.getBooleanExtra("nightMode", false);
        // initViews must run first, because every later step uses the views it binds.
        initViews();
        initEvents();
        initToolbar();
        initLocationInfo();
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
