/*
 * Exercises the clients that BrowserActivity registers on a tab's WebView by calling their
 * callbacks directly, in the order a WebView would. open() starts the app on a VIEW intent and
 * stores the current tab's WebView, WebViewClient and WebChromeClient in fields that the helpers
 * and tests share, and useTab() points those fields at another tab. Work the app finishes later
 * (rule loading, history rows, media probes) is awaited by bounded polling loops with sleeps,
 * which throw or fail an assertion when time runs out. Main-thread work is run by idling the
 * Robolectric looper. Settings and whitelist entries a test changes are put back in finally
 * blocks, and tearDown destroys the activity.
 */
package com.vs.browser.core.impl.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.http.HttpClientProvider;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.R;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.impl.adblock.AdblockManager;
import com.vs.browser.core.impl.jsbridge.WebJsInterface;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.sniffer.SniffedMedia;
import com.vs.browser.core.impl.sniffer.SniffedMediaList;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.view.KResourceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * What a loaded page does, through the clients the app registers on the current tab's WebView:
 * ad blocking, history, video sniffing, HTTP login and geolocation prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientImplTest {

    /**
     * This is a request the block rules catch once they have loaded. Tests use it as the probe
     * that the rules are ready, and as the ad that the whitelist and the setting must let through.
     */
    private static final String AD_GIF = "http://ad.doubleclick.net/banner.gif";

    /**
     * Set by open() and destroyed in tearDown; it stays null when a test never calls open().
     */
    private ActivityController<BrowserActivity> controller;
    /**
     * These three always belong to one tab, because useTab sets them together from the same
     * WebView.
     */
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chrome;

    /** Starts the app on a VIEW intent for url and takes the current tab's WebView and its clients. */
    private void open(String url) {
        // A VIEW intent with the URL as its data makes the app load that URL in the current tab,
        // which the assertion on the last loaded URL checks.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        ShadowLooper.idleMainLooper();
        useTab(CoreManager.getInstance().getTabModelSelector().getCurrentTab());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    private void useTab(Tab tab) {
        // Finds the WebView inside the tab's content view and reads both clients back from its
        // shadow. Tests therefore call exactly the objects the app registered.
        webView = findWebView(tab.getContentView());
        client = shadowOf(webView).getWebViewClient();
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @After
    public void tearDown() {
        // A test that fails before open() leaves controller null, so there is nothing to tear
        // down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static WebView findWebView(View view) {
        return findView(view, WebView.class);
    }

    /**
     * Depth-first search in child order. It returns the view itself when it already has the type,
     * otherwise the first match among its descendants, and null when none matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page events a WebView sends for one loaded page. */
    private void loadPage(WebViewClient viewClient, WebChromeClient chromeClient, WebView view, String url, String title) {
        viewClient.onPageStarted(view, url, null);
        chromeClient.onReceivedTitle(view, title);
        viewClient.onPageFinished(view, url);
    }

    /**
     * Builds a subresource request that is not for the main frame, not a redirect, has no gesture,
     * and is a GET with no headers, so only the URL can decide whether it is blocked. A null
     * result tells the WebView to load the request normally.
     */
    private WebResourceResponse intercept(final String url) {
        return client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    /** The rules are loaded in the background when the app starts. */
    private WebResourceResponse waitForBlock(String url) throws InterruptedException {
        // Polls up to 400 times with 50 ms sleeps, about 20 s, because intercepts return null
        // until the rules are in. Returns the first non-null answer.
        for (int i = 0; i < 400; i++) {
            WebResourceResponse response = intercept(url);
            if (response != null) {
                return response;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("never blocked: " + url);
    }

    /**
     * Copies the stream in 4 KB reads and stops when read returns 0 or -1.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Scans getAllHistory() for the first row whose URL equals url exactly, and returns null when
     * none does.
     */
    private static Bookmark findHistory(String url) {
        for (Bookmark row : DataManager.getInstance().getAllHistory()) {
            if (url.equals(row.getUrl())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Up to 200 tries 50 ms apart, about 10 s, because the history row only shows up some time
     * after the page events.
     */
    private static Bookmark waitForHistory(String url) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Bookmark row = findHistory(url);
            if (row != null) {
                return row;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not in history: " + url);
    }

    /**
     * Once the rules are in, the ad URL gets a GIF-typed answer whose body equals
     * AdblockManager.blankPng, while an image from the page's own host is left alone. Whitelisting
     * the page's host lets the ad through only while the entry exists.
     */
    @Test
    public void adRequestGetsBlankResponseWhileOtherAndWhitelistedRequestsLoad() throws Exception {
        String page = "http://news.example.com/";
        open(page);
        // Starting the page tells the client which page the following requests belong to, which is
        // what the whitelist check is judged against.
        client.onPageStarted(webView, page, null);

        WebResourceResponse blocked = waitForBlock(AD_GIF);
        assertEquals("image/gif", blocked.getMimeType());
        assertArrayEquals(AdblockManager.blankPng, read(blocked.getData()));
        assertNull(intercept("http://news.example.com/logo.gif"));

        DataManager.getInstance().addAdblockWhitelist("news.example.com");
        try {
            assertNull(intercept(AD_GIF));
        } finally {
            DataManager.getInstance().removeAdblockWhitelist("news.example.com");
        }
        assertNotNull(intercept(AD_GIF));
    }

    @Test
    public void blockRulesExceptionsWhitelistAndSettingDecideEachRequest() throws Exception {
        String page = "http://shop.example.com/index.html";
        open(page);
        client.onPageStarted(webView, page, null);
        waitForBlock(AD_GIF);

        // The blank answer's type follows the blocked request, not the page.
        WebResourceResponse js = intercept("http://pagead.googlesyndication.com/show_ads.js");
        assertEquals("application/javascript", js.getMimeType());
        assertEquals(AdblockManager.emptyJs, new String(read(js.getData()), "UTF-8"));
        assertEquals("text/html", intercept("https://doubleclick.net/click?id=1").getMimeType());
        assertNotNull(intercept("http://cdn.example.org/adserver/slot.png"));
        assertNotNull(intercept("http://ads.example.org/a"));

        // "@@" exceptions, the "||" domain anchor, the "^" separator and the "|" start anchor.
        assertNull(intercept("https://doubleclick.net/instream/ad_status.js"));
        // Neither host is doubleclick.net or a subdomain of it, although both contain its letters.
        assertNull(intercept("http://notdoubleclick.net/banner.gif"));
        assertNull(intercept("http://doubleclick.network/banner.gif"));
        // The ad host appears only in the query string, not at the start of the URL.
        assertNull(intercept("http://example.org/?next=http://ads.example.org/"));

        // A whitelisted host covers its subdomains, not other hosts that end in the same letters.
        DataManager.getInstance().addAdblockWhitelist("http://example.com/");
        try {
            // Each onPageStarted changes the page that the next intercept is judged against.
            client.onPageStarted(webView, "http://m.example.com/", null);
            assertNull(intercept(AD_GIF));
            client.onPageStarted(webView, "http://badexample.com/", null);
            assertNotNull(intercept(AD_GIF));
        } finally {
            DataManager.getInstance().removeAdblockWhitelist("http://example.com/");
        }

        // With the ad-block setting off, nothing is blocked, not even a URL the rules catch. The
        // finally block turns it back on for later tests.
        IWebSettings settings = CoreManager.getInstance().getWebSettings();
        settings.setAdBlock(false);
        try {
            assertNull(intercept(AD_GIF));
        } finally {
            settings.setAdBlock(true);
        }
    }

    /**
     * On the first visit the row gets the page's title and icon. A later visit raises the visit
     * count and replaces the title on that same row. Pages from an incognito tab, or loaded while
     * incognito mode is on, are never stored.
     */
    @Test
    public void finishedPageIsRecordedInHistoryWithItsTitleAndIconButNotInIncognito() throws Exception {
        String url = "http://history.example.com/story";
        open(url);
        // The icon comes before the first visit's row is made.
        client.onPageStarted(webView, url, null);
        chrome.onReceivedTitle(webView, "A story");
        chrome.onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // The 300 ms pause lets the icon's handling run before the page is reported finished.
        Thread.sleep(300);
        client.onPageFinished(webView, url);
        assertEquals("A story", waitForHistory(url).getTitle());
        // The favicon may land after the title, so it is polled for separately, up to 200 tries 50
        // ms apart.
        for (int i = 0; i < 200 && findHistory(url).getFavicon() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(findHistory(url).getFavicon());

        // A second visit updates the one row.
        loadPage(client, chrome, webView, url, "The story");
        // Waits for the visit count to reach 2 before reading the row, so the title is checked on
        // the updated row.
        for (int i = 0; i < 200 && findHistory(url).getVisits() < 2; i++) {
            Thread.sleep(50);
        }
        Bookmark row = findHistory(url);
        assertEquals(2, (int) row.getVisits());
        assertEquals("The story", row.getTitle());

        Tab normal = CoreManager.getInstance().getTabModelSelector().getCurrentTab();
        String secret = "http://secret.example.com/";
        Tab incognito = CoreManager.getInstance().getTabModelSelector()
                .openNewTab(secret, TabModel.TabLaunchType.FROM_MENU_OR_OVERVIEW, null, true);
        ShadowLooper.idleMainLooper();
        assertTrue(incognito.isIncognito());
        useTab(incognito);
        loadPage(client, chrome, webView, secret, "Secret");

        // Nor is a normal tab's page while the app's incognito mode is on.
        useTab(normal);
        IWebSettings settings = CoreManager.getInstance().getWebSettings();
        settings.setIncognitoMode(true);
        String hidden = "http://history.example.com/hidden";
        loadPage(client, chrome, webView, hidden, "Hidden");
        // Turned off right after the hidden page, so the later page below loads in normal mode.
        settings.setIncognitoMode(false);

        // A page after them is recorded; the incognito pages never are.
        String later = "http://history.example.com/later";
        loadPage(client, chrome, webView, later, "Later");
        // Absence can't be polled for. Instead the test waits for a later page's row, plus 200 ms
        // more, before checking that both earlier pages are missing.
        waitForHistory(later);
        Thread.sleep(200);
        assertNull(findHistory(secret));
        assertNull(findHistory(hidden));
    }

    /**
     * Otto subscriber that keeps only EventMessages of type 1281. For each one it records whether
     * SniffedMediaList already contained the video URL at the moment the event was delivered.
     */
    public static class MediaEvents {
        final List<EventMessage> events = new ArrayList<>();
        final List<Boolean> listedWhenPosted = new ArrayList<>();

        @Subscribe
        public void onEvent(EventMessage message) {
            if (message.getType() == 1281) {
                events.add(message);
                listedWhenPosted.add(SniffedMediaList.contains(((SniffedMedia) message.getData()).getVideoUrl()));
            }
        }
    }

    /**
     * Polls up to 200 times, sleeping 50 ms and idling the main looper so that posted events get
     * delivered. It then asserts the exact count, which also catches extra events.
     */
    private static void waitForEvents(MediaEvents events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.events.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, events.events.size());
    }

    /**
     * Two queued server answers, a 2048-byte MP4 and a short WebM, serve the two media probes the
     * app makes. The server's request count shows how many probes reached it, so reporting a URL a
     * second time must not add a request.
     */
    @Test
    public void mediaReportedByPageScriptReachesSniffedListAndEvent1281() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(new byte[2048])));
        server.enqueue(new MockResponse().setHeader("Content-Type", "video/webm").setBody("webm"));
        server.start();
        MediaEvents events = new MediaEvents();
        EventBus.getInstance().register(events);
        try {
            String page = "http://video.example.com/watch.html";
            open(page);
            loadPage(client, chrome, webView, page, "Cat video");
            // The finished page gets the sniffer script, which reports to the bridge the app registered.
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            assertTrue(script.contains(WebViewClientImpl.JS_INTERFACE_NAME) && script.contains("findSnifferResources"));
            // This is the object the page script reaches under JS_INTERFACE_NAME, so calling it
            // here does what the injected script would.
            WebJsInterface bridge = (WebJsInterface) shadowOf(webView).getJavascriptInterface(WebViewClientImpl.JS_INTERFACE_NAME);

            String mediaUrl = server.url("/media/cat.mp4").toString();
            bridge.findSnifferResources("Cat video", page, mediaUrl.hashCode(), mediaUrl);
            waitForEvents(events, 1);
            SniffedMedia media = (SniffedMedia) events.events.get(0).getData();
            assertEquals(page, media.getPageUrl());
            assertEquals("Cat video", media.getPageTitle());
            assertEquals(mediaUrl, media.getVideoUrl());
            assertEquals("video/mp4", media.getMimeType());
            // The MIME type and the size match the server's headers and its 2048-byte body, so the
            // app fetched the URL before posting the event.
            assertEquals(2048, media.getFileSize());
            // The entry was already listed when the event arrived, and it is the same object that
            // was posted.
            assertEquals(Collections.singletonList(true), events.listedWhenPosted);
            assertSame(media, SniffedMediaList.getAll().get(0));

            // A media file the page loads is sniffed with the page's URL and title too; a URL
            // already listed is not fetched again.
            bridge.findSnifferResources("Cat video", page, mediaUrl.hashCode(), mediaUrl);
            String loaded = server.url("/media/dog.webm").toString();
            client.onLoadResource(webView, loaded);
            waitForEvents(events, 2);
            media = (SniffedMedia) events.events.get(1).getData();
            assertEquals(loaded, media.getVideoUrl());
            assertEquals(page, media.getPageUrl());
            assertEquals("Cat video", media.getPageTitle());
            assertEquals(2, SniffedMediaList.getAll().size());
            // Two requests in all, one for cat.mp4 and one for dog.webm; the repeated cat report
            // did not fetch again.
            assertEquals(2, server.getRequestCount());

            // The sniffer button opens the page's resource panel, which lists both.
            View button = controller.get().findViewById(R.id.mw);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // The panel slides in as the window draws.
            View window = webView.getRootView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
            // Sixty rounds of 20 ms looper time, each followed by a draw, move the slide-in
            // forward for about 1.2 s.
            for (int i = 0; i < 60; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                window.draw(canvas);
            }
            RecyclerView list = (RecyclerView) findView(webView.getRootView(), KResourceView.class).findViewById(android.R.id.list);
            // Measuring and laying out the RecyclerView by hand at 480 px wide makes it create its
            // item views, so the child count shows both entries. The first row's title is the last
            // path segment of the first media URL.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            assertEquals(2, list.getChildCount());
            assertEquals("cat.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

            // A media URL the server refuses is not listed, and its connection is given back.
            server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
            bridge.findSnifferResources("Cat video", page, 0, server.url("/media/gone.mp4").toString());
            ConnectionPool pool = HttpClientProvider.getInstance().getClient().connectionPool();
            // Waits, up to 100 tries 20 ms apart, until the server has seen the third request and
            // every pooled connection is idle again. An OkHttp response body left open would keep
            // its connection busy.
            for (int i = 0; i < 100 && (server.getRequestCount() < 3 || pool.connectionCount() > pool.idleConnectionCount()); i++) {
                Thread.sleep(20);
            }
            assertEquals(pool.connectionCount(), pool.idleConnectionCount());
            assertEquals(2, SniffedMediaList.getAll().size());

            // A new page starts a new list.
            client.onPageStarted(webView, "http://video.example.com/next", null);
            assertTrue(SniffedMediaList.getAll().isEmpty());
        } finally {
            // Unregistering and shutting down in finally means a failing test leaves no subscriber
            // on the bus and no server running.
            EventBus.getInstance().unregister(events);
            server.shutdown();
        }
    }

    /**
     * Records how the dialog answered: proceed stores the name and password joined by a colon, and
     * cancel sets a flag. Neither override calls the base handler.
     */
    private static class AuthAnswer extends HttpAuthHandler {
        String proceeded;
        boolean cancelled;

        @Override
        public void proceed(String username, String password) {
            proceeded = username + ":" + password;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void httpLoginProceedsWithNameAndPasswordAndCancelCancels() {
        open("http://intranet.example.com/");
        AuthAnswer answer = new AuthAnswer();
        // The title must contain the host and the realm joined by a space.
        client.onReceivedHttpAuthRequest(webView, answer, "intranet.example.com", "Staff");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getTitleView().getText().toString().contains("intranet.example.com Staff"));
        ((EditText) dialog.getCustomView().findViewById(R.id.et_username)).setText("alice");
        ((EditText) dialog.getCustomView().findViewById(R.id.et_password)).setText("s3cret");
        // The positive button hands both fields to proceed and closes the dialog, and idling runs
        // whatever the click posted.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("alice:s3cret", answer.proceeded);
        assertFalse(answer.cancelled);
        assertFalse(dialog.isShowing());

        AuthAnswer cancelled = new AuthAnswer();
        client.onReceivedHttpAuthRequest(webView, cancelled, "intranet.example.com", "Staff");
        MaterialDialog second = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Each request opens its own dialog instead of reusing the first.
        assertNotSame(dialog, second);
        second.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.cancelled);
        assertNull(cancelled.proceeded);
        assertFalse(second.isShowing());
    }

    /**
     * Records each answer as origin, allow and retain separated by spaces, in call order.
     */
    private static class LocationAnswer implements GeolocationPermissions.Callback {
        final List<String> answers = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            answers.add(origin + " " + allow + " " + retain);
        }
    }

    /** Shows a prompt for origin and returns the dialog it opened, or null when none opened. */
    private MaterialDialog prompt(String origin, LocationAnswer answer) {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        chrome.onGeolocationPermissionsShowPrompt(origin, answer);
        ShadowLooper.idleMainLooper();
        android.app.Dialog after = ShadowDialog.getLatestDialog();
        return after != before ? (MaterialDialog) after : null;
    }

    @Test
    public void rememberedGeolocationChoiceAnswersTheNextPromptWithoutDialog() {
        open("http://maps.example.com/");
        // The app holds the fine location permission for the whole test.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        String origin = "http://maps.example.com/";
        LocationAnswer first = new LocationAnswer();
        MaterialDialog dialog = prompt(origin, first);
        // The remember box starts ticked, so a plain Allow both allows and retains.
        assertTrue(dialog.isPromptCheckBoxChecked());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(origin + " true true"), first.answers);
        LocationAnswer second = new LocationAnswer();
        // A second prompt for the same origin opens no dialog and is answered at once with allow
        // and retain set.
        assertNull(prompt(origin, second));
        assertEquals(Collections.singletonList(origin + " true true"), second.answers);

        // A remembered denial is kept too; without "remember" the next prompt asks again.
        String denied = "http://tracker.example.net/";
        // This origin is denied once, with the box left as it starts.
        prompt(denied, new LocationAnswer()).getActionButton(DialogAction.NEGATIVE).performClick();
        LocationAnswer again = new LocationAnswer();
        assertNull(prompt(denied, again));
        assertEquals(Collections.singletonList(denied + " false false"), again.answers);

        String once = "http://once.example.org/";
        MaterialDialog unticked = prompt(once, new LocationAnswer());
        unticked.setPromptCheckBoxChecked(false);
        unticked.getActionButton(DialogAction.POSITIVE).performClick();
        assertNotNull(prompt(once, new LocationAnswer()));
    }
}
