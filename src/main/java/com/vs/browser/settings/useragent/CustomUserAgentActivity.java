/*
 * Screen listing the user agents stored by the core DataManager. Tapping a row makes it the only
 * selected agent, persists the whole list and sets the activity result to that agent's id, title
 * and value. A long press on an unselected row opens a delete/edit menu, and the toolbar button
 * opens an add dialog. Both dialogs require a non-empty title and value, write through
 * DataManager, then reload the list from it. Colors come from the night flag or the current theme.
 */
package com.vs.browser.settings.useragent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.base.util.StatusBarHelper;
import com.vs.common.util.ThreadUtils;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.database.ThemeInfo;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.popupmenu.ListPopupMenu;

import java.util.List;

public class CustomUserAgentActivity extends BaseSwipeBackActivity {

    private View mRootView;
    private View mToolbar;
    private TextView mTitle;
    private TextView mDone;
    private RecyclerView mRecyclerView;
    private UserAgentAdapter mAdapter;
    private ListPopupMenu mPopupMenu;

    /**
     * The agent tapped last; setActivityResult reads its fields into the result extras.
     */
    private UserAgent mSelectedUserAgent;
    /**
     * Read from the intent in onCreate and used to pick the light or dark theme for dialogs and
     * the popup menu.
     */
    private boolean mNightMode;

    private static class UserAgentViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView checkView;
        ImageButton menuButton;

