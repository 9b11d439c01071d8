/*
 * Edits or creates a bookmark and sends it to any mix of three destinations: a bookmark folder,
 * speed dial or a home screen shortcut. Starting values come from intent extras. Check marks
 * toggled by the user choose the destinations, and the target folder is picked in
 * ChooseBookmarkFolderActivity and returned through onActivityResult. On confirm, the name and URL
 * are validated and each checked destination is written through BookmarkHelper before the screen
 * closes.
 */
package com.vs.browser.bookmark.addbookmark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vs.base.util.StatusBarHelper;
import com.vs.common.util.UrlUtils;
import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.ChooseBookmarkFolderActivity;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class EditBookmarkActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private View mRootView;
    private View mToolbar;

    private TextView mTitle;
    private TextView mDone;
    private AppCompatEditText mTitleEdit;
    private AppCompatEditText mUrlEdit;

    private View mBookmarkAddToBookmarks;
    private View mBookmarkAddToBookmarksSelected;
    private View mBookmarkAddToSpeedDial;
    private View mBookmarkAddToSpeedDialSelected;
    private View mBookmarkAddToHome;
    private View mBookmarkAddToHomeSelected;

    private RelativeLayout mSelectFolderLayout;
    private TextView mLocationInfo;

    /**
     * Target folder for the bookmark; 0 with the root folder name is used when the intent gives no
     * folder.
     */
    private long mSelectedFoldId;
    private String mSelectedFoldName;

    /**
     * -1 means a new bookmark; any other value is the stored entry being edited and is passed to
     * the save call.
     */
    private long mBookmarkId;
    private String mBookmarkName;
    private String mBookmarkUrl;
    private Bitmap mBookmarkFavicon;

    /**
     * Read from the global settings in onCreate and forwarded to the folder chooser so it matches
     * this screen.
     */
    private boolean mNightMode;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_bookmark;
    }

    private void initViews() {
        mRootView = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);
        mDone.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.edit);
        mDone.setText(R.string.confirm);

        mTitleEdit = findViewById(R.id.edittext_name);
        mUrlEdit = findViewById(R.id.edittext_url);

        mBookmarkAddToBookmarks = findViewById(R.id.bookmark_addto_bookmark_layout);
        mBookmarkAddToBookmarksSelected = findViewById(R.id.bookmark_addto_bookmark_selected);
        mBookmarkAddToSpeedDial = findViewById(R.id.bookmark_addto_speeddial_layout);
        mBookmarkAddToSpeedDialSelected = findViewById(R.id.bookmark_addto_speeddial_selected);
        mBookmarkAddToHome = findViewById(R.id.bookmark_addto_home_layout);
        mBookmarkAddToHomeSelected = findViewById(R.id.bookmark_addto_home_selected);

        mSelectFolderLayout = findViewById(R.id.new_folder_layout);
        mLocationInfo = findViewById(R.id.bookmark_location_info);
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);
        mBookmarkAddToBookmarks.setOnClickListener(this);
        mBookmarkAddToSpeedDial.setOnClickListener(this);
        mBookmarkAddToHome.setOnClickListener(this);
        mSelectFolderLayout.setOnClickListener(this);
    }

    /**
     * Must run after initViews because it sets the check mark views it looked up.
     */
    private void initIntentData(Intent intent) {
        mBookmarkId = intent.getLongExtra("id", -1);
        mBookmarkName = intent.getStringExtra("title");
        mBookmarkUrl = intent.getStringExtra("url");
        mBookmarkFavicon = intent.getParcelableExtra("favicon");
        // 0 = bookmarks, 1 = speed dial, 2 = home screen
        int addTo = intent.getIntExtra("addto", 0);

        // Only one check mark starts visible. An "addto" value other than 0, 1 or 2 leaves all
        // three as the layout declares them. Only the bookmarks choice leaves the folder row
        // enabled, and the home screen choice hides it.
        if (addTo == 0) {
            mBookmarkAddToBookmarksSelected.setVisibility(View.VISIBLE);
            mBookmarkAddToSpeedDialSelected.setVisibility(View.GONE);
            mBookmarkAddToHomeSelected.setVisibility(View.GONE);
            mSelectFolderLayout.setEnabled(true);
        } else if (addTo == 1) {
            mBookmarkAddToBookmarksSelected.setVisibility(View.GONE);
            mBookmarkAddToSpeedDialSelected.setVisibility(View.VISIBLE);
            mBookmarkAddToHomeSelected.setVisibility(View.GONE);
            mSelectFolderLayout.setVisibility(View.VISIBLE);
            mSelectFolderLayout.setEnabled(false);
        } else if (addTo == 2) {
            mBookmarkAddToBookmarksSelected.setVisibility(View.GONE);
            mBookmarkAddToSpeedDialSelected.setVisibility(View.GONE);
            mBookmarkAddToHomeSelected.setVisibility(View.VISIBLE);
            mSelectFolderLayout.setVisibility(View.GONE);
            mSelectFolderLayout.setEnabled(false);
        }
    }

    private void initLocationInfo() {
        // Reads the activity's own intent again rather than taking it as a parameter, so it sees
        // the same extras as initIntentData.
        final Intent intent = getIntent();

        mSelectedFoldId = intent.getLongExtra("folderId", -1);
        mSelectedFoldName = intent.getStringExtra("folderTitle");

        // A missing "folderId" extra arrives as -1 and is mapped to the root folder. For example,
        // no extra gives id 0 and the root folder string, shown after the location prefix.
        if (mSelectedFoldId == -1) {
            // Fall back to the root folder
            mSelectedFoldId = 0L;
            mSelectedFoldName = getString(R.string.bookmark_root_folder);
        }

        final String locationText = getText(R.string.bookmark_folder_location) + mSelectedFoldName;
        mLocationInfo.setText(locationText);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Answers the request sent from onClick, which used the same "foldId" and "foldName" keys.
        if ((resultCode == RESULT_OK) && (requestCode == BookmarkHistoryActivity.REQUEST_CHOOSE_BOOKMARK_FOLDER)) {
            long folderId = intent.getLongExtra("foldId", -1);
            String folderTitle = intent.getStringExtra("foldName");

            // Missing values keep the previous selection instead of overwriting it with -1 or
            // null.
            if (folderId != -1) {
                mSelectedFoldId = folderId;
            }

            if (folderTitle != null) {
                mSelectedFoldName = folderTitle;
            }


            // The label is refreshed only when a non-empty name came back, so a result carrying
            // only an id updates the target folder but leaves the old text.
            if (!TextUtils.isEmpty(folderTitle)) {
                String locationText = getText(R.string.bookmark_folder_location) + folderTitle;
                mLocationInfo.setText(locationText);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar title acts as a back button and closes without saving.
        if (v == mTitle) {
            finish();
        } else if (v == mBookmarkAddToBookmarks) {
            // isShown also reflects ancestor visibility, so a check mark counts as selected only
            // while it is actually on screen. The folder row's enabled state is read after the
            // toggle, so it follows the new state.
            mBookmarkAddToBookmarksSelected.setVisibility((mBookmarkAddToBookmarksSelected.isShown()) ? View.GONE : View.VISIBLE);
            mSelectFolderLayout.setEnabled(mBookmarkAddToBookmarksSelected.isShown());
        } else if (v == mBookmarkAddToSpeedDial) {
            mBookmarkAddToSpeedDialSelected.setVisibility((mBookmarkAddToSpeedDialSelected.isShown()) ? View.GONE : View.VISIBLE);
        } else if (v == mBookmarkAddToHome) {
            mBookmarkAddToHomeSelected.setVisibility((mBookmarkAddToHomeSelected.isShown()) ? View.GONE : View.VISIBLE);
        } else if (v == mSelectFolderLayout) {
            Intent intent = new Intent(this, ChooseBookmarkFolderActivity.class);
            intent.putExtra("nightMode", mNightMode);
            intent.putExtra("foldId", mSelectedFoldId);
            intent.putExtra("foldName", mSelectedFoldName);
            startActivityForResult(intent, BookmarkHistoryActivity.REQUEST_CHOOSE_BOOKMARK_FOLDER);
        } else if (v == mDone) {
            // The edited text replaces the values from the intent. Name, then URL, then URL format
            // are checked, and the first failure sets an error on its field and returns before
            // anything is saved.
            mBookmarkName = mTitleEdit.getEditableText().toString().trim();
            mBookmarkUrl = mUrlEdit.getEditableText().toString().trim();

            if (TextUtils.isEmpty(mBookmarkName)) {
                mTitleEdit.setError(mContext.getString(R.string.hint_bookmark_title_empty));
                return;
            }

            if (TextUtils.isEmpty(mBookmarkUrl)) {
                mUrlEdit.setError(mContext.getString(R.string.hint_bookmark_url_empty));
                return;
            }

            if (!UrlUtils.isValidUrl(mBookmarkUrl)) {
                mUrlEdit.setError(mContext.getString(R.string.hint_invalid_url));
                return;
            }

            boolean addToBookmark = mBookmarkAddToBookmarksSelected.isShown();
            boolean addToSpeedDial = mBookmarkAddToSpeedDialSelected.isShown();
            boolean needFinish = false;

            if (addToBookmark) {
                boolean bookmarkExist = false;
                // Duplicates in the chosen folder are checked only for new bookmarks. When
                // editing, the existing id goes to the save call and the same URL is accepted.
                if (mBookmarkId == -1) {
                    bookmarkExist = com.vs.browser.core.db.DataManager.getInstance().isBookmarkedInParent(mBookmarkUrl, mSelectedFoldId);
                }
                if (bookmarkExist) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.hint_bookmark_url_exist, Toast.LENGTH_SHORT).show();
                } else {
                    BookmarkHelper.saveBookmarkToFolder(mContext, mBookmarkId, mBookmarkName, mBookmarkUrl, mBookmarkFavicon, mSelectedFoldId);
                }
                // The screen closes even when the duplicate toast appeared and nothing was saved.
                needFinish = true;
            }

            if (addToSpeedDial) {
                // Speed dial uniqueness is checked across all speed dial entries by URL,
                // independent of the folder choice.
                boolean websiteExist = com.vs.browser.dataprovider.DataManager.getInstance().getPlatformInfo().isWebsiteExist(mBookmarkUrl);
                if (websiteExist) {
                    Toast.makeText(mContext.getApplicationContext(), R.string.hint_speeddial_url_exist, Toast.LENGTH_SHORT).show();
                } else {
                    BookmarkHelper.addWebsite(mContext, mBookmarkName, mBookmarkUrl);
                }
                needFinish = true;
            }

            if (mBookmarkAddToHomeSelected.isShown()) {
                BookmarkHelper.addShortcut(mContext, mBookmarkName, mBookmarkUrl);
                needFinish = true;
            }

            // With no destination checked, the screen stays open.
            if (needFinish) {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be looked up before the listeners and intent data use them.
        initViews();
        initEvents();
        initIntentData(getIntent());
        initLocationInfo();

        // The theme comes from global settings here, not from an intent extra as in the folder
        // editor.
        mNightMode = com.vs.browser.dataprovider.DataManager.getInstance().getSettings().isNightMode();
        setNightMode(mNightMode);

        // Prefills the name with the cursor placed at its end.
        if (!TextUtils.isEmpty(mBookmarkName)) {
            mTitleEdit.setText(mBookmarkName);
            mTitleEdit.setSelection(mBookmarkName.length());
        }

        if (!TextUtils.isEmpty(mBookmarkUrl)) {
            mUrlEdit.setText(mBookmarkUrl);
        }
    }

    /**
     * Applies one of three looks: night colours, a stored theme that is neither default nor
     * user-added (its colours and drawable), or the default day resources. The same backgrounds
     * are set in each branch so switching modes replaces them all.
     */
    private void setNightMode(boolean nightMode) {

        StatusBarHelper.setStatusBarNightMode(this, nightMode);

        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
            mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
            mSelectFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape_night);
        } else {
            ThemeInfo themeInfo = com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo != null && !themeInfo.isDefault() && !themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                mRootView.setBackground(themeInfo.getThemeDrawable(mContext));
                mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
                mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
                mSelectFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mRootView.setBackgroundResource(R.color.content_bg);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
                mUrlEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
                mSelectFolderLayout.setBackgroundResource(R.drawable.bg_editbox_shape);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
