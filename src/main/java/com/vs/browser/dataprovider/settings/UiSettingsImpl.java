/*
 * Stores the UI settings in the private "uisettings" SharedPreferences. Each setter writes one key
 * and applies it asynchronously, and each getter supplies its own default when the key is missing.
 * On construction, the stored version code is compared with the app's current one to classify the
 * launch.
 */
package com.vs.browser.dataprovider.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vs.base.log.Logger;
import com.vs.base.util.RegionUtils;

import java.util.Locale;
import java.util.StringTokenizer;

public class UiSettingsImpl implements UiSettings {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * A single editor is reused by every setter; each put is followed by apply, so no change waits
     * on a separate commit.
     */
    private final SharedPreferences.Editor editor;

    /**
     * Always overwritten by initLaunchMode in the constructor.
     */
    private int launchMode = 0x03;//1 首次启动，2 更新安装后启动，3 普通启动


    public UiSettingsImpl(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("uisettings", Context.MODE_PRIVATE);
        editor = preferences.edit();

        initLaunchMode();

        Logger.log("lunchmode = %d",launchMode);
    }

    /**
     * Worked example: with stored code 5 and current code 6, the mode becomes 2 and 6 is stored.
     * With 6 stored and 6 current, the mode is 3. A current code of 4 below a stored 6 also gives
     * 3 and leaves 6 stored.
     */
    private void initLaunchMode() {
        int oldCode = preferences.getInt("last_version_code", -1);
        // -1 is the default getInt returns when the key was never written.
        if (oldCode == -1) { //First launch
            launchMode = 1;
            editor.putInt("last_version_code", RegionUtils.getVersionCode(context)).apply();
        } else {
            int newCode = RegionUtils.getVersionCode(context);
            if (newCode > oldCode) { // Upgrade
                launchMode = 2;
                editor.putInt("last_version_code", newCode).apply();
            } else {
                launchMode = 3;
            }
        }
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        editor.putInt("layout_mode", layoutMode).apply();
    }

    @Override
    public void setSearchEngineName(String searchEngine) {
        editor.putString("search", searchEngine).apply();
    }

    @Override
    public void setClearHistoryOnExit(boolean clearHistoryOnExit) {
        editor.putBoolean("clear_history_exit", clearHistoryOnExit).apply();
    }

    @Override
    public void setClearDataSelection(Integer[] clearDataSelects) {

        // A null or empty array leaves the previous value in place, so the getter keeps returning
        // the old selection or the default.
        if (clearDataSelects == null || clearDataSelects.length <= 0)
            return;

        // For {0,2}, this produces "0,2," with a trailing comma; StringTokenizer skips the empty
        // token after it when reading back.
        StringBuilder sb = new StringBuilder();
        for (Integer item : clearDataSelects) {
            sb.append(item).append(',');
        }

        editor.putString("clear_data_selects", sb.toString()).apply();

    }

    @Override
    public boolean isFirstLaunch() {
        return launchMode == 1;
    }

    @Override
    public void setRotation(int rotation) {
        editor.putInt("rotation", rotation).apply();
    }

    @Override
    public void setTranslateLanguage(String language) {
        editor.putString("trans_language", language).apply();
    }

    @Override
    public void setRestoreTabOnStart(boolean restoreTabOnStart) {
        editor.putBoolean("restore_tab_on_start", restoreTabOnStart).apply();
    }

    @Override
    public boolean isClearHistoryOnExit() {
        return preferences.getBoolean("clear_history_exit", false);
    }

    @Override
    public void setTheme(String theme) {
        editor.putString("theme",theme).apply();
    }

    @Override
    public void setNightMode(boolean nightMode) {
        editor.putBoolean("night_mode", nightMode).apply();
    }

    @Override
    public boolean isRestoreTabOnStart() {
        return preferences.getBoolean("restore_tab_on_start", false);
    }

    @Override
    public void setAutoHideToolbar(boolean set) {
        editor.putBoolean("auto_hide_toolbar", set).apply();
    }

    @Override
    public boolean isNightMode() {
        return preferences.getBoolean("night_mode", false);
    }

    @Override
    public void setSlideBack(boolean set) {
        editor.putBoolean("slide_back", set).apply();
    }

    @Override
    public boolean isDefaultLayout() {
        // A missing value counts as 1, so a fresh install uses the default layout.
        return preferences.getInt("layout_mode", 1) == 1;
    }

    @Override
    public String getSearchEngineName() {
        // 新安装
        String def  = "Google";
        // The default is chosen from the locale on every call, so it changes with the device
        // language until a name is stored.
        if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            def  = "Baidu";
        }

        // YouTube and Amazon fall back to Google
        String searchEngine = preferences.getString("search", def);
        // A stored "YouTube" or "Amazon" is never returned; either one reads back as "Google".
        if ("YouTube".equals(searchEngine) || "Amazon".equals(searchEngine))
            return "Google";

        return searchEngine;
    }

    @Override
    public void setMostVisitEnabled(boolean set) {
        editor.putBoolean("card_most_visit", set).apply();
    }

    @Override
    public void setFullScreen(boolean set) {
        editor.putBoolean("fullscreen", set).apply();
    }

    @Override
    public boolean isAutoHideToolbar() {
        return preferences.getBoolean("auto_hide_toolbar", true);
    }

    @Override
    public boolean isSlideBack() {
        return preferences.getBoolean("slide_back", true);
    }

    @Override
    public int getRotation() {
        int rotation = preferences.getInt("rotation", 0);
        // Values outside 0 to 2, for example 3 or -1, read back as 0.
        if (rotation < 0 || rotation > 2)
            rotation = 0;
        return rotation;
    }

    @Override
    public boolean isMostVisitEnabled() {
        return preferences.getBoolean("card_most_visit", true);
    }

    @Override
    public String getTranslateLanguage() {
        return preferences.getString("trans_language", "en");
    }

    @Override
    public String getTheme() {
        return preferences.getString("theme", "default");
    }

    @Override
    public boolean isFullScreen() {
        return preferences.getBoolean("fullscreen", false);
    }

    @Override
    public Integer[] getClearDataSelection() {
        // If parsing fails, for example on a non-numeric token, the NumberFormatException is
        // caught and the default is used. A value such as "," yields zero tokens and falls through
        // to the default as well.
        String str = preferences.getString("clear_data_selects", "");

        if (!TextUtils.isEmpty(str)) {

            try {
                StringTokenizer tokenizer = new StringTokenizer(str, ",");
                int count = tokenizer.countTokens();
                if (count > 0) {
                    Integer[] temp = new Integer[count];
                    for (int i = 0; i < count; i++) {
                        temp[i] = Integer.parseInt(tokenizer.nextToken());
                    }

                    return temp;
                }
            } catch (Exception e) {
            }
        }
        // The default selection, used when nothing valid is stored.
        return new Integer[]{0,1};
    }

    @Override
    public void clearAll() {
        // This also removes last_version_code, so the next construction of this class treats the
        // launch as a first launch.
        editor.clear().apply();
    }

    @Override
    public boolean isAskBeforeDownload() {
        // No setter in this class writes this key, so it reads true unless something else has
        // written it.
        return preferences.getBoolean("ask_before_download", true);
    }

}