        public UserAgentViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(android.support.v4.R.id.title);
            valueView = itemView.findViewById(R.id.oz);
            checkView = itemView.findViewById(R.id.kv);
            menuButton = itemView.findViewById(R.id.df);
        }
    }

    /**
     * Binds each UserAgent to a row holder; rows are built from the layout resource passed to the
     * constructor.
     */
    private static class UserAgentAdapter extends BaseQuickAdapter<UserAgent, UserAgentViewHolder> {
        UserAgentAdapter(Context context, int layoutRes) {
            super(layoutRes);
        }

        protected void bindUserAgent(UserAgentViewHolder holder, UserAgent ua) {
            holder.titleView.setText(ua.getTitle());
            holder.valueView.setText(ua.getValue());
            // INVISIBLE rather than GONE keeps the check's space reserved, so selected and
            // unselected rows lay out the same.
            holder.checkView.setVisibility(ua.getSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected void convert(UserAgentViewHolder holder, UserAgent item) {
            bindUserAgent(holder, item);
        }
    }

    /**
     * The list returned here is the one the adapter holds, so selection changes below modify these
     * same objects.
     */
    private List<UserAgent> generateData() {
        return DataManager.getInstance().getUserAgents();
    }

    private void initAdapter() {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mAdapter = new UserAgentAdapter(mContext, R.layout.cb);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mAdapter.setNewData(generateData());

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    List<UserAgent> datas = mAdapter.getData();
                    // The bounds check covers a position that no longer matches the current list;
                    // any exception is swallowed.
                    if (position < datas.size()) {
                        // Keeps exactly one agent selected: all flags are cleared, then the tapped
                        // one is set. E.g. with index 2 selected, tapping index 0 leaves the flags
                        // true, false, false.
                        for (UserAgent ua : datas) {
                            ua.setSelected(false);
                        }
                        UserAgent ua = datas.get(position);
                        ua.setSelected(true);
                        mSelectedUserAgent = ua;
                        setActivityResult();
                        // Every row is refreshed so the previous row's check mark is hidden along
                        // with the new one being shown.
                        mAdapter.notifyItemRangeChanged(0, datas.size());

                        // The whole list is written back so both the cleared flag and the new flag
                        // are stored.
                        DataManager.getInstance().updateUserAgents(datas);
                    }
                } catch (Exception e) {
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                try {
                    List<UserAgent> datas = mAdapter.getData();
                    if (position < datas.size()) {
                        UserAgent ua = datas.get(position);
                        // The selected agent gets no menu, so it cannot be deleted or edited from
                        // here; the press is still consumed below.
                        if (!ua.getSelected()) {
                            showLongClickMenu(view, position);
                        }
                    }
                } catch (Exception e) {

                }
                // Consumes the long press, so releasing it does not also select the agent.
                return true;
            }
        });
    }

    private void initToolbar() {
        String title = getString(R.string.i8) + " " + getString(R.string.ib);
        mTitle.setText(title);
        mDone.setVisibility(View.VISIBLE);
        mDone.setText(R.string.ac);

        // One listener serves both views and tells them apart by identity: the done button opens
        // the add dialog and the title closes the screen.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mDone) {
                    showAddCustomUADialog();
                } else if (view == mTitle) {
                    finish();
                }
            }
        };

        mTitle.setOnClickListener(listener);
        mDone.setOnClickListener(listener);
    }

    private void initViews() {
        mRootView = findViewById(R.id.jt);
        mToolbar = findViewById(R.id.ns);
        mTitle = findViewById(android.support.v4.R.id.title);
        mDone = findViewById(R.id.dq);
        // The list is looked up inside the root view rather than the whole window.
        mRecyclerView = mRootView.findViewById(android.R.id.list);
    }

    private void refreshData() {
        mAdapter.setNewData(generateData());
    }

    /**
     * A result is set only while the remembered agent is still flagged selected, and it stays in
     * place until a later tap replaces it. A caller that used startActivityForResult reads "id",
     * "title" and "value".
     */
    private void setActivityResult() {
        if (mSelectedUserAgent != null && mSelectedUserAgent.getSelected()) {
            Intent data = new Intent();
            data.putExtra("id", mSelectedUserAgent.getId());
            data.putExtra("title", mSelectedUserAgent.getTitle());
            data.putExtra("value", mSelectedUserAgent.getValue());
            setResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * Same three-way choice as the theme screen: night resources, then the current theme if it is
     * non-null, not default and not user-added, otherwise day resources.
     */
    private void setNightMode(boolean nightMode) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.ck);
            mRootView.setBackgroundResource(R.color.b5);
        } else {
            ThemeInfo info= com.vs.browser.dataprovider.DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info != null && !info.isDefault() && !info.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cj);
                mRootView.setBackgroundResource(R.color.b3);
            }
        }
    }

    /**
     * autoDismiss is off, so a positive press with invalid input keeps the dialog open and marks
     * the first empty field (title is checked before value). Every other button closes it.
     */
    private void showAddCustomUADialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.eb, null);
        final EditText title = v.findViewById(R.id.ej);
        final EditText value = v.findViewById(R.id.el);

        try {
            // Focus and the soft keyboard are requested 500 ms later, once the dialog has been
            // shown; failures to post are ignored.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    title.requestFocus();
                    InputMethodManager imm = (InputMethodManager) title.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(title, 0);
                }
            }, 500L);
        } catch (Exception e) {

        }

        new MaterialDialog.Builder(this)
                .theme(mNightMode? Theme.DARK : Theme.LIGHT)
                .title(R.string.ac)
                .canceledOnTouchOutside(false)
                .customView(v, false)
                .negativeText(R.string.bd)
                .positiveText(R.string.bl)
                .autoDismiss(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            String titleText = title.getText().toString();
                            String valueText = value.getText().toString();

                            if (TextUtils.isEmpty(titleText)) {
                                title.setError(mContext.getString(R.string.dp));
                            } else if (TextUtils.isEmpty(valueText)) {
                                value.setError(mContext.getString(R.string.ia));
                            } else {
                                DataManager.getInstance().addUserAgent(titleText, valueText);
                                // Reloading from DataManager makes the new agent appear without
                                // inserting it into the adapter by hand.
                                refreshData();
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }

    /**
     * Does nothing for a null agent. Otherwise the form is prefilled from the agent, and a valid
     * save writes the new title, value and a current timestamp into the same object, stores it and
     * reloads the list.
     */
    private void showEditCustomUADialog(final UserAgent ua) {
        if (ua != null) {
            View v = LayoutInflater.from(this).inflate(R.layout.eb, null);
            final EditText title = v.findViewById(R.id.ej);
            final EditText value = v.findViewById(R.id.el);

            title.setText(ua.getTitle());
            value.setText(ua.getValue());

            try {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        title.requestFocus();
                        InputMethodManager imm = (InputMethodManager) title.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(title, 0);
                    }
                }, 500L);
            } catch (Exception e) {

            }

            new MaterialDialog.Builder(this)
                    .theme(mNightMode? Theme.DARK : Theme.LIGHT)
                    .title(R.string.ac)
                    .canceledOnTouchOutside(false)
                    .customView(v, false)
                    .negativeText(R.string.bd)
                    .positiveText(R.string.bl)
                    .autoDismiss(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                String titleStr = title.getText().toString();
                                String valueStr = value.getText().toString();

                                if (TextUtils.isEmpty(titleStr)) {
                                    title.setError(mContext.getString(R.string.dp));
                                } else if (TextUtils.isEmpty(valueStr)) {
                                    value.setError(mContext.getString(R.string.ia));
                                } else {
                                    ua.setTitle(titleStr);
                                    ua.setValue(valueStr);
                                    ua.setTime(System.currentTimeMillis());

                                    DataManager.getInstance().updateUserAgent(ua);
                                    refreshData();
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }).show();
        }
    }

    /**
     * A new popup is built for each long press. The row position captured here is checked again
     * against the list size when a menu item is chosen, since the list may have changed in the
     * meantime.
     */
    private void showLongClickMenu(View view, final int position) {
        mPopupMenu = new ListPopupMenu(this, view, R.menu.h);
        mPopupMenu.setShowIcon(false);
        mPopupMenu.setTheme(mNightMode? ListPopupMenu.Theme.DARK : ListPopupMenu.Theme.LIGHT);
        mPopupMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int menuPosition, long id) {
                if (id == R.id.gx) {
                    //delete
                    try {
                        List<UserAgent> datas = mAdapter.getData();
                        if (position < datas.size()) {
                            UserAgent ua = datas.get(position);
                            // The row is removed from the adapter first and then deleted from
                            // storage; the list is not reloaded afterwards.
                            mAdapter.remove(position);
                            DataManager.getInstance().deleteUserAgent(ua);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.gz) {
                    //edit
                    try {
                        List<UserAgent> datas = mAdapter.getData();
                        if (position < datas.size()) {
                            UserAgent ua = datas.get(position);
                            showEditCustomUADialog(ua);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The menu closes after any item, including ids that match neither branch.
                mPopupMenu.dismiss();
            }
        });
        mPopupMenu.show();
    }

    /**
     * Use this launcher when the caller needs the selection back; the plain-Context variant below
     * starts the screen without expecting a result.
     */
    public static void startActivity(Activity activity, boolean nightMode, int requestCode) {
        Intent intent = new Intent(activity, CustomUserAgentActivity.class);
        intent.putExtra("nightMode", nightMode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, CustomUserAgentActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.a9;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        initToolbar();
        initAdapter();

        // Read after initAdapter; the adapter does not use it, and setNightMode applies it right
        // after.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);
        setNightMode(mNightMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
