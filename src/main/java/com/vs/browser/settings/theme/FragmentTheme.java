/*
 * Shows the theme store's themes in a three-column grid and works in two modes. In normal mode,
 * tapping a tile saves that theme as current and redraws the marks. It then posts an EventMessage
 * with code 264, switches this fragment and the hosting ThemeActivity to the day look, and logs an
 * analytics event. In edit mode, deletable tiles show check boxes, and checked themes collect in
 * mDeleteDatas until the delete button removes them from the store and the grid. onActivityCreated
 * loads mThemes and the current name before building the adapter, because the adapter is given
 * mThemes and the bind code reads the name. The click handlers look up mThemes by adapter
 * position.
 */
package com.vs.browser.settings.theme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.common.analytics.Analytics;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that manage theme
 * 管理Fragment
 */

public class FragmentTheme extends Fragment implements View.OnClickListener {

    private View                        mRootView;


    private boolean mNightMode;

    /**
     * Themes checked for deletion. It is cleared whenever edit mode is entered or left, and its
     * size drives the delete button label.
     */
    protected ArrayList<ThemeInfo>  mDeleteDatas =  new ArrayList<>();
    /**
     * Read by bindItem on every bind, so a change must be followed by notifyDataSetChanged to
     * reach visible tiles.
     */
    private boolean mEditMode;

    private RecyclerView                mRecyclerView;
    private ThemeAdapter                mAdapter;
    private ArrayList<ThemeInfo>        mThemes;

    private View                        mBottombarLayout;
    private View                        mEditLayout;
    private View                        mNormalLayout;
    //两个按钮:
    private Button                      mLocalPhotos;
    private Button                      mEditButton;
    //两个按钮:
    private Button                      mDeleteButton;
    private Button                      mCancelButton;

    /**
     * Name of the applied theme. bindItem compares it with each theme's name to place the mark.
     */
    private String mCurrentThemeName;

    /**
     * imageView is the current-theme mark and checkBox is the delete selection box.
     */
    private static class ThemeViewHolder extends BaseViewHolder{

        View                    themeView;
        ImageView               imageView;
        AppCompatCheckBox       checkBox;

        ThemeViewHolder(View view) {
            super(view);
            themeView           = view;
            imageView           = view.findViewById(R.id.kv);
            checkBox            = view.findViewById(R.id.c3);
        }
    }

    private class ThemeAdapter extends BaseQuickAdapter<ThemeInfo, ThemeViewHolder>{

        ThemeAdapter(int resId) {
            super(resId);
        }

        /**
         * The default theme gets a fixed color and other themes get a sample drawable. In edit
         * mode the box appears only on deletable themes and is set from isSelected, so recycled
         * views show the right state. In normal mode only the tile whose name equals
         * mCurrentThemeName shows the mark.
         */
        protected void bindItem(ThemeViewHolder holder,
                                ThemeInfo theme) {
            try {
                if(theme.isDefault()) {
                    holder.themeView.setBackgroundResource(R.color.ea);
                }
                else {
                    holder.themeView.setBackground(theme.getThemeDrawableForSample(mContext));
                }
                if(mEditMode) {
                    holder.checkBox.setVisibility(theme.getDeleteAble() ? View.VISIBLE : View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.checkBox.setChecked(theme.isSelected());
                }
                else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    if(mCurrentThemeName.equals(theme.getName())) {
                        holder.imageView.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                }
                // Registering the box as a child-click view sends taps on the box itself to the
                // child listener, not the item listener.
                holder.addOnClickListener(R.id.c3);
            }
            catch (Exception e) {
            }
        }

        @Override
        protected void convert(ThemeViewHolder holder, ThemeInfo item) {
            bindItem(holder, item);
        }
    }

    private void initAdapter() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setHasFixedSize(true);

