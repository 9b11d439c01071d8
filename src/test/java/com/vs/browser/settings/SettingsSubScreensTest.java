/*
 * Robolectric tests that open a page in a new browser tab and then walk through the screens
 * reached from the browser's menus and its settings screen: the ad-block whitelist, themes, web
 * backgrounds and user agents. Screens started for a result are handled by hand. The parent's
 * shadow yields the recorded request, and the child is built from that same intent. Finishing the
 * child then delivers its result code and intent back to the parent. Every test checks both the
 * visible views and the stores behind them: the databases, the theme store, the settings and the
 * web view's own settings.
 */
package com.vs.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vs.browser.settings.SettingsActivityTest.click;
import static com.vs.browser.settings.SettingsActivityTest.dialog;
import static com.vs.browser.settings.SettingsActivityTest.next;
import static com.vs.browser.settings.SettingsActivityTest.openMenuItem;
import static com.vs.browser.settings.SettingsActivityTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litepure.browser.gp.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.UserAgent;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.settings.adblock.AdblockSettingsActivity;
import com.vs.browser.settings.adblock.AdblockWhiteListActivity;
import com.vs.browser.settings.theme.FragmentWebBackground;
import com.vs.browser.settings.theme.ThemeActivity;
import com.vs.browser.settings.useragent.CustomUserAgentActivity;
import com.vs.browser.settings.useragent.UserAgentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The screens reached from the menus and the settings screen: the ad-block whitelist, themes and
 * user agents, with the browser open on a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

    /**
     * PAGE is the page the client judges requests against, and AD is the request used to probe ad
     * blocking; the tests treat a non-null interception as blocked and null as let through.
     */
    private static final String PAGE = "http://news.example.com/";
    private static final String AD = "http://ad.doubleclick.net/banner.js";

    /**
     * Both fields are set afresh before each test; webView is the current tab's secondary view,
     * whose client and settings the tests inspect.
     */
    private BrowserActivity browser;
    private WebView webView;

    @Before
    public void openBrowserOnAPage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        browser = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        // The looper is drained after launch and again after opening the tab, so the work each
        // step posts has run before the current tab's view is read.
        ShadowLooper.idleMainLooper();
        browser.onOpenInNewTab(PAGE);
        ShadowLooper.idleMainLooper();
        webView = (WebView) CoreManager.getInstance().getTabModelSelector().getCurrentTab().getSecondaryView();
    }

    /** The screen the activity started for a result, checked. */
    private static ShadowActivity.IntentForResult requested(Activity from, Class<?> screen) {
        // Only the target component's class name is compared, so the action and extras of the
        // request are not checked here.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /**
     * Building from the requested intent gives the child the same extras the parent put in, and
     * setup takes it through create, start and resume.
     */
    private static <T extends Activity> T open(ShadowActivity.IntentForResult request, Class<T> screen) {
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Closes child and hands its answer to the activity that started it. */
    private static void finishInto(Activity child, Activity parent, ShadowActivity.IntentForResult request) {
        // The child is finished before its result is read, and receiveResult matches the request
        // intent to its request code before calling the parent's onActivityResult; the idle lets
        // the parent's posted view updates apply before callers assert.
        child.finish();
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The item is looked up on the browser only after the j4 menu item has been opened, so that
     * the clicked view is the one that opening produced.
     */
    private void openToolsMenuItem(int menuItem) {
        openMenuItem(browser, R.id.j4);
        click(browser.findViewById(menuItem));
    }

    /**
     * Asks the tab's client whether it would intercept AD while the current page is loaded.
     */
    private Object intercept(WebViewClient client) {
        return client.shouldInterceptRequest(webView, AD);
    }

    @Test
    public void whitelistedHostIsAddedAndRemovedAndAdBlockingSkipsIt() throws Exception {
        // onPageStarted sets PAGE as the page being judged, and the loop polls every 100 ms for up
        // to 20 seconds, so the first assertion runs once blocking is active or the wait has run
        // out.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        long deadline = System.currentTimeMillis() + 20000;
        while (intercept(client) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertNotNull("the ad is blocked on the page", intercept(client));
        com.vs.browser.core.db.DataManager db = com.vs.browser.core.db.DataManager.getInstance();

        openMenuItem(browser, R.id.io);
        AdblockSettingsActivity adblock = next(browser, AdblockSettingsActivity.class);
        click(adblock.findViewById(R.id.adblock_whitelist));
        AdblockWhiteListActivity whitelist = next(adblock, AdblockWhiteListActivity.class);
        RecyclerView list = (RecyclerView) whitelist.findViewById(android.R.id.list);

        // An entry that is not a host keeps the dialog open with an error on the input, and
        // nothing is stored.
        click(whitelist.findViewById(R.id.dq));
        MaterialDialog dialog = dialog();
        EditText input = dialog.getInputEditText();
        input.setText("not a host");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertNotNull("an invalid entry is refused", input.getError());
        assertTrue(dialog.isShowing());
        assertTrue(db.getAdblockWhitelist().isEmpty());

        // The entry is the page's parent domain, not the ad's host, yet interception stops: the
        // whitelist is matched against the page host, so news.example.com is covered by
        // example.com.
        input.setText("example.com");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals(1, db.getAdblockWhitelist().size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("example.com", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        assertNull("ad blocking skips the whitelisted host", intercept(client));

        // Clicking the row's df view removes the entry from both the database and the adapter, and
        // the same page is blocked again.
        click(row(list, 0).findViewById(R.id.df));
        assertTrue(db.getAdblockWhitelist().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull("the host is blocked again", intercept(client));
    }

    /**
     * Opens the jd item through the browser's j4 menu and returns the theme screen it starts.
     */
    private ThemeActivity openThemes() {
        openToolsMenuItem(R.id.jd);
        return next(browser, ThemeActivity.class);
    }

    /**
     * The lookup is scoped to p5 because another page of the theme screen also holds a list with
     * the android.R.id.list id.
     */
    private static RecyclerView themeGrid(ThemeActivity themes) {
        return (RecyclerView) themes.findViewById(R.id.p5).findViewById(android.R.id.list);
    }

    @Test
    public void applyingAThemeSetsItForTheWholeApp() {
        ThemeActivity themes = openThemes();
        List<ThemeInfo> all = DataManager.getInstance().getThemeStore().getThemes();
        // Index 1 of the store is the theme clicked below, since grid rows follow store order, and
        // jt starts out with a plain ColorDrawable background.
        assertEquals("blue", all.get(1).getName());
        assertTrue(browser.findViewById(R.id.jt).getBackground() instanceof ColorDrawable);

        click(row(themeGrid(themes), 1));

        assertEquals("blue", DataManager.getInstance().getSettings().getTheme());
        // The expected colour is checked in four places: the browser's status bar, jt, the theme
        // screen's ns background, and a settings screen opened only after the change.
        int blue = Color.parseColor("#1E88E5");
        // The browser behind (event 264) and any screen opened later take the theme's colours.
        assertEquals(blue, browser.getWindow().getStatusBarColor());
        assertTrue(browser.findViewById(R.id.jt).getBackground() instanceof GradientDrawable);
        assertEquals(blue, ((ColorDrawable) themes.findViewById(R.id.ns).getBackground()).getColor());
        openMenuItem(browser, R.id.jb);
        SettingsActivity settings = next(browser, SettingsActivity.class);
        assertEquals(blue, ((ColorDrawable) settings.findViewById(R.id.ns).getBackground()).getColor());
    }

    @Test
    public void aThemeMadeFromAPhotoIsAddedAndDeleted() throws Exception {
        // A 400 by 400 red PNG in the cache dir stands in as the photo the picker returns.
        File photo = new File(browser.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThemeActivity themes = openThemes();
        List<ThemeInfo> store = DataManager.getInstance().getThemeStore().getThemes();
        com.vs.browser.database.DataManager db = DataManager.getInstance().getDatabaseManager();
        // The count is taken before adding, so the new theme is expected at index count, at the
        // end of the store.
        int count = store.size();

        // "Local photos": the picker answers with the photo, the cropper crops it to the screen.
        click(themes.findViewById(R.id.gu));
        // The pick request is answered with the photo's file URI, after which a crop request must
        // follow; building the cropper from that request and finishing it returns its output to
        // the theme screen.
        Intent pick = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult toCrop = requested(themes, CropImageActivity.class);
        finishInto(open(toCrop, CropImageActivity.class), themes, toCrop);

        assertEquals(count + 1, store.size());
        assertEquals(count + 1, db.getThemes().size());
        ThemeInfo added = store.get(count);
        assertTrue(added.getUserAdd() && added.getDeleteAble());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds are decoded; the stored path comes from the theme's middle-resolution
        // URI.
        BitmapFactory.decodeFile(Uri.parse(added.getMiddleRes()).getPath(), bounds);
        android.util.DisplayMetrics screen = themes.getResources().getDisplayMetrics();
        // The crop must keep the screen's aspect ratio within 0.02; on a 480 by 800 screen that is
        // 0.6, so any width over height from 0.58 to 0.62 passes.
        assertEquals((double) screen.widthPixels / screen.heightPixels, (double) bounds.outWidth / bounds.outHeight, 0.02);
        RecyclerView grid = themeGrid(themes);
        assertEquals(count + 1, grid.getAdapter().getItemCount());

        // "Edit", tick the new theme, "Delete".
        click(themes.findViewById(R.id.e2));
        // After e2 puts the grid in edit mode, tapping the new row ticks it and df deletes it; the
        // store, the database and the grid must all shrink back to count.
        click(row(grid, count));
        click(themes.findViewById(R.id.df));
        assertEquals(count, store.size());
        assertEquals(count, db.getThemes().size());
        assertEquals(count, grid.getAdapter().getItemCount());
    }

    @Test
    public void aWebBackgroundIsChosenOnTheThemeScreensSecondPage() {
        ThemeActivity themes = openThemes();
        View page = null;
        // The background page is found by scanning the screen's fragments for a
        // FragmentWebBackground, and its own list is read from that fragment's view.
        for (Fragment fragment : themes.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentWebBackground) {
                page = fragment.getView();
            }
        }
        RecyclerView grid = (RecyclerView) page.findViewById(android.R.id.list);

        click(row(grid, 1));

        // The expected colour is read from the same array resource at the clicked row's index, so
        // rows and array entries line up one to one.
        String color = themes.getResources().getStringArray(R.array.n)[1];
        assertEquals(color, CoreManager.getInstance().getWebSettings().getWebPageColor());
        // kv is visible only on the row that was clicked, and hidden on the row that was not
        // chosen.
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.kv).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.kv).getVisibility());
    }

    @Test
    public void aCustomUserAgentIsAddedChosenAndBecomesThePagesUserAgent() {
        openMenuItem(browser, R.id.jb);
        SettingsActivity settings = next(browser, SettingsActivity.class);
        // Two result requests are nested here, settings to agents and agents to custom, and they
        // are finished innermost first further down so that each result goes to the screen that
        // asked for it.
        click(settings.findViewById(R.id.m4));
        ShadowActivity.IntentForResult toAgents = requested(settings, UserAgentActivity.class);
        UserAgentActivity agents = open(toAgents, UserAgentActivity.class);
        click(agents.findViewById(R.id.oh));
        ShadowActivity.IntentForResult toCustom = requested(agents, CustomUserAgentActivity.class);
        CustomUserAgentActivity custom = open(toCustom, CustomUserAgentActivity.class);
        RecyclerView list = (RecyclerView) custom.findViewById(android.R.id.list);

        // "Add": both fields are needed.
        click(custom.findViewById(R.id.dq));
        MaterialDialog dialog = dialog();
        EditText title = (EditText) dialog.getCustomView().findViewById(R.id.ej);
        EditText value = (EditText) dialog.getCustomView().findViewById(R.id.el);
        // A value alone is refused with an error on the title, and nothing reaches the database.
        value.setText("MyAgent/1.0");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertNotNull(title.getError());
        assertTrue(com.vs.browser.core.db.DataManager.getInstance().getUserAgents().isEmpty());
        title.setText("Mine");
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getItemCount());

        // A finger held down, then lifted: the row's menu opens, and the agent is not chosen.
        View first = row(list, 0);
        // Both events share one down time; the looper is advanced past the long-press timeout by
        // 100 ms so the long-press fires before the finger lifts.
        long down = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        first.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        // The long press opens the row's menu without choosing anything, so only the plain click
        // that follows selects the agent.
        assertNull(com.vs.browser.core.db.DataManager.getInstance().getSelectedUserAgent());
        click(row(list, 0));
        // Returning to the agents screen shows the chosen title in oz, swaps ky in and kw out, and
        // applies the agent string to the page's web view.
        finishInto(custom, agents, toCustom);
        assertEquals("Mine", ((TextView) agents.findViewById(R.id.oz)).getText().toString());
        assertEquals(View.VISIBLE, agents.findViewById(R.id.ky).getVisibility());
        assertEquals(View.GONE, agents.findViewById(R.id.kw).getVisibility());
        assertEquals("MyAgent/1.0", webView.getSettings().getUserAgentString());

        finishInto(agents, settings, toAgents);
        // The settings row's label must then match index 4 of array l.
        assertEquals(settings.getResources().getStringArray(R.array.l)[4],
                ((TextView) settings.findViewById(R.id.m4).findViewById(R.id.oz)).getText().toString());
    }

    @Test
    public void theToolsMenuUserAgentListSwitchesThePagesUserAgent() {
        com.vs.browser.core.db.DataManager db = com.vs.browser.core.db.DataManager.getInstance();
        // Two custom agents are written straight to the database, so the menu lists them without
        // going through the custom screen.
        db.addUserAgent("First", "FirstAgent/1.0");
        db.addUserAgent("Second", "SecondAgent/2.0");
        // The built-in rows follow ua_value_array, so row 1's value is the array's entry at index
        // 1.
        String iPhone = browser.getResources().getStringArray(com.vs.browser.core.R.array.ua_value_array)[1];

        openToolsMenuItem(R.id.jf);
        MaterialDialog dialog = dialog();
        RecyclerView list = (RecyclerView) ((ViewGroup) dialog.getCustomView()).getChildAt(0);
        // Six rows in all, with the second custom agent in row 5, the last row.
        assertEquals(6, list.getAdapter().getItemCount());
        click(row(list, 5));
        assertFalse(dialog.isShowing());
        assertEquals("SecondAgent/2.0", webView.getSettings().getUserAgentString());
        // Each choice reloads the page once, so the count goes from 1 to 2 by the end; choosing a
        // built-in row clears the selected custom agent.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        UserAgent selected = db.getSelectedUserAgent();
        assertEquals("Second", selected.getTitle());

        openToolsMenuItem(R.id.jf);
        click(row((RecyclerView) ((ViewGroup) dialog().getCustomView()).getChildAt(0), 1));
        assertEquals(iPhone, webView.getSettings().getUserAgentString());
        assertNull(db.getSelectedUserAgent());
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }
}
