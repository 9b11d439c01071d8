/*
 * Declares how the browser reads the active theme and lists, saves and deletes stored themes.
 */
package com.vs.browser.dataprovider.theme;

import com.vs.browser.database.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public interface ThemeStore {
    ThemeInfo getCurrentTheme();
    void saveTheme(ThemeInfo theme);
    void deleteThemes(List<ThemeInfo> list);
    ArrayList<ThemeInfo> getThemes();

}
