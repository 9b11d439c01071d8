/*
 * Drives the browser's search input end to end under Robolectric. Each test builds a fresh
 * BrowserActivity, and a MockWebServer answers the suggestion requests because the test overwrites
 * the two loaders' static URL fields; tearDown puts those fields back. Helpers open the input from
 * the home page, type and advance the paused main looper, submit, and read both the list adapter's
 * rows and the search history stored through DataManager. assertOpened follows a submit from the
 * intent it starts to the URL loaded in the current tab's WebView. Suggestions arrive from another
 * thread, so checks on them poll with waitFor.
 */
package com.vs.browser.ui.searchinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.ui.searchinput.suggestion.BaiduSuggestionLoader;
import com.vs.browser.ui.searchinput.suggestion.DefaultSuggestionLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The search panel as the home page's search bar opens it: history, suggestions from a local
 * server, submitting addresses and words, and choosing another engine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchInputPanelTest {

    /**
     * Captured when the test instance is built, before setUp overwrites the static fields, so
     * tearDown can restore them; otherwise later tests in the same JVM would still point at this
     * test's closed server.
     */
    private final String defaultUrl = DefaultSuggestionLoader.sSuggestUrl;
    private final String baiduUrl = BaiduSuggestionLoader.sSuggestUrl;

    private MockWebServer server;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The URLs are replaced before the activity is built, so anything that reads them during
        // setup already sees the local server; for example server.url("/complete/search?q=")
        // yields the server's host and port plus that path, and the typed text is appended after
        // it, which is why the request path checked later is "/complete/search?q=wea".
        DefaultSuggestionLoader.sSuggestUrl = server.url("/complete/search?q=").toString();
        BaiduSuggestionLoader.sSuggestUrl = server.url("/su?wd=").toString();
        // setup() runs the activity through create, start and resume, and the MAIN/LAUNCHER intent
        // starts it as a launcher would, so the home page is the first screen.
        controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
        browser = controller.get();
        // Runs work that startup posted to the main looper, so the home page's views are in place
        // before any test looks them up.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        DefaultSuggestionLoader.sSuggestUrl = defaultUrl;
        BaiduSuggestionLoader.sSuggestUrl = baiduUrl;
        server.shutdown();
    }

    /** Taps the home page's search bar; the panel opens with an empty input. */
    private EditText openPanel() {
        View searchBar = browser.findViewById(R.id.url_search_bar_layout);
        // Fails fast when a loaded page covers the home page; callers that already opened a URL
        // must add a tab first, as openPanelInNewTab does.
        assertTrue("home page not shown", searchBar.isShown());
        searchBar.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.kn).getVisibility());
        EditText input = browser.findViewById(R.id.e9);
        assertEquals("", input.getText().toString());
        return input;
    }

    /** Types text and waits the half second after which the panel asks for suggestions. */
    private static void typeAndPause(EditText input, String text) {
        input.setText(text);
        // The main looper is paused, so setText alone runs nothing delayed; idleFor moves the
        // simulated clock 500 ms and runs the tasks due by then, without any real wait. The
        // network answer still comes back on another thread, so callers poll for the rows
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private EditText openPanelInNewTab() {
        // assertOpened leaves a page loaded in the current tab, which hides the home page; a new
        // tab brings the home page back so openPanel's isShown check passes.
        browser.onAddNewTab();
        ShadowLooper.idleMainLooper();
        return openPanel();
    }

    private void submit() {
        browser.findViewById(R.id.ba).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The rows of the panel's list: title and type (3 history, 4 suggestion). */
    private List<String> rows() {
        // Applies adapter updates that a text change posted, so the rows read below are the
        // current ones.
        ShadowLooper.idleMainLooper();
        RecyclerView list = browser.findViewById(R.id.jo);
        List<String> rows = new ArrayList<>();
        // Reads the adapter's data list rather than views, so rows count even when they are not
        // laid out; every item is cast to SuggestionItem, and a row of another class would throw
        // ClassCastException. A suggestion "weather" of type 4 gives "weather:4".
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            rows.add(((SuggestionItem) item).getTitle() + ":" + ((SuggestionItem) item).getType());
        }
        return rows;
    }

    private static List<String> history() {
        List<String> keywords = new ArrayList<>();
        // Lists the keywords in the order the database manager returns them; the tests expect
        // newest first, for example ["example.com/page", "cheap flights"].
        for (SearchHistory history : DataManager.getInstance().getDatabaseManager().getSearchHistories()) {
            keywords.add(history.getKeyword());
        }
        return keywords;
    }

    /** Hands the URL intent the panel sent (LinkOpener) to the running browser, as singleTask does. */
    private void assertOpened(String url) {
        // getNextStartedActivity removes the intent it returns, so each submit can be checked
        // once; a second call for the same submit would find nothing and fail the null check.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(url), intent.getData());
        // Delivers the intent to the running activity, as onNewIntent, instead of starting a
        // second activity.
        controller.newIntent(intent);
        ShadowLooper.idleMainLooper();
        // The current tab's secondary view is cast to WebView, and the shadow records the last URL
        // passed to it, which must equal the submitted address exactly.
        WebView webView = (WebView) CoreManager.getInstance().getTabModelSelector().getCurrentTab().getSecondaryView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A deadline of 10 seconds of real time; each round sleeps 20 ms and then idles the main
        // looper, so callbacks posted from the network thread get to run. fail throws an
        // AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Bitmap bitmap(ImageView view) {
        // Expects the view to hold a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap asset(String path) throws Exception {
        // Opens the file from the application's assets and closes the stream even when decoding
        // fails, giving a bitmap to compare with a view's drawable.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void typingShowsHistoryAndSuggestionsAndSubmitLoadsUrlOrSearch() throws Exception {
        EditText input = openPanel();
        // A fresh activity has no history, so the list is empty before anything is typed.
        assertEquals(Arrays.asList(), rows());

        // Words load the engine's search page and are kept as history.
        input.setText("cheap flights");
        submit();
        // The space in the typed words becomes "+" in the query: "cheap flights" gives
        // q=cheap+flights.
        assertOpened("https://www.google.com/search?q=cheap+flights");
        assertEquals(Arrays.asList("cheap flights"), history());

        // An address loads as it is; it is kept too, newest first.
        input = openPanelInNewTab();
        // Opening the input again lists the word submitted above as a history row.
        assertEquals(Arrays.asList("cheap flights:3"), rows());
        input.setText("example.com/page");
        Thread.sleep(5);
        submit();
        assertOpened("http://example.com/page");

        // Typing asks the server and shows its suggestions; an empty input shows the history again.
        input = openPanelInNewTab();
        assertEquals(Arrays.asList("example.com/page:3", "cheap flights:3"), rows());
        // The body is a JSON array of the query and its suggestions; each suggestion becomes a row
        // of type 4, in the order given.
        server.enqueue(new MockResponse().setBody("[\"wea\",[\"weather\",\"weather radar\"]]"));
        typeAndPause(input, "wea");
        waitFor("suggestions", () -> rows().equals(Arrays.asList("weather:4", "weather radar:4")));
        // takeRequest returns null after 5 seconds with no request, and getPath on it would then
        // fail the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/complete/search?q=wea", request.getPath());
        input.setText("");
        // Clearing the input shows the history again after only the idling inside rows(), with no
        // 500 ms pause.
        assertEquals(Arrays.asList("example.com/page:3", "cheap flights:3"), rows());

        // An answer that arrives after the input was cleared is dropped.
        server.enqueue(new MockResponse().setBody("[\"late\",[\"latest news\"]]").setBodyDelay(300, TimeUnit.MILLISECONDS));
        typeAndPause(input, "late");
        // Confirms the request did go out before the input was cleared, so the answer that is
        // checked afterwards was really asked for.
        assertEquals("/complete/search?q=late", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        input.setText("");
        Thread.sleep(600);
        assertEquals(Arrays.asList("example.com/page:3", "cheap flights:3"), rows());

        // In incognito mode nothing is kept.
        CoreManager.getInstance().getWebSettings().setIncognitoMode(true);
        input.setText("secret gift");
        submit();
        assertOpened("https://www.google.com/search?q=secret+gift");
        // Still the two entries from before; "secret gift" was not added.
        assertEquals(Arrays.asList("example.com/page", "cheap flights"), history());
    }

    @Test
    public void choosingBaiduChangesHomeLogoSuggestionsAndSearch() throws Exception {
        ImageView homeLogo = browser.findViewById(R.id.search_engine_logo);
        // sameAs compares pixels, which the class's NATIVE graphics mode decodes from the real
        // assets; the second check shows the two logos differ, so the later change to the Baidu
        // logo is a real change.
        assertTrue(bitmap(homeLogo).sameAs(asset("searchengine/google_logo.png")));
        assertFalse(bitmap(homeLogo).sameAs(asset("searchengine/baidu_logo.png")));

        EditText input = openPanel();
        browser.findViewById(R.id.km).performClick();
        ShadowLooper.idleMainLooper();
        // The engine list opens in a PopupWindow, so it is found through the application's shadow
        // rather than in the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView engines = popup.getContentView().findViewById(android.R.id.list);
        // The popup's list is measured and laid out by hand, 240 px wide and at most 800 px tall;
        // without a layout it has no view holders, and findViewHolderForAdapterPosition would
        // return null.
        engines.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        engines.layout(0, 0, 240, engines.getMeasuredHeight());
        // Position 1 is the second engine in the list; the check of the saved engine name below
        // shows it is Baidu.
        engines.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();

        // Event 260 tells the home page; the panel shows the engine's icon.
        assertEquals("Baidu", DataManager.getInstance().getSettings().getSearchEngineName());
        assertTrue(bitmap(homeLogo).sameAs(asset("searchengine/baidu_logo.png")));
        assertTrue(bitmap((ImageView) browser.findViewById(R.id.km)).sameAs(asset("searchengine/baidu_icon.png")));

        // Suggestions now come from Baidu's server, in its JSONP form, and words search Baidu.
        server.enqueue(new MockResponse().setBody("window.baidu.sug({q:\"wea\",p:false,s:[\"weather\",\"web\"]});"));
        typeAndPause(input, "wea");
        waitFor("suggestions", () -> rows().equals(Arrays.asList("weather:4", "web:4")));
        assertEquals("/su?wd=wea", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        submit();
        // The text still in the input, "wea", is searched with Baidu's URL form, wd=wea.
        assertOpened("https://www.baidu.com/s?wd=wea");
        assertEquals(Arrays.asList("wea"), history());
    }
}
