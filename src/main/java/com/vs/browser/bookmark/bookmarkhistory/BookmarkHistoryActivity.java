/*
 * Shows a two-tab screen: bookmarks on tab 0 and history on tab 1, each a fragment from
 * PageAdapter. Page changes swap which bottom bar layout is visible. The back key first leaves
 * bookmark edit mode, then moves up one bookmark folder, and only then closes the screen. The
 * toolbar's more button opens a popup that imports bookmarks from a file picked through the system
 * chooser, or exports them to a file. Import and edit results come back through onActivityResult,
 * which reloads the bookmark fragment's current folder. Night mode is read once in onCreate and
 * passed to the pager fragments, dialogs and background styling.
 */
package com.vs.browser.bookmark.bookmarkhistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.common.analytics.Analytics;
import com.vs.common.util.DisplayUtils;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.importexport.BookmarkHtml;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.FragmentBookmark;
import com.vs.browser.bookmark.bookmarkhistory.history.FragmentHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.litepure.browser.gp.R;
import com.vs.commonview.permission.PermissionHelper;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.viewpager.NoScrollViewPager;

import java.util.List;

/**
 * Pager listener for the two tabs; it is attached in initPageAdapter and detached in onDestroy.
 */
public class BookmarkHistoryActivity extends BaseSwipeBackActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request codes for activity results. On RESULT_OK, codes 1 and 3 reload the current bookmark
     * folder; code 4 is the import file chooser started by showFileChooser.
     */
    public static final int REQUEST_ADD_BOOKMARK_FOLDER = 1;
    public static final int REQUEST_CHOOSE_BOOKMARK_FOLDER = 2;
    public static final int REQUEST_EDIT_BOOKMARK = 3;
    public static final int REQUEST_CHOOSE_BACKUP_BOOKMARKS = 4;

    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;

    private Button mClearButton;

    private View mRootLayout;

    private View mToolbar;
    private TextView mTitle;
    private TextView mDone;

    private View mBottombarLayout;
    //编辑书签底栏视图
    private View mBookmarkEditLayout;
    //删除按钮
    private Button mDeleteButton;
    //取消按钮
    private Button mCancelButton;
    //非编辑模式的正常书签底栏布局
    private View mBookmarkNormalLayout;
    private Button mLeftButton;
    //编辑书签按钮
    private Button mEditButton;
    //历史底栏视图
    private View mHistoryNormalLayout;

    private PopupWindow mPopupWindow;

    private PageAdapter mPageAdapter;

    /**
     * Set once in onCreate from settings and never updated, so a night-mode change while this
     * screen is open is not applied until it is recreated.
     */
    private boolean mNightMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run first, because the later init steps and setNightMode all
        // dereference the views it looks up.
        super.onCreate(savedInstanceState);
        mNightMode = DataManager.getInstance().getSettings().isNightMode();
        initViews();
        initEvents();
        initToolbar();
        initPageAdapter();
        setNightMode(mNightMode);
    }

    /**
     * The edit and normal bookmark bars are looked up inside the bottom bar, and their buttons
     * inside each bar. The history bar is looked up from the activity root.
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.root_layout);
        mToolbar = findViewById(R.id.toolbar);
        mTitle = findViewById(R.id.title);
        mDone = findViewById(R.id.done);

        mTabLayout = findViewById(R.id.tablayout);
        mViewPager = findViewById(R.id.viewpager);

        mBottombarLayout = findViewById(R.id.bottombar);

        mBookmarkEditLayout = mBottombarLayout.findViewById(R.id.bookmark_edit_layout);
        mDeleteButton = mBookmarkEditLayout.findViewById(R.id.delete);
        mCancelButton = mBookmarkEditLayout.findViewById(R.id.cancel);

        mBookmarkNormalLayout = mBottombarLayout.findViewById(R.id.bookmark_normal_layout);
        mLeftButton = mBookmarkNormalLayout.findViewById(R.id.left_button);
        mEditButton = mBookmarkNormalLayout.findViewById(R.id.edit);


        mHistoryNormalLayout = findViewById(R.id.history_normal_layout);
    }

    private void initEvents() {
    }

    private void initPageAdapter() {
        // The application context is used only to resolve page titles. The adapter creates its
        // fragments through the support fragment manager, which is where getBookmarkFragment later
        // finds them.
        mPageAdapter = new PageAdapter(getApplicationContext(), getSupportFragmentManager(), mNightMode);
        mViewPager.setAdapter(mPageAdapter);
        // setupWithViewPager builds one tab per page, using getPageTitle for the labels.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Tapping the title closes the screen; tapping mDone opens the import/export popup.
     */
    private void initToolbar() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mTitle) {
                    finish();
                } else if (v == mDone) {
                    showImportBookmarksDialog();
                }
            }
        };
        mTitle.setText(R.string.bookmark_history);
        mTitle.setOnClickListener(clickListener);
        mDone.setVisibility(View.VISIBLE);
        Drawable moreDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_toolbar_more_normal);
        int width = DisplayUtils.dpToPx(mContext, 40);
        // setCompoundDrawables draws a drawable using its bounds, so they are set to a 40dp square
        // first; without them the icon would not appear.
        moreDrawable.setBounds(0, 0, width, width);
        mDone.setCompoundDrawables(null, null, moreDrawable, null);
        mDone.setOnClickListener(clickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_bookmark_history;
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
        // Detaches the page listener and dismisses the popup, so neither stays tied to the
        // destroyed activity.
        mViewPager.removeOnPageChangeListener(this);
        hideImportBookmarksDialog();
    }

    @Override
    public void onBackPressed() {
        // Only the bookmark tab consumes back presses. For example, in edit mode inside a
        // subfolder, the first back press leaves edit mode, the second moves up a level, and the
        // third at the top level closes the screen.
        if (mViewPager.getCurrentItem() == PageAdapter.POSITION_BOOKMARK) {
            FragmentBookmark bookmarkFragment = getBookmarkFragment();
            if (bookmarkFragment != null) {
                if (bookmarkFragment.isEditMode()) {
                    bookmarkFragment.enableEditMode(false);
                    return;
                } else if (!bookmarkFragment.isTopStack()) {
                    bookmarkFragment.loadUpperLevelData();
                    return;
                }

            }
        }
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == PageAdapter.POSITION_BOOKMARK) {
            mBookmarkNormalLayout.setVisibility(View.VISIBLE);
            mBookmarkEditLayout.setVisibility(View.GONE);
            mHistoryNormalLayout.setVisibility(View.GONE);
            mDeleteButton.setEnabled(true);
            mDeleteButton.setText(R.string.delete);
            setSwipeBackEnable(true);
        } else {
            mBookmarkNormalLayout.setVisibility(View.GONE);
            mBookmarkEditLayout.setVisibility(View.GONE);
            mHistoryNormalLayout.setVisibility(View.VISIBLE);
            setSwipeBackEnable(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showBookmarkExportResult(String fileName) {
        // Skips the dialog when the activity is going away, because a dialog cannot be shown on a
        // finishing or destroyed window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The message is the completion string, a space, then the file name that exportBookmarks
        // returned.
        String message = getString(R.string.bookmark_export_completed) + " " + fileName;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .theme(mNightMode ? Theme.DARK : Theme.LIGHT)
                .title(R.string.bookmark_export_bookmarks)
                .content(message)
                .positiveText(R.string.confirm)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
        builder.show();
    }

    /**
     * Returns the first FragmentBookmark the fragment manager holds. It returns null when none
     * exists or the lookup throws, so every caller checks for null.
     */
    private FragmentBookmark getBookmarkFragment() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof FragmentBookmark) {
                        return (FragmentBookmark) fragment;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private void showFileChooser() {
        try {
            // Asks for any openable file of any type; the chosen URI comes back in
            // onActivityResult under REQUEST_CHOOSE_BACKUP_BOOKMARKS.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.bookmark_import_select_file)), REQUEST_CHOOSE_BACKUP_BOOKMARKS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showImportBookmarksDialog() {
        // Dismisses any popup already showing, so only one is open at a time.
        hideImportBookmarksDialog();
        View panel = LayoutInflater.from(this).inflate(R.layout.view_import_bookmarks, null);
        final TextView importView = panel.findViewById(R.id.import_bookmarks);
        final TextView exportView = panel.findViewById(R.id.export_bookmarks);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == importView) {
                    // Import and export run only when the storage check returns true; otherwise
                    // the click does nothing further here.
                    if (PermissionHelper.checkStoragePermission(BookmarkHistoryActivity.this)) {
                        showFileChooser();
                        Analytics.logEvent("import_bookmark");
                    }
                } else if (v == exportView) {
                    if (PermissionHelper.checkStoragePermission(BookmarkHistoryActivity.this)) {
                        // Export runs synchronously on the click. An empty file name skips the
                        // result dialog, but the analytics event is still logged.
                        String bookmarkFileName = BookmarkHtml.exportBookmarks();
                        if (!TextUtils.isEmpty(bookmarkFileName)) {
                            showBookmarkExportResult(bookmarkFileName);
                        }

                        Analytics.logEvent("export_bookmark");
                    }
                }
                // Any tap in the panel closes the popup, whatever the permission result.
                hideImportBookmarksDialog();
            }
        };

        importView.setOnClickListener(clickListener);
        exportView.setOnClickListener(clickListener);

        // The popup is half the screen wide and 100dp tall, and hangs below the more button.
        int width = DisplayUtils.getScreenWidth(mContext) / 2;
        int height = DisplayUtils.dpToPx(mContext, 100);
        mPopupWindow = new PopupWindow(panel, width, height);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.edge_menu_bg));
        // Outside-touch and focus let a tap outside or the back key dismiss the popup; the
        // background drawable set above is what allows the outside tap to work.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(mDone);
    }

    private void hideImportBookmarksDialog() {
        try {
            // mPopupWindow is cleared only when it was showing; otherwise the old reference stays
            // until the next show replaces it.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled file chooser, is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_BOOKMARK_FOLDER || requestCode == REQUEST_EDIT_BOOKMARK) {
                try {
                    FragmentBookmark bookmarkFragment = getBookmarkFragment();
                    if (bookmarkFragment != null) {
                        bookmarkFragment.loadCurrentLevelData();
                    }
                } catch (Exception e) {
                }
            } else if (requestCode == REQUEST_CHOOSE_BACKUP_BOOKMARKS) {
                // The picked file's URI is passed to importBookmarks. The folder is reloaded only
                // on success, while a toast reports either outcome.
                Uri uri = data.getData();
                boolean result = BookmarkHtml.importBookmarks(mContext, uri);
                if (result) {
                    FragmentBookmark bookmarkFragment = getBookmarkFragment();
                    if (bookmarkFragment != null) {
                        bookmarkFragment.loadCurrentLevelData();
                    }
                }
                int stringRes = result ? R.string.bookmark_import_completed : R.string.bookmark_import_failed;
                Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant does nothing here, so after granting, the user has to tap import or export
        // again.
        if (!PermissionHelper.isAllGranted(grantResults)) {
            // The permission dialog is shown only for the REQUEST_STORAGE request
            // code; a denial under any other code is ignored here.
            if (requestCode == PermissionHelper.REQUEST_STORAGE) {
                PermissionHelper.showPermissionDialog(this, mNightMode);
            }
        }
    }

    /**
     * Chooses one of three styles: night resources; stock day resources when there is no current
     * theme or it is the default or user-added; otherwise the theme's own colours and drawable.
     */
    protected void setNightMode(boolean night) {
        if (night) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mBottombarLayout.setBackgroundResource(R.drawable.bottombar_bg_night);
            mTabLayout.setBackgroundResource(R.color.black_1d252d);
            mViewPager.setBackgroundResource(R.color.content_bg_night);
        } else {
            ThemeInfo themeInfo = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo == null || themeInfo.isDefault() || themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mBottombarLayout.setBackgroundResource(R.drawable.bottombar_bg);
                mTabLayout.setBackgroundResource(R.color.white);
                mViewPager.setBackgroundResource(R.color.content_bg);
            } else {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                // In a coloured theme the tab strip takes the toolbar colour, so the two read as
                // one bar.
                mTabLayout.setBackgroundColor(themeInfo.getToolbarColor());
                mViewPager.setBackground(themeInfo.getThemeDrawable(mContext));
                mBottombarLayout.setBackgroundColor(themeInfo.getBottomBarColor());
            }
        }
    }

    /**
     * Locks or unlocks tab switching, both by swiping the pager and by tapping tabs.
     */
    public void setPageAdapterEnable(boolean enable) {
        mViewPager.setCanScroll(enable);
        mTabLayout.setEnabled(enable);
        try {
            // Assumes the TabLayout's first child is the LinearLayout holding the tab views, and
            // disables each one. If the cast fails, the exception is printed and only the pager
            // and TabLayout flags apply.
            LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView != null) {
                    tabView.setEnabled(enable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has exactly two pages: position 0 is bookmarks, and any other position, which in practice is
     * 1, is history. Both fragments get the night-mode flag fixed at construction.
     */
    private static class PageAdapter extends FragmentPagerAdapter {
        private static final int POSITION_BOOKMARK = 0;
        private static final int ITEM_COUNT = 2;
        private Context mContext;
        private boolean mNightMode;

        private PageAdapter(Context context, FragmentManager fm, boolean nightMode) {
            super(fm);
            mContext = context;
            mNightMode = nightMode;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == POSITION_BOOKMARK) {
                return FragmentBookmark.newInstance(mNightMode);
            } else {
                return FragmentHistory.newInstance(mNightMode);
            }
        }

        @Override
        public int getCount() {
            return ITEM_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives the page titles shown on the tabs, using the same position 0 test as getItem.
            int resId = (position == POSITION_BOOKMARK) ? R.string.bookmark : R.string.history;
            return mContext.getString(resId);
        }
    }
}
