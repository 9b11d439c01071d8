/*
 * Keeps the list of available themes in memory, loaded once from the database in the constructor.
 * If the database holds none, the list is parsed from the JSON asset "theme/theme.dat" and
 * inserted into the database. The current theme is chosen by the name in UiSettings. Saves and
 * deletes go through the database manager.
 */
package com.vs.browser.dataprovider.theme;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vs.common.util.BitmapUtils;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeStoreImpl implements ThemeStore {

    private ArrayList<ThemeInfo> themes;
    private Context context;

    public ThemeStoreImpl(Context context,com.vs.browser.database.DataManager databaseManager) {
        this.context = context;
        try {
            // Any exception while reading, parsing or inserting is only printed, which can leave
            // themes null; findThemeByName handles that case.
            themes = (ArrayList<ThemeInfo>) databaseManager.getThemes();
            if (themes == null || themes.isEmpty()) {

                    themes = (ArrayList<ThemeInfo>) JSON.parseArray(readThemeAsset(), ThemeInfo.class);
                    databaseManager.insertThemes(themes);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readThemeAsset() {
        return BitmapUtils.readAssetText(context, "theme/theme.dat");
    }

    @Override
    public ThemeInfo getCurrentTheme() {
        // Goes through the DataManager singleton, so this works only after DataManager.init has
        // finished.
        String name = DataManager.getInstance().getSettings().getTheme();
        ThemeInfo themeInfo = findThemeByName(name);

        // An unknown name gets a new ThemeInfo named "default" that is not added to the list or
        // the database.
        if (themeInfo == null) {
            themeInfo = new ThemeInfo();
            themeInfo.setName("default");
        }

        return themeInfo;
    }

    public ThemeInfo findThemeByName(String name) {

        // An empty name or missing list gives null, which getCurrentTheme turns into the default
        // theme.
        if (TextUtils.isEmpty(name) || themes == null)
            return null;

        for (ThemeInfo info : themes) {
            if (name.equals(info.getName()))
                return info;
        }
        return null;
    }

    @Override
    public void saveTheme(ThemeInfo theme) {
        // Writes to the database only; the in-memory list returned by getThemes is not updated.
        DataManager.getInstance().getDatabaseManager().saveTheme(theme);
    }

    @Override
    public void deleteThemes(List<ThemeInfo> list) {
        DataManager.getInstance().getDatabaseManager().deleteThemes(list);
    }

    @Override
    public ArrayList<ThemeInfo> getThemes() {
        return themes;
    }
}
