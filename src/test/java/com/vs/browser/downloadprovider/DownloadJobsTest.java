/*
 * Runs downloads end to end under Robolectric. setUp opens the browser on a page of a local
 * MockWebServer and waits until the download engine writes into the public Downloads folder. Each
 * test fires the current tab's WebView download event, usually presses the download sheet's
 * button, and polls the engine's stored Progress rows until a file reaches the wanted status. The
 * manager is reached through the bottom bar menu, and its RecyclerViews are measured and laid out
 * by hand so rows exist to click. Polling alternates short sleeps with idling the main looper,
 * because the engine works on other threads and its results show only after main-thread work runs.
 */
package com.vs.browser.downloadprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.downloadprovider.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Downloads as the app runs them: a page's download event opens the sheet, "download" runs the
 * engine against a local MockWebServer, and the main menu's "downloads" opens the manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * Passed as the user agent of every fired download event; the first test checks that the
     * server received it.
     */
    private static final String UA = "TestAgent/1.0";

    /**
     * A new server per test, started in setUp and shut down in tearDown, so queued responses never
     * leak between tests.
     */
    private MockWebServer server;
    private BrowserActivity browser;
    private File folder;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Granted up front so downloads can be written to external storage without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The browser opens a page of the local server; the page's links start the downloads.
        browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/page.html").toString()))).setup().visible().get();
        // Lets the start-up work posted to the main thread finish before the tab and its WebView
        // are used.
        ShadowLooper.idleMainLooper();
        // Every test looks for its files here; setUp waits below until the engine uses the same
        // folder.
        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // DownloadConfig.init (from BrowserApplication) sets the engine up on the task executor.
        waitFor("download engine set up", () -> OkGo.getInstance().getContext() == RuntimeEnvironment.getApplication()
                && new File(OkDownload.getInstance().getFolder()).equals(folder));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server so its port and threads are freed and blocked dispatchers give up.
        server.shutdown();
    }

    @Test
    public void pageDownloadShowsSheetSavesWholeFileAndListsItFinished() throws Exception {
        // 50000 patterned bytes, so a truncated or shifted file fails the byte compare.
        byte[] data = bytes(50000);
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        // The name comes from the Content-Disposition header, and its ".PDF" extension is
        // lower-cased, as the next line checks.
        Dialog sheet = pageDownload(server.url("/get?id=7").toString(),
                "attachment; filename=\"Annual Report.PDF\"", "application/pdf", data.length);
        assertEquals("Annual Report.pdf", text(sheet, R.id.filename));
        // The save path is shown as the folder path with a trailing slash.
        assertEquals(folder.getPath() + "/", text(sheet, R.id.savepath));

        sheet.findViewById(R.id.download).performClick();
        // Pressing download closes the sheet at once; the transfer runs in the background.
        assertFalse(sheet.isShowing());
        waitForStatus("Annual Report.pdf", Progress.FINISH);
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "Annual Report.pdf").toPath()));
        // The first request the server recorded must carry the user agent from the download event.
        assertEquals(UA, server.takeRequest().getHeader("User-Agent"));

        DownloadManagerActivity manager = openManagerFromMenu();
        // A finished task leaves the running page empty and shows as one row on the finished page.
        assertEquals(0, dataOf(downloadingList(manager)).size());
        RecyclerView finished = showFinishedPage(manager);
        assertEquals(1, dataOf(finished).size());
        View row = finished.getChildAt(0);
        assertEquals("Annual Report.pdf", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Finished rows hide their progress bar.
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void pauseAndResumeFinishTheSameFile() throws Exception {
        final byte[] data = bytes(200000);
        // Without a Range header the whole body is sent at 1024 bytes per 100 ms, so 200000 bytes
        // take about 195 × 100 ms ≈ 19.5 s, leaving time to pause mid-way.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setBody(new Buffer().write(data)).throttleBody(1024, 100, TimeUnit.MILLISECONDS);
                }
                // Trace: "bytes=5120-" strips to 5120, and the reply is a 206 with Content-Range
                // "bytes 5120-199999/200000" and only the remaining bytes.
                int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length)
                        .setBody(new Buffer().write(data, from, data.length - from));
            }
        });
        Dialog sheet = pageDownload(server.url("/files/movie.mp4").toString(), null, "video/mp4", data.length);
        sheet.findViewById(R.id.download).performClick();

        DownloadManagerActivity manager = openManagerFromMenu();
        RecyclerView running = downloadingList(manager);
        // The running list's adapter holds DownloadTask objects; this download is its first row.
        final DownloadTask task = (DownloadTask) dataOf(running).get(0);
        waitFor("some bytes", () -> task.progress.status == Progress.LOADING && task.progress.currentSize > 0);

        // The state icon toggles the task, here from loading to paused.
        running.getChildAt(0).findViewById(R.id.icon_download_state).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Progress.PAUSE, task.progress.status);
        // Laid out again so the row is rebound and shows the paused text.
        View row = layout(running).getChildAt(0);
        assertEquals(manager.getString(R.string.download_paused), ((TextView) row.findViewById(R.id.state)).getText().toString());
        // After 300 ms the task must still be paused and incomplete, so no transfer went on behind
        // the pause.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(Progress.PAUSE, task.progress.status);
        assertTrue(task.progress.currentSize < data.length);

        // The same icon now resumes the task.
        row.findViewById(R.id.icon_download_state).performClick();
        waitForStatus("movie.mp4", Progress.FINISH);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(data, Files.readAllBytes(new File(folder, "movie.mp4").toPath()));
        // The first request was the full one; the second, the resume, must ask for a range from a
        // non-zero byte instead of starting over.
        server.takeRequest();
        String range = server.takeRequest().getHeader("Range");
        assertTrue(range, range != null && range.matches("bytes=[1-9][0-9]*-"));
        // The finished task leaves the running page for the finished one.
        assertEquals(0, dataOf(running).size());
        assertEquals(1, dataOf(showFinishedPage(manager)).size());
    }

    @Test
    public void deleteWithSourceFileRemovesRowAndFile() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // The length 5 matches the "hello" body queued above.
        pageDownload(server.url("/a/hello.txt").toString(), null, "text/plain", 5).findViewById(R.id.download).performClick();
        waitForStatus("hello.txt", Progress.FINISH);
        File file = new File(folder, "hello.txt");
        assertTrue(file.exists());

        DownloadManagerActivity manager = openManagerFromMenu();
        RecyclerView finished = showFinishedPage(manager);
        ImageView icon = finished.getChildAt(0).findViewById(R.id.icon_file_type);
        // A .txt file is shown with the ic_file_doc icon.
        assertEquals(R.drawable.ic_file_doc, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A long press opens a popup menu whose item 0 is delete.
        finished.getChildAt(0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        items.performItemClick(null, 0, 0);    // "delete"
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog's checkbox starts checked, so the delete also removes the file on
        // disk.
        assertTrue(confirm.isPromptCheckBoxChecked());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, dataOf(finished).size());
        assertFalse(file.exists());
        // A newly opened manager also lists nothing, so the row was removed from the store and not
        // only from this adapter.
        assertEquals(0, dataOf(showFinishedPage(openManagerFromMenu())).size());
    }

    @Test
    public void secondDownloadOfSameNameGetsUniqueNameAndStartsAtOnceWhenNotAsked() throws Exception {
        // Queued responses are served in order: the first request gets "first", the second gets
        // "second".
        server.enqueue(new MockResponse().setBody("first"));
        server.enqueue(new MockResponse().setBody("second"));
        String url = server.url("/files/notes.txt").toString();
        pageDownload(url, null, "text/plain", 5).findViewById(R.id.download).performClick();
        waitForStatus("notes.txt", Progress.FINISH);

        // With "ask before download" off, the second one starts without the sheet.
        RuntimeEnvironment.getApplication().getSharedPreferences("uisettings", 0).edit()
                .putBoolean("ask_before_download", false).commit();
        // Fired directly, without pageDownload, because no sheet is expected this time.
        fireDownload(url, null, "text/plain", 6);
        // fireDownload reset the dialog record, so null means this event showed no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The second file with the same name gets "(1)" before its extension instead of
        // overwriting notes.txt.
        waitForStatus("notes(1).txt", Progress.FINISH);

        assertEquals("first", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath())));
        assertEquals("second", new String(Files.readAllBytes(new File(folder, "notes(1).txt").toPath())));
    }

    @Test
    public void failingExternalDownloaderFallsBackToBuiltInDownload() throws Exception {
        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        adm.applicationInfo = new ApplicationInfo();
        adm.applicationInfo.packageName = adm.packageName;
        // The package is installed, so the app can find the external downloader.
        shadowOf(browser.getPackageManager()).installPackage(adm);
        // The downloader is installed but its screen can't be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The external downloader is chosen in the settings, so the failure above is reached and
        // the built-in download has to take over.
        Settings.getInstance().setUseExternalDownloader(true);
        server.enqueue(new MockResponse().setBody("data"));

        // No MIME type is given, so the name comes from the URL path.
        pageDownload(server.url("/f/x.bin").toString(), null, null, 4).findViewById(R.id.download).performClick();
        waitForStatus("x.bin", Progress.FINISH);
        assertEquals("data", new String(Files.readAllBytes(new File(folder, "x.bin").toPath())));
    }

    @Test
    public void serverErrorEndsInErrorState() throws Exception {
        // The only queued response is a 500, so the download cannot succeed.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        // An extension over 4 letters is replaced by the MIME type's.
        Dialog sheet = pageDownload(server.url("/mail/letter.message").toString(), null, "message/rfc822", 0);
        assertEquals("letter.mht", text(sheet, R.id.filename));
        sheet.findViewById(R.id.download).performClick();
        waitForStatus("letter.mht", Progress.ERROR);

        DownloadManagerActivity manager = openManagerFromMenu();
        RecyclerView running = downloadingList(manager);
        // A failed task stays on the running page showing the error text and never reaches the
        // finished page.
        assertEquals(1, dataOf(running).size());
        assertEquals(manager.getString(R.string.download_error),
                ((TextView) running.getChildAt(0).findViewById(R.id.state)).getText().toString());
        assertEquals(0, dataOf(showFinishedPage(manager)).size());
    }

    @Test
    public void mainMenuDownloadsOpensManagerOnRunningPage() {
        DownloadManagerActivity manager = openManagerFromMenu();
        TabLayout tabs = manager.findViewById(R.id.download_manager_tabs);
        // With no page asked for, the manager opens on tab 0, showing the running list and hiding
        // the finished one.
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.download_manager_downloading).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.download_manager_downloaded).getVisibility());
    }

    @Test
    public void savedPagesAreListedOnTheThirdPageOpenedAndDeleted() throws Exception {
        // The current tab's WebView is the one whose engine is replaced and whose title is set.
        WebView webView = findWebView(CoreManager.getInstance().getTabModelSelector().getCurrentTab().getContentView());
        // Robolectric's WebView writes no archive, so its provider is wrapped to write the file
        // and report the path.
        writeArchivesLikeTheEngine(webView);
        File first = savePageFromMenu(webView, "First page");
        // Spaces the two saves apart so their times differ and "newest first" has a clear answer.
        Thread.sleep(10);
        File second = savePageFromMenu(webView, "Second page");
        assertTrue(first.exists() && second.exists());

        // "View" on the snackbar opens the manager on its third page, newest first.
        findByText(browser.getWindow().getDecorView(), browser.getString(R.string.cr)).performClick();
        // The snackbar's "View" action asks for the manager with selectedPage 2, the third page.
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("selectedPage", -1));
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Opening on page 2 hides the finished page.
        assertEquals(View.GONE, manager.findViewById(R.id.download_manager_downloaded).getVisibility());
        RecyclerView saved = layout((RecyclerView) manager.findViewById(R.id.download_manager_saved).findViewById(android.R.id.list));
        assertEquals(2, dataOf(saved).size());
        // The newest saved page is the top row.
        assertEquals("Second page.mht", ((TextView) saved.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // A tap loads the archive in the browser.
        saved.getChildAt(1).performClick();
        // Tapping a saved row starts an activity with the archive's file URI as its data.
        assertEquals(Uri.fromFile(first), shadowOf(manager).getNextStartedActivity().getData());

        // Deleting one removes its row and its file.
        saved.getChildAt(0).performLongClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirm dialog's positive button deletes the row and its file.
        ShadowLooper.idleMainLooper();
        assertFalse(second.exists());
        assertTrue(first.exists());
        // The database now holds one offline page, so the row was removed from storage as well as
        // from the list.
        assertEquals(1, com.vs.browser.dataprovider.DataManager.getInstance().getDatabaseManager().getOfflinePages().size());
        assertEquals(1, dataOf(saved).size());
    }

    @Test
    public void runningTaskScrolledOffLeavesTheListWhenItFinishes() throws Exception {
        // Holds the reply for first.bin until the test releases it, keeping that task running.
        final CountDownLatch go = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Every other path gets a 500, so the four other tasks end in error and stay on
                // the running page.
                if (!request.getPath().contains("first")) {
                    return new MockResponse().setResponseCode(500);
                }
                go.await();
                return new MockResponse().setBody("done");
            }
        });
        // The others are added from 4 down to 1, then first.bin last; the test reads first.bin's
        // task from index 0.
        for (int i = 4; i >= 1; i--) {
            pageDownload(server.url("/e/other" + i + ".bin").toString(), null, null, 0).findViewById(R.id.download).performClick();
            waitForStatus("other" + i + ".bin", Progress.ERROR);
        }
        pageDownload(server.url("/a/first.bin").toString(), null, null, 4).findViewById(R.id.download).performClick();
        final RecyclerView running = downloadingList(openManagerFromMenu());
        Object first = dataOf(running).get(0);
        // A list one row high, scrolled to its end: the first row's holder now shows a later task.
        RecyclerView.ViewHolder holder = oneRowHighScrolledDown(running, 4);
        String shown = ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
        // Confirms the holder really shows another task before first.bin finishes.
        assertFalse("first.bin".equals(shown));

        // Releases first.bin, which finishes and must leave the running list: five rows become
        // four.
        go.countDown();
        waitFor("a row leaves", () -> dataOf(running).size() == 4);
        assertFalse(dataOf(running).contains(first));
        // The captured holder keeps its title, so first.bin's finish did not write into a holder
        // now showing another task.
        assertEquals(shown, ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void finishedRowScrolledOffKeepsItsTaskWhileAnotherRedownloads() throws Exception {
        final CountDownLatch go = new CountDownLatch(1);
        // Counts first.bin requests; only the second one, the redownload, blocks on the latch.
        final AtomicInteger firstCalls = new AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().contains("first") && firstCalls.incrementAndGet() > 1) {
                    go.await();
                }
                return new MockResponse().setBody("done");
            }
        });
        // Six other files finish first, so the finished list is long enough to scroll the top row
        // away.
        for (int i = 6; i >= 1; i--) {
            pageDownload(server.url("/f/other" + i + ".bin").toString(), null, null, 4).findViewById(R.id.download).performClick();
            waitForStatus("other" + i + ".bin", Progress.FINISH);
        }
        pageDownload(server.url("/f/first.bin").toString(), null, null, 4).findViewById(R.id.download).performClick();
        waitForStatus("first.bin", Progress.FINISH);
        RecyclerView finished = showFinishedPage(openManagerFromMenu());
        // The task object is kept so its status can be polled after its row has scrolled off.
        final DownloadTask first = (DownloadTask) dataOf(finished).get(0);
        finished.getChildAt(0).performLongClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);    // "redownload"
        // Idles up to one second so the menu choice, item 1 "redownload", starts the new request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Scrolls six rows down, so the holder that showed first.bin now shows another file.
        RecyclerView.ViewHolder holder = oneRowHighScrolledDown(layout(finished), 6);
        String shown = ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
        assertFalse("first.bin".equals(shown));

        go.countDown();
        // Waits on the task object itself, since its row is no longer on screen.
        waitFor("first.bin again", () -> first.progress.status == Progress.FINISH);
        // Leaves time for updates from the finish to be posted, then runs them before the title is
        // checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The holder still shows the other file, so the redownload's updates did not land in the
        // reused holder.
        assertEquals(shown, ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    }

    /** Lays the list out one row high and scrolls it down row by row; returns the holder first shown on top. */
    private static RecyclerView.ViewHolder oneRowHighScrolledDown(RecyclerView list, int rows) {
        // The height of one row, read from the list's current layout; a row must already be laid
        // out.
        int row = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        // Resizes the list to exactly one row, so at most one row's holder is bound at a time.
        list.layout(0, 0, 1080, row);
        // Taken before scrolling, while it still shows position 0.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        for (int i = 0; i < rows; i++) {
            // Each step moves one row, so after the loop position 0 is off screen and its holder
            // can be bound to another row.
            list.scrollBy(0, row);
        }
        return holder;
    }

    /** The device engine's part: saveWebArchive writes the page to the given file and reports its path. */
    private static void writeArchivesLikeTheEngine(WebView webView) {
        // Keeps the real provider so every other call can be forwarded to it unchanged.
        final Object engine = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("saveWebArchive")) {
                        // Calls other than saveWebArchive go to the kept provider with the same
                        // arguments.
                        return method.invoke(engine, args);
                    }
                    // args[0] is the target path and args[2] the callback; the fake archive is
                    // written there and the same path is reported back.
                    Files.write(new File((String) args[0]).toPath(), "archive".getBytes());
                    ((ValueCallback<String>) args[2]).onReceiveValue((String) args[0]);
                    return null;
                }));
    }

    private File savePageFromMenu(WebView webView, String title) {
        // The page title chosen here becomes the file name, so "First page" saves as "First
        // page.mht".
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        // Opens the main menu, then clicks the item with id j_ inside iy and idles so the save
        // runs.
        browser.findViewById(R.id.bottombar_menu).performClick();
        ShadowLooper.idleMainLooper();
        browser.findViewById(R.id.iy).findViewById(R.id.j_).performClick();
        ShadowLooper.idleMainLooper();
        // The file the save is expected to write under external storage, named after the title.
        return new File(Environment.getExternalStorageDirectory(), "PureBrowser/offline/" + title + ".mht");
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A page download with "ask before download" on: returns the sheet it shows. */
    private Dialog pageDownload(String url, String disposition, String mimeType, long length) {
        fireDownload(url, disposition, mimeType, length);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Fails at once if no sheet is showing, so later steps never work on a stale or null
        // dialog.
        assertTrue("the download sheet shows", sheet != null && sheet.isShowing());
        return sheet;
    }

    /** Fires the current tab's WebView download event, as a page's link to a file does. */
    private void fireDownload(String url, String disposition, String mimeType, long length) {
        // Clears earlier dialogs, so getLatestDialog reports only what this event shows.
        ShadowDialog.reset();
        WebView webView = findWebView(CoreManager.getInstance().getTabModelSelector().getCurrentTab().getContentView());
        // Fires the event the way WebView would when a link starts a download.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, UA, disposition, mimeType, length);
        // Runs the posted work that shows the sheet or starts the download.
        ShadowLooper.idleMainLooper();
    }

    private DownloadManagerActivity openManagerFromMenu() {
        browser.findViewById(R.id.bottombar_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The menu item with id j0 inside iy must start the manager activity, which is then built
        // by hand from the same intent.
        browser.findViewById(R.id.iy).findViewById(R.id.j0).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().visible().get();
        // Lets the manager's posted loading reach its lists before they are read.
        ShadowLooper.idleMainLooper();
        return manager;
    }

    private static RecyclerView downloadingList(DownloadManagerActivity manager) {
        return layout((RecyclerView) manager.findViewById(R.id.download_manager_downloading));
    }

    private static RecyclerView showFinishedPage(DownloadManagerActivity manager) {
        ((TabLayout) manager.findViewById(R.id.download_manager_tabs)).getTabAt(1).select();
        // Selecting tab 1 makes the finished page visible; the check fails early if it did not.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.download_manager_downloaded).getVisibility());
        return layout((RecyclerView) manager.findViewById(R.id.download_manager_downloaded).findViewById(android.R.id.list));
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A fixed 1080 × 1920 layout, because the lists have no real screen and would hold no
        // child rows otherwise.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static List<?> dataOf(RecyclerView list) {
        // Both pages use BaseQuickAdapter, whose data list is what the tests count.
        return ((BaseQuickAdapter) list.getAdapter()).getData();
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView found under the view, or null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // i * 31 alone would repeat every 256 bytes; the added i / 251 makes bytes 256 apart
            // differ, so a shifted chunk fails the compare.
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    /** Waits until the engine's store (what the manager lists) holds the file name with the status. */
    private static void waitForStatus(final String fileName, final int status) throws Exception {
        waitFor(fileName + " status " + status, () -> {
            // Scans the rows the engine's query returns; this is the store the manager lists from.
            for (Progress p : DownloadManager.getInstance().query(null, null, null, null, null, null, null)) {
                if (fileName.equals(p.fileName) && p.status == status) {
                    return true;
                }
            }
            return false;
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s, which leaves room for the throttled 19.5 s body in the pause test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeps to let worker threads move on, then idles so their posted main-thread work
            // runs before the next check.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // A final idle runs anything posted by the change that made the condition true.
        ShadowLooper.idleMainLooper();
    }
}
