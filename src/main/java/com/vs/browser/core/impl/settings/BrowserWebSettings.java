/*
 * Persists browser preferences in the private "webconfig" SharedPreferences file and pushes them
 * to every page that registers its IKWebSettings. registerPage applies the full current
 * configuration to a new page and keeps it in a list. Most setters then write the preference and
 * replay the change to each kept page, while page color and night mode go to registered
 * WebSettingsListeners instead. unregisterPage drops a page and its listener by identity. A static
 * default user agent, read from the first page or from a throwaway WebView, is shared by all
 * instances and backs the user agent mode table.
 */
package com.vs.browser.core.impl.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vs.base.util.RegionUtils;
import com.vs.common.util.UrlUtils;
import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.db.UserAgent;

import java.util.Iterator;
import java.util.LinkedList;

public class BrowserWebSettings implements IWebSettings {
    /**
     * Shared instance; getInstance replaces it whenever it sees a different Context object.
     */
    private static BrowserWebSettings instance = null;

    /**
     * Default user agent, static so it outlives replacement of the instance. It is filled by the
     * first applySettings call or by getUserAgent, whichever runs first, and it is clamped only on
     * the applySettings path.
     */
    private static String cachedUserAgent = null;

    private final Context context;
    private final Resources resources;
    private final SharedPreferences preferences;
    /**
     * One editor is reused for every write, and each setter calls apply, so SharedPreferences
     * queues the disk write asynchronously while the in-memory value changes at once.
     */
    private final SharedPreferences.Editor editor;

    private final String appCachePath;
    private final String databasePath;
    private final String geolocationPath;

    /**
     * Page settings kept so that setters can push changes to live pages; register and unregister
     * lock on this list.
     */
    private final LinkedList<IKWebSettings> attachedSettings;
    private final LinkedList<WebSettingsListener> listeners;

