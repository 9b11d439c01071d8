/*
 * Shows the core database's adblock whitelist and keeps the list and the database in step.
 * onCreate runs initViews, initToolbar and initAdapter in that order, because the toolbar and
 * adapter setup use the views that initViews finds. It then reads the "nightMode" extra and
 * applies the colors. The list is reloaded from the database after each add. A delete removes the
 * entry from the database and drops that one row from the adapter, with no reload. The stored
 * night flag also picks the add dialog's dark or light theme.
 */
package com.vs.browser.settings.adblock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.base.util.StatusBarHelper;
import com.vs.common.util.UrlUtils;
import com.vs.browser.core.db.AdblockWhitelist;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.commonview.base.BaseSwipeBackActivity;

import java.util.List;

/**
 * Screen that lists adblock whitelist entries from the core db, removes one when its delete button
 * is tapped, and adds one through an input dialog. The day or night look is taken from the
 * "nightMode" intent extra.
 */
public class AdblockWhiteListActivity extends BaseSwipeBackActivity {

    private View            mRootView;
    private View            mToolbar;

    private TextView        mTitle;
    private TextView        mDone;

    private RecyclerView    mRecyclerView;
    private WhitelistAdapter mAdapter;

    /**
     * Set in onCreate from the "nightMode" extra and read later when the add dialog is built.
     */
    private boolean mNightMode;

    /**
     * Caches the row's title and delete button. The delete button id must be the same one passed
     * to addOnClickListener in bindItem, or taps on it never reach the child-click listener.
     */
    private static class WhitelistViewHolder extends BaseViewHolder {

        TextView    titleView;
        ImageButton    deleteButton;

        public WhitelistViewHolder(View itemView) {
            super(itemView);
            titleView    = itemView.findViewById(android.support.v4.R.id.title);
            deleteButton = itemView.findViewById(R.id.df);
        }
    }

    private static class WhitelistAdapter extends BaseQuickAdapter<AdblockWhitelist, WhitelistViewHolder>{

        /**
         * Stores the context in the adapter's inherited mContext field.
         */
        WhitelistAdapter(Context context, int resId) {
            super(resId);
            mContext = context;
        }

        /**
         * Shows the entry's URL and registers the delete button as a child-click view. Any
         * exception is caught, so the row stays as it was.
         */
        protected void bindItem(WhitelistViewHolder holder,
                                AdblockWhitelist whitelist) {
            try {
                holder.titleView.setText(whitelist.getUrl());
                holder.addOnClickListener(R.id.df);
            }
            catch (Exception e) {
            }
        }

        @Override
        protected void convert(WhitelistViewHolder holder, AdblockWhitelist item) {
            bindItem(holder, item);
        }
    }

    /**
     * Reads the whole list fresh from the core database's DataManager, which is a different class
     * from the dataprovider DataManager used for themes.
     */
    private List<AdblockWhitelist> generateData() {
        return com.vs.browser.core.db.DataManager.getInstance().getAdblockWhitelist();
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new WhitelistAdapter(mContext, R.layout.c7);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setNewData(generateData());
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final List<AdblockWhitelist> data = mAdapter.getData();
                try {
                    // Ignores a position past the current data. For example, with 3 entries,
                    // position 3 does nothing.
                    if(position < data.size()) {
                        AdblockWhitelist w = data.get(position);
                        // The database entry is removed by URL before the row is removed. If the
                        // database call throws, the adapter row is kept.
                        com.vs.browser.core.db.DataManager.getInstance().removeAdblockWhitelist(w.getUrl());
                        mAdapter.remove(position);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initToolbar() {
        mTitle.setText(R.string.gi);
        mDone.setVisibility(View.VISIBLE);
        mDone.setText(R.string.ac);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One listener serves both views and tells them apart by identity: the done text
                // opens the add dialog and the title closes the screen.
                if(v == mDone) {
                    showAddWhiteDomainDialog();
                }
                else if(v == mTitle) {
                    finish();
                }
            }
        };
        mTitle.setOnClickListener(onClickListener);
        mDone.setOnClickListener(onClickListener);
    }

    private void initViews() {
        mRootView       = findViewById(R.id.jt);
        mToolbar        = findViewById(R.id.ns);
        mTitle          = findViewById(android.support.v4.R.id.title);
        mDone           = findViewById(R.id.dq);
        mRecyclerView   = mRootView.findViewById(android.R.id.list);
    }

    private void refreshData() {
        mAdapter.setNewData(generateData());
    }

    /**
     * Night mode uses fixed resources. Otherwise the current theme from the dataprovider store
     * decides: a null, default or user-added theme falls back to fixed day resources, and any
     * other theme supplies the status bar color, toolbar color and background drawable.
     */
    private void setNightMode(boolean night) {
        if(night) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.ck);
            mRootView.setBackgroundResource(R.color.b5);
        }
        else {
            ThemeInfo info = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info == null || info.isDefault() || info.getUserAdd()) {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cj);
                mRootView.setBackgroundResource(R.color.b3);
            } else {
                StatusBarHelper.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
            }
        }
    }

    /**
     * autoDismiss(false) keeps the dialog open after a button press, so each branch below must
     * dismiss it itself. The input callback is empty; the text is read in onAny instead.
     */
    private void showAddWhiteDomainDialog() {
        new MaterialDialog.Builder(this)
                .theme(mNightMode ?Theme.DARK : Theme.LIGHT)
                .title(R.string.ac)
                .input(getString(R.string.g_), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .canceledOnTouchOutside(false)
                .negativeText(R.string.bd)
                .positiveText(R.string.bl)
                .autoDismiss(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(which == DialogAction.POSITIVE) {
                            EditText edit = dialog.getInputEditText();
                            if (edit != null) {
                                try {
                                    String url = edit.getText().toString();
                                    // A URL that fails the check puts an error on the field and
                                    // returns before dismissing, so the user can correct it in
                                    // place.
                                    if (UrlUtils.isValidUrl(url)) {
                                        com.vs.browser.core.db.DataManager.getInstance().addAdblockWhitelist(url);
                                        // Reloads the full list from the database so the new entry
                                        // appears.
                                        refreshData();
                                    } else {
                                        edit.setError(getString(R.string.dw));
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a valid add, a missing input field, or a caught
                            // exception; all three close the dialog.
                            dialog.dismiss();
                        }
                        else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    /**
     * The extra key "nightMode" must match the key onCreate reads.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, AdblockWhiteListActivity.class);
        intent.putExtra("nightMode",nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initToolbar();
        initAdapter();

        // Read after the adapter setup. The dialog only opens on a later click, so it still sees
        // the flag.
        mNightMode = getIntent().getBooleanExtra("nightMode",false);
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
