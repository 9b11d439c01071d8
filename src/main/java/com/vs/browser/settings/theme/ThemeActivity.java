/*
 * Settings screen with two tabs: a theme list (FragmentTheme) and a web background page
 * (FragmentWebBackground), both created with the night-mode flag that arrives in the launching
 * intent. Image results come back through onActivityResult, where a picked image is sent on to
 * cropping and a cropped or selected image becomes a user-added ThemeInfo handed to the theme
 * fragment. setNightMode colors the status bar, toolbar, root, tab strip and pager from night
 * resources, from the current theme, or from day resources, and can pass the mode on to the web
 * background fragment. Selecting a page turns swipe-back on for the first tab and off for the
 * second.
 */
package com.vs.browser.settings.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vs.base.util.FileUtils;
import com.vs.base.util.StatusBarHelper;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.commonview.base.BaseSwipeBackActivity;
import com.vs.commonview.viewpager.NoScrollViewPager;

import java.util.List;

public class ThemeActivity extends BaseSwipeBackActivity {
    private View mRootView;
    private View mToolbar;
    private TextView mTitle;

    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private PageAdapter mPageAdapter;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Filled from the "nightMode" intent extra in onCreate (false when absent) before the adapter
     * is built, so both fragments and the first color pass see it.
     */
    private boolean mNightMode;

    /**
     * Fixed two-page adapter: position 0 is the theme fragment and every other position the web
     * background fragment; the stored context is the application context and is used only for tab
     * titles.
     */
    private static class PageAdapter extends FragmentPagerAdapter {
        private boolean mNightMode;
        private Context mContext;

        private PageAdapter(Context context, FragmentManager fm, boolean nightMode) {
            super(fm);
            this.mContext = context;
            this.mNightMode = nightMode;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for the position is already
            // held by the FragmentManager, so the night flag is fixed into each fragment when it
            // is first created.
            return position == 0? FragmentTheme.newInstance(mNightMode) : FragmentWebBackground.newInstance(mNightMode);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0? mContext.getString(R.string.ez) : mContext.getString(R.string.i2);
        }
    }

