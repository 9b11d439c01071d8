/*
 * Holds one theme's colours and background source as strings and turns them into Android colour
 * ints and drawables on demand. ThemeInfoDao reads and writes the twelve persistent fields;
 * selected and the cached m-prefixed values are not stored. The colour getters parse once and
 * cache the result, using 0 as the "not yet parsed" marker, so a colour that parses to 0 or fails
 * to parse is retried on every call. The drawable getters prefer a top-to-bottom gradient when
 * both middle colours are set and otherwise load middleRes as a named image or a URI.
 */
package com.vs.browser.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.vs.common.util.BitmapUtils;

@Keep
public class ThemeInfo {

    private Long id;
    private String name;
    private String topColor;
    private String bottomColor;
    private String middleStartColor;
    private String middleEndColor;
    // either a built-in image name starting with "theme" or a URI string
    private String middleRes;
    private String textColor;
    private boolean userAdd;
    private boolean deleteAble;
    private String reserved;
    private String reserved2;
    /**
     * Runtime-only flag: the DAO never binds or reads it, so a reloaded theme starts with false.
     */
    private boolean selected;
    /**
     * Argument order matches the column order that ThemeInfoDao.readEntity reads, offsets 0 to 11.
     */
    public ThemeInfo(Long id, String name, String topColor, String bottomColor,
                     String middleStartColor, String middleEndColor, String middleRes, String textColor,
                     boolean userAdd, boolean deleteAble, String reserved, String reserved2) {
        this.id = id;
        this.name = name;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.middleStartColor = middleStartColor;
        this.middleEndColor = middleEndColor;
        this.middleRes = middleRes;
        this.textColor = textColor;
        this.userAdd = userAdd;
        this.deleteAble = deleteAble;
        this.reserved = reserved;
        this.reserved2 = reserved2;
    }

    public ThemeInfo() {
    }

    public String getBottomColor() {
        return this.bottomColor;
    }

    /**
     * Parses bottomColor once into mBottomBarColor; a null or malformed string leaves it 0, which
     * the caller receives. Example: "#FF0000" gives 0xFFFF0000. Changing bottomColor after a
     * successful parse does not change the result, because the cached value is returned.
     */
    public int getBottomBarColor() {
        if (mBottomBarColor == 0) {
            try {
                mBottomBarColor = Color.parseColor(bottomColor);
            } catch (Exception e) {
            }
        }
        return mBottomBarColor;
    }

    private int mTextColor = 0;
    /**
     * Unlike the bar colours, skips parsing when textColor is empty and logs malformed values;
     * both cases return 0.
     */
    public int getDefaultTextColor() {
        try {
            if (mTextColor == 0) {
                if (!TextUtils.isEmpty(textColor)) {
                    mTextColor = Color.parseColor(textColor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mTextColor;
    }

    public boolean getDeleteAble() {
        return this.deleteAble;
    }

    public Long getId() {
        return this.id;
    }

    public String getMiddleEndColor() {
        return this.middleEndColor;
    }

    public String getMiddleRes() {
        return this.middleRes;
    }

    public String getMiddleStartColor() {
        return this.middleStartColor;
    }

    public String getName() {
        return this.name;
    }

    public String getReserved() {
        return this.reserved;
    }

    public String getReserved2() {
        return this.reserved2;
    }

    /**
     * Shared by getStatusBarColor and getToolbarColor, so both return the same value parsed from
     * topColor.
     */
    private int mToolBarColor = 0;
    private int mBottomBarColor = 0;
    private int mStatusBarColor = 0;

    public int getStatusBarColor() {
        if (mToolBarColor == 0) {
            try {
                mToolBarColor = Color.parseColor(topColor);
            } catch (Exception e) {
            }
        }
        return mToolBarColor;
    }

    public String getTextColor() {
        return this.textColor;
    }

    /**
     * Holds the last drawable built by either drawable getter; when a load fails, the previous
     * value is returned.
     */
    private Drawable mContentDrawable;

    /**
     * The gradient branch wins whenever both middle colours are non-empty, even if middleRes is
     * also set; if either colour fails to parse, no gradient is built and middleRes is not tried.
     * A middleRes beginning with "theme" is loaded as a named image, anything else as a URI. A new
     * drawable is built on every call.
     */
    public Drawable getThemeDrawable(Context context){
        if (!TextUtils.isEmpty(middleStartColor) && !TextUtils.isEmpty(middleEndColor)) {
            try {
                int startColor = Color.parseColor(middleStartColor);
                int endColor = Color.parseColor(middleEndColor);
                mContentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { startColor, endColor });
            } catch (Exception e) {
            }
        } else {
            if (!TextUtils.isEmpty(middleRes)) {
                if (middleRes.startsWith("theme")) {
                    mContentDrawable = BitmapUtils.getDrawableByName(context, middleRes);
                } else {
                    try {
                        mContentDrawable = BitmapUtils.getDrawableFromUri(context, Uri.parse(middleRes));
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return mContentDrawable;
    }

    /**
     * Makes the same choice as getThemeDrawable, but images are decoded in RGB_565 at a quarter of
     * the width and height. Example: a 1080 by 1920 image becomes 270 by 480 at two bytes per
     * pixel, about 1/32 of the full ARGB_8888 memory.
     */
    public Drawable getThemeDrawableForSample(Context context){
        if (!TextUtils.isEmpty(middleStartColor) && !TextUtils.isEmpty(middleEndColor)) {
            try {
                int startColor = Color.parseColor(middleStartColor);
                int endColor = Color.parseColor(middleEndColor);
                mContentDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { startColor, endColor });
            } catch (Exception e) {
            }
        } else {
            if (!TextUtils.isEmpty(middleRes)) {
                if (middleRes.startsWith("theme")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inSampleSize = 4;
                    mContentDrawable = BitmapUtils.getSampledDrawableByName(context, middleRes, options);
                } else {
                    try {
                        Uri uri = Uri.parse(middleRes);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inSampleSize = 4;
                        mContentDrawable = BitmapUtils.getSampledDrawableFromUri(context, uri, options);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return mContentDrawable;
    }

    public int getToolbarColor(){
        if (mToolBarColor == 0) {
            try {
                mToolBarColor = Color.parseColor(topColor);
            } catch (Exception e){
            }
        }
        return mToolBarColor;
    }

    public String getTopColor() {
        return this.topColor;
    }

    public boolean getUserAdd() {
        return this.userAdd;
    }

    /**
     * A theme counts as the default only when its name is exactly "default".
     */
    public boolean isDefault() {
        return "default".equals(name);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setBottomColor(String bottomColor) {
        this.bottomColor = bottomColor;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMiddleEndColor(String middleEndColor) {
        this.middleEndColor = middleEndColor;
    }

    public void setMiddleRes(String middleRes) {
        this.middleRes = middleRes;
    }

    public void setMiddleStartColor(String middleStartColor) {
        this.middleStartColor = middleStartColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTopColor(String topColor) {
        this.topColor = topColor;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }
}
