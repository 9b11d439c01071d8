/*
 * Renames an existing bookmark folder. The folder id, current name and night mode flag come from
 * intent extras. onCreate prefills the name field and applies the matching theme. On confirm, a
 * non-empty trimmed name is written to the database by id and RESULT_OK is returned to the caller.
 */
package com.vs.browser.bookmark.addbookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vs.base.util.StatusBarHelper;
import com.litepure.browser.gp.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class EditBookmarkFolderActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private View mRootView;
    private View mToolbar;

    private TextView mTitle;
    private TextView mDone;

    private AppCompatEditText mTitleEdit;

    /**
     * Defaults to -1 when the "id" extra is absent, and is used as-is in the title update.
     */
    private long mBookmarkId;
    private String mBookmarkName;

    private boolean mNightMode;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_bookmark_folder;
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
    }

    private void initEvents() {
        mTitle.setOnClickListener(this);
        mDone.setOnClickListener(this);
    }

    /**
     * Must run after initViews because it writes the prefilled name into the edit field. The
     * cursor is placed after the name.
     */
    private void initIntentData(Intent intent) {
        mNightMode = intent.getBooleanExtra("nightMode", false);
        mBookmarkId = intent.getLongExtra("id", -1);
        mBookmarkName = intent.getStringExtra("title");

        if (!TextUtils.isEmpty(mBookmarkName)) {
            mTitleEdit.setText(mBookmarkName);
            mTitleEdit.setSelection(mBookmarkName.length());
        }
    }



    @Override
    public void onClick(View v) {
        // The toolbar title closes the screen with no result set.
        if (v == mTitle) {
            finish();
        } else if (v == mDone) {
            String title = mTitleEdit.getEditableText().toString().trim();

            // A blank or whitespace-only name keeps the screen open with an error on the field.
            if (TextUtils.isEmpty(title)) {
                mTitleEdit.setError(mContext.getString(R.string.hint_bookmark_folder_empty));
            } else {
                com.vs.browser.core.db.DataManager.getInstance().updateBookmarkTitle(mBookmarkId, title);
                // RESULT_OK is set only after the title update, so the caller can tell a rename
                // was stored.
                setResult(RESULT_OK);
                finish();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initEvents();
        initIntentData(getIntent());

        // Uses the theme flag passed by the caller rather than reading global settings.
        setNightMode(mNightMode);
    }


    /**
     * Night colours, a stored theme that is neither default nor user-added, or default day
     * resources, applied to the root, toolbar and name field.
     */
    private void setNightMode(boolean nightMode) {

        StatusBarHelper.setStatusBarNightMode(this, nightMode);

        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mRootView.setBackgroundResource(R.color.content_bg_night);
            mToolbar.setBackgroundResource(R.drawable.toolbar_bg_night);
            mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape_night);
        } else {
            ThemeInfo themeInfo = com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo != null && !themeInfo.isDefault() && !themeInfo.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, themeInfo.getStatusBarColor());
                mToolbar.setBackgroundColor(themeInfo.getToolbarColor());
                mRootView.setBackground(themeInfo.getThemeDrawable(mContext));
                mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape_theme);
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mRootView.setBackgroundResource(R.color.content_bg);
                mToolbar.setBackgroundResource(R.drawable.toolbar_bg);
                mTitleEdit.setBackgroundResource(R.drawable.bg_editbox_shape);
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