    /**
     * Scans the fragments currently attached to the support FragmentManager and returns the first
     * FragmentTheme, or null when none is attached yet or the lookup throws, so every caller must
     * null-check the result.
     */
    private FragmentTheme getThemeFragment() {
        try {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment f : list) {
                    if (f instanceof FragmentTheme) {
                        return (FragmentTheme) f;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same lookup as getThemeFragment but for the web background page; it returns null until the
     * pager has created that fragment.
     */
    private FragmentWebBackground getWebBackgroundFragment() {
        try {
            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list != null) {
                for (Fragment f : list) {
                    if (f instanceof FragmentWebBackground) {
                        return (FragmentWebBackground) f;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void initEvents() {

    }

    /**
     * Needs initViews to have run first, since it uses mViewPager and mTabLayout;
     * setupWithViewPager builds one tab per page from getPageTitle.
     */
    private void initPageAdapter() {
        mPageAdapter = new PageAdapter(getApplicationContext(), getSupportFragmentManager(), mNightMode);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int selected) {
                // Swipe-back is enabled on the first page and disabled on any other page, which
                // here is only the web background page.
                if (selected == 0) {
                    setSwipeBackEnable(true);
                } else {
                    setSwipeBackEnable(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    private void initToolbar() {
        // The toolbar title shows the same string as the first tab and works as a back button by
        // finishing the activity.
        mTitle.setText(R.string.ez);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        mRootView = findViewById(R.id.jt);
        mToolbar = findViewById(R.id.ns);
        mTitle = findViewById(android.support.v4.R.id.title);
        mTabLayout = findViewById(R.id.nc);
        mViewPager = findViewById(R.id.p5);
    }

    /**
     * The "nightMode" extra set here is the one onCreate reads.
     */
    public static void startActivity(Context context, boolean nightMode) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ao;
    }

    /**
     * Results that are not RESULT_OK are ignored. A REQUEST_PICK_IMAGE result starts the cropper,
     * whose own result comes back later under CropImage's request code and is handled in the
     * second block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ThemeImageHelper.REQUEST_PICK_IMAGE) {
                ThemeImageHelper.cropImage(this, data.getData());
            } else if (requestCode == ThemeImageHelper.REQUEST_SELECT_IMAGE) {
                Uri uri = data.getData();
                // saveUriToFile returns null on failure, so an empty or null path adds nothing.
                String path = ThemeImageHelper.saveUriToFile(mContext, uri);
                if (!TextUtils.isEmpty(path)) {
                    // The id string is the decimal hashCode of the saved path, e.g. a path hashing
                    // to -12345 gives "-12345", and the path is passed as the seventh argument.
                    ThemeInfo info = new ThemeInfo(null, "" + path.hashCode(), "",
                            "", "","", path,"",
                            true, true,
                            "", "");
                    FragmentTheme frag = getThemeFragment();
                    if (frag != null) {
                        frag.addThemeInfo(info);
                    }
                }
            }

            // Handles the cropper's result: the cropped file must exist on disk before a theme is
            // made from it, and any exception on the way is logged and swallowed.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();
                    boolean exists = FileUtils.exists(resultUri.getPath());
                    if (exists) {
                        // Here the id comes from the URI's hashCode and the full URI string (not
                        // just its path) is stored; the theme is shown in the fragment and also
                        // saved through the theme store.
                        ThemeInfo info = new ThemeInfo(null, "" + resultUri.hashCode(), "",
                                "", "","", resultUri.toString(),"",
                                true, true,
                                "", "");
                        FragmentTheme frag = getThemeFragment();
                        if (frag != null) {
                            frag.addThemeInfo(info);
                        }
                        DataManager.getInstance().getThemeStore().saveTheme(info);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, a back press while the theme fragment is in edit mode only leaves
        // edit mode and is consumed; in every other case the normal back handling runs.
        if (mViewPager.getCurrentItem() == 0) {
            FragmentTheme frag = getThemeFragment();
            if (frag != null && frag.isEditMode()) {
                frag.enableEditMode(false);
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initPageAdapter because the adapter captures the flag when it is
        // constructed.
        mNightMode = getIntent().getBooleanExtra("nightMode", false);

        initViews();
        initToolbar();
        initEvents();
        initPageAdapter();

        // setWebBg is false here because the web background fragment already gets the flag through
        // newInstance when the pager creates it.
        setNightMode(mNightMode, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    /**
     * In night mode, night resources are used. Otherwise the current theme supplies the colors
     * only when it is non-null, not default and not user-added; any other case falls back to day
     * resources. With setWebBg true, the mode is also forwarded to the web background fragment if
     * it is attached.
     */
    public void setNightMode(boolean nightMode, boolean setWebBg) {
        if (nightMode) {
            StatusBarHelper.setStatusBarNightMode(this, true);
            mToolbar.setBackgroundResource(R.drawable.ck);
            mRootView.setBackgroundResource(R.color.b5);
            mTabLayout.setBackgroundResource(R.color.ab);
            mViewPager.setBackgroundResource(R.color.b5);
        } else {
            ThemeInfo info= DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (info != null && !info.isDefault() && !info.getUserAdd()) {
                StatusBarHelper.setStatusBarColor(this, false, info.getStatusBarColor());
                mToolbar.setBackgroundColor(info.getToolbarColor());
                mRootView.setBackground(info.getThemeDrawable(mContext));
                mTabLayout.setBackgroundColor(info.getToolbarColor());
                mViewPager.setBackground(info.getThemeDrawable(mContext));
            } else {
                StatusBarHelper.setStatusBarNightMode(this, false);
                mToolbar.setBackgroundResource(R.drawable.cj);
                mRootView.setBackgroundResource(R.color.ee);
                mTabLayout.setBackgroundResource(R.color.ea);
                mViewPager.setBackgroundResource(R.color.b3);
            }
        }
        if (setWebBg) {
            try {
                FragmentWebBackground f = getWebBackgroundFragment();
                if (f != null) {
                    f.setNightMode(nightMode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Locks or unlocks paging and the tab strip together. TabLayout's first child is cast to a
     * LinearLayout holding the tab views, and each tab is enabled or disabled so taps on it follow
     * the flag; a failed cast is logged.
     */
    public void setPageAdapterEnable(boolean enabled) {
        mViewPager.setCanScroll(enabled);
        mTabLayout.setEnabled(enabled);
        try {
            LinearLayout layout = (LinearLayout)mTabLayout.getChildAt(0);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View  v = layout.getChildAt(i);
                if (v != null) {
                    v.setEnabled(enabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