    private BrowserWebSettings(Context context) {
        this.context = context;
        resources = context.getResources();
        preferences = context.getSharedPreferences(
                "webconfig", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // getDir creates each directory if it is missing. The paths are fixed at construction and
        // handed to every page in applySettings.
        appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
        geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        attachedSettings = new LinkedList<IKWebSettings>();
        listeners = new LinkedList<WebSettingsListener>();
    }

    /**
     * Mobile-net mode blocks images while the active network is mobile data.
     */
    private boolean shouldBlockImages() {
        BlockImageMode mode = getBlockImageMode();
        boolean block = false;
        // Default mode falls through with block still false.
        if (mode != BlockImageMode.Default) {
            if (mode == BlockImageMode.BlockImage) {
                block = true;
            } else if (mode == BlockImageMode.BlockImageMobileNet) {
                // getActiveNetworkInfo is null when there is no connection, which leaves images
                // unblocked.
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                block = network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return block;
    }

    /**
     * The singleton pattern, not thread-safe.
     *
     * @param context The context used on first creation; another context makes a new instance.
     */
    public static BrowserWebSettings getInstance(Context context) {
        // The check is by identity: passing a different Context builds a fresh instance with empty
        // page and listener lists. Pages registered with the old instance then no longer receive
        // changes made through the new one.
        if (instance == null || instance.context != context) {
            instance = new BrowserWebSettings(context);
        }
        return instance;
    }

    /**
     * Pushes the whole current configuration onto one page; registerPage calls it under the
     * attachedSettings lock before storing the page.
     */
    private void applySettings(IKWebSettings settings) {
        // Cache the user agent of the first attached settings
        if (null == cachedUserAgent) {
            cachedUserAgent = settings.getUserAgentString();
            // The clamp only touches this first cached copy; if getUserAgent filled the cache
            // earlier, the value stays unclamped.
            if (RegionUtils.isChinaRegion(context)) {
                cachedUserAgent = clampChromeVersion(cachedUserAgent);
            }
        }
        settings.setJavaScriptEnabled(isJavaScriptEnabled());
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The stored mode is an index resolved through ua_value_array; see getUserAgentValue.
        settings.setUserAgentString(getUserAgentValue(getUserAgentMode()));
        settings.setLayoutAlgorithm(IKWebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(opensLinksInNewTab());
        settings.setDefaultTextEncodingName("GBK");
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        settings.setSupportZoom(true);
        // The stored font size is an index that is converted to a text zoom value; for example,
        // the default index 2 selects the third entry of font_size_value_array.
        settings.setTextZoom(getFontSizeValue(getFontSize()));
        settings.setAcceptCookies(isAcceptCookies());
        settings.setBlockNetworkImage(shouldBlockImages());

        // Either the page's own incognito flag or the global incognito preference turns form and
        // password saving off, whatever those two preferences say.
        if (settings.isIncognito() || isIncognitoMode()) {
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
        } else {
            settings.setSaveFormData(isSaveFormData());
            settings.setSavePassword(isRememberPasswords());
        }

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCachePath(appCachePath);
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(geolocationPath);
        settings.setGeolocationEnabled(true);
    }

    /**
     * Replaces a Chrome major version above 57 in the user agent with 57.0.2987.132.
     */
    private static String clampChromeVersion(String userAgent) {
        // Any parse failure, such as a non-numeric major version, is swallowed and the agent is
        // returned unchanged.
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (!TextUtils.isEmpty(userAgent) && userAgent.contains("Chrome")) {
                    // Adding 7 skips "Chrome" plus the character after it, so
                    // "Chrome/63.0.3239.111 Mobile" yields "63.0.3239.111 Mobile". The version is
                    // then "63.0.3239.111" and the major version is 63, which is above 57 and
                    // triggers the rewrite.
                    String chrome = userAgent.substring(userAgent.indexOf("Chrome") + 7);
                    int spaceIndex = chrome.indexOf(" ");
                    // A version at the very end of the string, with no trailing space, is left
                    // alone; the replacement pattern also requires that space.
                    if (spaceIndex > 0) {
                        String version = chrome.substring(0, spaceIndex);
                        int majorVersion = 0;
                        String[] chunks = version.split("\\.");
                        if (chunks.length > 0) {
                            majorVersion = Integer.parseInt(chunks[0]);
                            if (majorVersion > 57) {
                                // replaceAll rewrites every "Chrome/<version> " token in the
                                // string, not just the first.
                                userAgent = userAgent.replaceAll("Chrome/[0-9.]+ ", "Chrome/57.0.2987.132 ");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return userAgent;
    }

    private int getFontSizeValue(int index) {
        // Out-of-range indexes, negative ones included, give 100.
        int[] values = resources.getIntArray(com.vs.browser.core.R.array.font_size_value_array);
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return 100;
    }

    /**
     * Index 4 prefers the user agent selected in DataManager. Any empty result, whether from an
     * out-of-range index, an empty table entry or no selection, falls back to getUserAgent. For
     * example, index 9 with a five-entry table leaves value empty, so the default agent is
     * returned.
     */
    private String getUserAgentValue(int index) {
        String value = "";
        String[] values = resources
                .getStringArray(com.vs.browser.core.R.array.ua_value_array);
        if (index >= 0 && index < values.length) {
            value = values[index];
        }
        if (index == 4) {
            UserAgent ua = DataManager.getInstance().getSelectedUserAgent();
            if (ua != null) {
                value = ua.getValue();
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = getUserAgent();
        }
        return value;
    }

    /**
     * Returns the current instance without creating one, so it is null until getInstance has run;
     * Tab.loadUrl depends on it being set.
     */
    public static BrowserWebSettings peekInstance() {
        return instance;
    }

    private boolean opensLinksInNewTab() {
        // Open-link mode 1, which is the default, turns on multiple-window support for pages.
        return 1 == getOpenLinkMode();
    }

    @Override
    public void setFontSize(int value) {
        // The index is what gets stored; pages receive the mapped zoom value.
        editor.putInt("font_size", value).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            it.next().setTextZoom(getFontSizeValue(value));
        }
    }

    @Override
    public void setAdBlockCount(long value) {
        editor.putLong("ad_block_count", value).apply();
    }

    public void registerPage(IKWebSettings settings,
                             WebSettingsListener listener) {
        synchronized (attachedSettings) {
            applySettings(settings);
            attachedSettings.add(settings);
        }
        // A null listener registers the page without callbacks.
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void setBlockImageMode(BlockImageMode mode) {
        // Saved as the enum ordinal; getBlockImageMode maps it back.
        editor.putInt("load_images", mode.ordinal()).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            // Each page recomputes the decision from the stored mode, so mobile-net mode reflects
            // the network type at this moment.
            it.next().setBlockNetworkImage(shouldBlockImages());
        }
    }

    @Override
    public void setWebPageColor(String color) {
        // Only 7-character strings such as "#1a2b3c" are stored and broadcast; anything else is
        // ignored without notice.
        if (!TextUtils.isEmpty(color) && color.length() == 7) {
            editor.putString("web_page_color", color).apply();
            final Iterator<WebSettingsListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onWebPageColorChanged(color);
            }
        }
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        editor.putBoolean("enable_javascript", flag).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            it.next().setJavaScriptEnabled(flag);
        }
    }

    @Override
    public boolean isJavaScriptEnabled() {
        return preferences.getBoolean("enable_javascript", true);
    }

    @Override
    public int getFontSize() {
        return preferences.getInt("font_size", 2);
    }

    @Override
    public void setUserAgentMode(int value) {
        editor.putInt("user_agent", value).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            // Each page receives the resolved agent string, not the index.
            it.next().setUserAgentString(getUserAgentValue(value));
        }
    }

    public void unregisterPage(IKWebSettings settings,
                               WebSettingsListener listener) {
        // Only the first entry identical to the argument is removed, so a page registered twice
        // needs two calls.
        synchronized (attachedSettings) {
            Iterator<IKWebSettings> it = attachedSettings.iterator();
            while (it.hasNext()) {
                if (it.next() == settings) {
                    it.remove();
                    break;
                }
            }
        }
        if (listener != null) {
            synchronized (listeners) {
                Iterator<WebSettingsListener> it = listeners.iterator();
                while (it.hasNext()) {
                    if (it.next() == listener) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void setAcceptCookies(boolean flag) {
        editor.putBoolean("accept_cookies", flag).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            it.next().setAcceptCookies(flag);
        }
    }

    @Override
    public int getUserAgentMode() {
        return preferences.getInt("user_agent", 0);
    }

    @Override
    public void setOpenLinkMode(int value) {
        editor.putInt("open_link", value)
                .apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            it.next().setSupportMultipleWindows(opensLinksInNewTab());
        }
    }

    @Override
    public void setRememberPasswords(boolean flag) {
        editor.putBoolean("remember_passwords", flag).apply();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            it.next().setSavePassword(flag);
        }
    }

    @Override
    public String getUserAgent() {
        // When no page has filled the cache yet, a temporary WebView is created to read its
        // default agent, so this must run where creating a WebView is allowed. Exceptions are
        // swallowed, so the result can still be null.
        if (null == cachedUserAgent) {
            try {
                WebView webView = new WebView(context);
                String userAgentText = webView.getSettings().getUserAgentString();
                if (!TextUtils.isEmpty(userAgentText)) {
                    cachedUserAgent = userAgentText;
                }
                webView.destroy();
            } catch (Exception e) {
            }
        }
        return cachedUserAgent;
    }

    @Override
    public void setDoNotTrack(boolean flag) {
        editor.putBoolean("do_not_track", flag)
                .apply();
    }

    @Override
    public String getDesktopUserAgent() {
        String[] values = resources
                .getStringArray(com.vs.browser.core.R.array.ua_value_array);
        // The desktop agent is taken from index 3 only when the table has exactly 4 entries;
        // otherwise it is empty.
        return values.length == 4 ? values[3] : "";
    }

    @Override
    public void setNightMode(boolean flag) {
        editor.putBoolean("night_mode", flag).apply();
        // Night mode reaches only listeners; page settings are not touched.
        synchronized (listeners) {
            Iterator<WebSettingsListener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onNightModeChanged(flag);
            }
        }
    }

    @Override
    public void setAdBlock(boolean flag) {
        editor.putBoolean("ad_block", flag).apply();
    }

    @Override
    public boolean isAcceptCookies() {
        return preferences.getBoolean("accept_cookies", true);
    }

    @Override
    public void setAdBlockHint(boolean flag) {
        editor.putBoolean("ad_block_hint", flag)
                .apply();
    }

    @Override
    public boolean isRememberPasswords() {
        return preferences.getBoolean("remember_passwords", true);
    }

    @Override
    public void setIncognitoMode(boolean flag) {
        editor.putBoolean("incognito_mode", flag)
                .apply();
        // The preferences are read once before the loop, and leaving incognito restores them on
        // every page.
        boolean saveFormData = isSaveFormData();
        boolean rememberPasswords = isRememberPasswords();
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            final IKWebSettings settings = it.next();
            // Every attached page takes the global flag, overriding its own incognito state.
            settings.setIncognito(flag);
            if (flag) {
                settings.setSaveFormData(false);
                settings.setSavePassword(false);
            } else {
                settings.setSaveFormData(saveFormData);
                settings.setSavePassword(rememberPasswords);
            }
        }
    }

    @Override
    public boolean isSaveFormData() {
        return preferences.getBoolean("save_fromdata", true);
    }

    @Override
    public void setSaveFormData(boolean flag) {
        editor.putBoolean("save_fromdata", flag).apply();
        // Incognito pages keep form saving off, as in applySettings.
        final Iterator<IKWebSettings> it = attachedSettings.iterator();
        while (it.hasNext()) {
            final IKWebSettings settings = it.next();
            settings.setSaveFormData(flag && !settings.isIncognito() && !isIncognitoMode());
        }
    }

    @Override
    public void setForceZoom(boolean flag) {
        editor.putBoolean("force_zoom", flag)
                .apply();
    }

    @Override
    public boolean isDoNotTrack() {
        return preferences.getBoolean("do_not_track", false);
    }

    @Override
    public void setPullRefresh(boolean flag) {
        editor.putBoolean("pull_refresh", flag)
                .apply();
    }

    @Override
    public boolean isNightMode() {
        return preferences.getBoolean("night_mode", false);
    }

    @Override
    public boolean isAdBlock() {
        return preferences.getBoolean("ad_block", true);
    }

    @Override
    public boolean isAdBlockHint() {
        return preferences.getBoolean("ad_block_hint", true);
    }

    @Override
    public long getAdBlockCount() {
        return preferences.getLong("ad_block_count", 0L);
    }

    @Override
    public BlockImageMode getBlockImageMode() {
        // Stored ordinals outside the enum's range fall back to Default instead of throwing; for
        // example, a stored 5 gives Default.
        int value = preferences.getInt("load_images", BlockImageMode.Default.ordinal());
        if (value >= BlockImageMode.Default.ordinal() && value <= BlockImageMode.BlockImageMobileNet.ordinal()) {
            return BlockImageMode.values()[value];
        }
        return BlockImageMode.Default;
    }

    @Override
    public boolean isIncognitoMode() {
        return preferences.getBoolean("incognito_mode", false);
    }

    @Override
    public String getHomepageUrl() {
        // A stored URL that UrlUtils accepts is normalized by fixUrl; anything else becomes the
        // built-in new tab address.
        String url = preferences.getString("homepage_url", "");
        if (UrlUtils.isValidUrl(url)) {
            url = UrlUtils.fixUrl(url);
        } else {
            if (!"v://newtab/".equals(url)) {
                url = "v://newtab/";
            }
        }
        return url;
    }

    @Override
    public String getWebPageColor() {
        return preferences.getString("web_page_color", "#ffffff");
    }

    @Override
    public int getOpenLinkMode() {
        return preferences.getInt("open_link", 1);
    }

    @Override
    public boolean isForceZoom() {
        return preferences.getBoolean("force_zoom", false);
    }

    @Override
    public boolean isPullRefresh() {
        return preferences.getBoolean("pull_refresh", false);
    }

    @Override
    public void resetPreferences() {
        // Removes every key, so each getter returns its default afterwards; attached pages keep
        // their current values until something is applied again.
        editor.clear().apply();
    }

    public boolean isPopupBlocked() {
        return preferences.getBoolean("block_popup_window", false);
    }

    public boolean isResourceSnifferEnabled() {
        return preferences.getBoolean("resources_sniffer", true);
    }

    public boolean isDefaultPageColor() {
        // Compares the raw stored string, so white written in another spelling, such as "#FFFFFF",
        // counts as non-default.
        return "#ffffff".equals(preferences.getString("web_page_color", "#ffffff"));
    }
}