        mAdapter = new ThemeAdapter(R.layout.cn);
        mAdapter.setNewData(mThemes);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Positions outside mThemes are ignored.
                    if (position < 0 || position >= mThemes.size())
                        return;
                    final ThemeInfo info = mThemes.get(position);
                    if (mEditMode) {
                        if (info.getDeleteAble()) {
                            AppCompatCheckBox checkBox = (AppCompatCheckBox) adapter.getViewByPosition(position, R.id.c3);
                            // An item tap flips the box by hand. For example, an unchecked box
                            // becomes checked and the theme is added to mDeleteDatas, so the label
                            // shows a count of 1.
                            boolean checked = !checkBox.isChecked();
                            checkBox.setChecked(checked);
                            info.setSelected(checked);
                            if (checked) {
                                mDeleteDatas.add(info);
                            } else {
                                mDeleteDatas.remove(info);
                            }

                            setDeleteButtonText(mDeleteDatas.size());
                        }
                    } else {
                        String theme = info.getName();
                        // Tapping the already-applied theme, or one with no name, does nothing.
                        if (theme == null || theme.equals(mCurrentThemeName)) {
                            return;
                        }
                        DataManager.getInstance().getSettings().setTheme(theme);
                        mCurrentThemeName = theme;
                        mAdapter.notifyDataSetChanged();
                        EventBus.getInstance().post(new EventMessage(264));
                        // Picking a theme forces the day look both here and in ThemeActivity,
                        // because the new theme's colors only apply outside night mode.
                        setNightMode(false);
                        ThemeActivity activity = (ThemeActivity) getActivity();
                        if (activity != null) {
                            activity.setNightMode(false, true);
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("theme", theme);
                        Analytics.logEvent("settings", params);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if (position < 0 || position >= mThemes.size())
                        return;
                    final ThemeInfo info = mThemes.get(position);
                    // Taps on themes that cannot be deleted are ignored.
                    if (info.getDeleteAble()) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox)adapter.getViewByPosition(position,R.id.c3);
                        // A CompoundButton toggles itself before its click listeners run, so the
                        // new state is read here rather than flipped as in the item handler.
                        boolean checked = checkBox.isChecked();
                        info.setSelected(checked);
                        if(checked) {
                            mDeleteDatas.add(info);
                        }
                        else {
                            mDeleteDatas.remove(info);
                        }
                        setDeleteButtonText(mDeleteDatas.size());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void initAdapterData() {
        mThemes = DataManager.getInstance().getThemeStore().getThemes();
        mCurrentThemeName = DataManager.getInstance().getSettings().getTheme();
    }

    private void initEvents() {
        mCancelButton.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mLocalPhotos.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
    }

    /**
     * The bottom bar holds an edit group (delete, cancel) and a normal group (local photos, edit).
     * enableEditMode shows one group and hides the other.
     */
    private void initViews() {
        mRecyclerView = mRootView.findViewById(android.R.id.list);
        mBottombarLayout        = mRootView.findViewById(R.id.b6);
        mEditLayout     = mBottombarLayout.findViewById(R.id.au);
        mDeleteButton           = mEditLayout.findViewById(R.id.df);
        mCancelButton           = mEditLayout.findViewById(R.id.be);
        mNormalLayout   = mBottombarLayout.findViewById(R.id.b3);
        mLocalPhotos                = mNormalLayout.findViewById(R.id.gu);
        mEditButton                 = mNormalLayout.findViewById(R.id.e2);
    }


    /**
     * The "night" key must match the key onCreate reads.
     */
    public static FragmentTheme newInstance(boolean nightMode) {
        Bundle args = new Bundle();
        args.putBoolean("night",nightMode);
        FragmentTheme fragment = new FragmentTheme();
        fragment.setArguments(args);
        return fragment;
    }

    private void setDeleteButtonText(int deleteCount) {
        // Formats the R.string.an pattern with the count, for example 2 selected gives a count of
        // 2. The button is disabled at 0.
        String s = String.format(getResources().getString(R.string.an),deleteCount);
        mDeleteButton.setText(s);
        mDeleteButton.setEnabled(deleteCount > 0);
    }

    /**
     * Uses the same fallback as the whitelist screen: a null, default or user-added theme gets
     * fixed resources, and any other theme supplies its bottom bar color and background drawable.
     */
    private void setNightMode(boolean nightMode) {
        if(nightMode) {
            mRootView.setBackgroundResource(R.color.b5);
            mBottombarLayout.setBackgroundResource(R.drawable.b0);
        }
        else {
            ThemeInfo info = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info == null || info.isDefault() || info.getUserAdd()) {
                mRootView.setBackgroundResource(R.color.ee);
                mBottombarLayout.setBackgroundResource(R.drawable.az);
            } else {
                mBottombarLayout.setBackgroundColor(info.getBottomBarColor());
                mRootView.setBackground(info.getThemeDrawable(getContext()));
            }
        }
    }

    public void addThemeInfo(ThemeInfo info) {
        mAdapter.addData(info);
    }

    /**
     * Entering edit mode swaps the bottom bar groups, redraws the tiles with boxes, resets the
     * selection and label, and disables the activity's page adapter. Leaving it reverses this.
     */
    public void enableEditMode(boolean enable) {
        if(enable) {
            mEditLayout.setVisibility(View.VISIBLE);
            mNormalLayout.setVisibility(View.GONE);
            mEditMode = true;
            mAdapter.notifyDataSetChanged();
            mDeleteDatas.clear();
            setDeleteButtonText(0);
            ThemeActivity activity = (ThemeActivity)getActivity();
            if(activity != null) {
                activity.setPageAdapterEnable(false);
            }
        }
        else {
            mEditLayout.setVisibility(View.GONE);
            mNormalLayout.setVisibility(View.VISIBLE);
            mEditMode = false;
            mAdapter.notifyDataSetChanged();
            mDeleteDatas.clear();
            setDeleteButtonText(0);
            //深度重置取消其他所有的选定状态
            for(ThemeInfo i : mAdapter.getData()){
                i.setSelected(false);
            }
            ThemeActivity activity = (ThemeActivity)getActivity();
            if(activity != null) {
                activity.setPageAdapterEnable(true);
            }
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        initAdapterData();
        initAdapter();
        setNightMode(mNightMode);
    }

    @Override
    public void onClick(View v) {
        if(v == mEditButton) {
            enableEditMode(true);
        }
        else if(v == mDeleteButton) {
            try {
                // Themes are deleted from the store first, then removed from the adapter data one
                // by one. enableEditMode(false) comes last because it clears mDeleteDatas. If the
                // store call throws, the grid and edit mode stay as they were.
                List<ThemeInfo> data = mAdapter.getData();
                DataManager.getInstance().getThemeStore().deleteThemes(mDeleteDatas);
                for(ThemeInfo i : mDeleteDatas) {
                    data.remove(i);
                }
                mAdapter.notifyDataSetChanged();
                enableEditMode(false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(v == mCancelButton) {
            enableEditMode(false);
        }
        else if(v == mLocalPhotos) {
            // Starts an image pick through the helper using the host activity; the chosen image is
            // not handled in this class.
            ThemeImageHelper.pickImage(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mNightMode = getArguments().getBoolean("night", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. On later calls it is detached from its old
        // parent, because an Android view with a parent cannot be added to another.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.c2, container, false);
        }
        else {
            ViewGroup parent = (ViewGroup)mRootView.getParent();
            if(parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
