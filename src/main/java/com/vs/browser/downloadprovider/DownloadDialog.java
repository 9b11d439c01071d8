/*
 * Shows a bottom sheet where the user confirms the file name, sees the save folder and the
 * reported size, and then starts the download, hands the link to an external downloader app, or
 * copies the link. show() fills the fields from the page's request data and opens the sheet.
 * start() fills the same fields and simulates a tap on the download button without ever showing
 * the sheet. Both paths reach the same click listener, which chooses between the external app and
 * startDownload(). The instance registers on the event bus in its constructor, so a folder change
 * made in the settings screen refreshes the path field.
 */
package com.vs.browser.downloadprovider;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.squareup.otto.Subscribe;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.util.SizeFormatter;
import com.vs.browser.downloadprovider.settings.DownloadPathSettingActivity;
import com.vs.browser.downloadprovider.settings.Settings;
import com.vs.browser.downloadprovider.util.DownloadChecker;
import com.vs.browser.downloadprovider.util.DownloadConfig;
import com.vs.browser.downloadprovider.util.DownloadHelper;
import com.vs.browser.downloadprovider.util.ExternalDownloaderLauncher;
import com.vs.commonview.dialog.BottomDialog;

import java.io.File;

public class DownloadDialog {
    private Context context;
    private boolean nightMode;
    private BottomDialog dialog;
    private View contentView;
    private EditText fileNameEdit;
    private EditText savePathEdit;
    private TextView sizeInfoView;
    private TextView downloadButton;
    private TextView copyLinkButton;

    /**
     * Request data stored by show() or start(); startDownload() reads these fields when download
     * is tapped, so one of those two methods must run first.
     */
    private String url;
    private String userAgent;
    private String cookie;
    /**
     * fileName and savePath are read again in startDownload() from the edit field and Settings;
     * finalFileName is the collision-free name that is actually written.
     */
    private String fileName;
    private String referer;
    private String savePath;
    private String finalFileName;
    private String sizeText;

    public DownloadDialog(Context context, boolean nightMode) {
        this.context = context;
        this.nightMode = nightMode;

        // Inflated once with no parent; the BottomDialog hosts the view, and every later show()
        // call reuses these views.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_web_download,null);
        fileNameEdit = contentView.findViewById(R.id.filename);
        savePathEdit = contentView.findViewById(R.id.savepath);
        sizeInfoView = contentView.findViewById(R.id.size_info);
        downloadButton = contentView.findViewById(R.id.download);
        copyLinkButton = contentView.findViewById(R.id.download_copy_link);
        if (nightMode) {
            contentView.setBackgroundResource(R.drawable.bg_bottom_dialog_shape_night);
        }

        dialog = new BottomDialog(this.context, R.style.BottomViewTheme_Default, contentView);

        setupClickListeners();

        // Unregistered again when the sheet is dismissed after show(), or directly in start().
        EventBus.getInstance().register(this);
    }

    /**
     * One listener is shared by the three views and picks its action by comparing the clicked
     * view's identity.
     */
    private void setupClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == savePathEdit) {
                    // Tapping the save path field opens the folder picker instead of editing text;
                    // the chosen folder comes back through onDownloadPathChanged.
                    DownloadPathSettingActivity.startActivity(context, nightMode, true);
                } else if (v == downloadButton) {
                    // hand the link to an installed external downloader when enabled
                    boolean downloadInternal = !Settings.getInstance().useExternalDownloader()  || !ExternalDownloaderLauncher.hasExternalDownloader(context);
                    // True when the external-downloader setting is off or no supported app is
                    // installed; in either case the download stays in this app.
                    if (!downloadInternal) {
                        // Falls back to the internal download when launch() returns false.
                        // Example: setting on, app installed, startActivity throws, launch returns
                        // false, downloadInternal becomes true, startDownload runs.
                        downloadInternal = !ExternalDownloaderLauncher.launch(context, url);
                    }

                    if (downloadInternal) {
                        startDownload();
                    }

                    // Every download tap dismisses the sheet, whichever path was taken, and this
                    // fires the dismiss listener set in show().
                    dialog.dismiss();

                } else if (v == copyLinkButton) {
                    copyLinkToClipboard(url);
                }
            }
        };

        savePathEdit.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        copyLinkButton.setOnClickListener(clickListener);
    }

    private void startDownload() {
        try {
            //创建下载
            savePath = Settings.getInstance().getDownloadPath();
            fileName = fileNameEdit.getText().toString();
            // Keeps existing files from being overwritten: if "a.pdf" already exists in the
            // download folder, the task writes "a(1).pdf".
            finalFileName = DownloadHelper.uniqueFileNameInDownloadDir(fileName);

            final DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(context.getApplicationContext());
            // Captured once before the listener is built; the listener callbacks use this value
            // rather than reading the setting again.
            final boolean saveDatabase = Settings.getInstance().isRecordEnabled();

            GetRequest getRequest = OkGo.<File>get(url);
            // Each header is added only when its value is non-empty, so absent values are never
            // sent as blank headers.
            if (!TextUtils.isEmpty(userAgent)) {
                getRequest.headers("User-Agent", userAgent);
            }
            if (!TextUtils.isEmpty(cookie)) {
                getRequest.headers("cookie", cookie);
            }

            if(!TextUtils.isEmpty(referer)) {
                getRequest.headers("Referer",referer);
            }

            // The task tag is the folder and file name joined with no separator added here; the
            // same name is passed to fileName().
            OkDownload.request(savePath + finalFileName, getRequest)
                    .fileName(finalFileName)
                    .save()
                    .register(new DownloadListener(""+ url.hashCode()) {
                        @Override
                        public void onStart(Progress progress) {
                        }

                        @Override
                        public void onProgress(Progress progress) {
                            // Progress is recorded on progress, error and finish; start and remove
                            // record nothing.
                            if (saveDatabase) {
                                downloadDatabase.saveProgress(progress);
                            }
                        }

                        @Override
                        public void onError(Progress progress) {
                            if (saveDatabase)
                                downloadDatabase.saveProgress(progress);
                        }

                        @Override
                        public void onFinish(File file, final Progress progress) {
                            if (saveDatabase) {
                                downloadDatabase.saveProgress(progress);
                            }
                            // Broadcasts a media scan so the finished file shows up in media apps.
                            DownloadHelper.scanMediaFile(context, file);
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    }).start();

            // The snackbar needs an Activity to find its anchor view; with any other context the
            // task still starts, but no hint is shown.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.snack_bar_anchor_stub), R.string.download_hint_add_task, Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.download_hint_click_view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the download manager on page 0.
                        DownloadConfig.showDownloads(activity, 0, nightMode);
                    }
                });
                snackbar.show();
            }
        } catch (Exception ex) {
            // Any failure, including one while building the request, is only logged; the caller
            // still dismisses the sheet.
            ex.printStackTrace();
        }
    }

    public void copyLinkToClipboard(final String text){
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The same text serves as both the clip label and its content; any exception from the
            // clipboard service is swallowed.
            ClipData clipData = ClipData.newPlainText(text, text);
            clipboardManager.setPrimaryClip(clipData);
        }catch (Exception e){}
    }

    public void show(String url,
                     String userAgent,
                     String cookie,
                     String contentDisposition,
                     String mimetype,
                     long contentLength,
                     String referer) {
        try {
            this.url = url;
            this.userAgent = userAgent;
            this.cookie = cookie;
            this.referer = referer;

            // The name comes from Content-Disposition, then the URL path, with its extension
            // checked against the MIME type.
            fileName = DownloadChecker.generateFileName(url, contentDisposition, mimetype);

            savePath = Settings.getInstance().getDownloadPath();

            // Zero or negative means the size is unknown, and the size row is then left untouched.
            if (contentLength > 0) {
                sizeText = SizeFormatter.formatSize(context, contentLength);
                sizeInfoView.setVisibility(View.VISIBLE);
                sizeInfoView.setText(context.getString(R.string.download_size) + sizeText);
            }

            fileNameEdit.setText(fileName);
            savePathEdit.setText(savePath);

            dialog.show();
            // Set after show(); on dismiss the instance stops receiving path-change events.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventBus.getInstance().unregister(DownloadDialog.this);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the download at once, without showing the sheet ("ask before download" is off).
     */
    public void start(String url, String userAgent, String cookie, String contentDisposition, String mimetype, long contentLength, String referer) {
        this.url = url;
        this.userAgent = userAgent;
        this.cookie = cookie;
        this.referer = referer;
        // Only the name field is filled; startDownload() reads the folder from Settings itself.
        fileNameEdit.setText(DownloadChecker.generateFileName(url, contentDisposition, mimetype));
        // No dismiss listener is set on this path, so the instance unregisters here.
        EventBus.getInstance().unregister(this);
        // Runs the same external-or-internal choice as a real tap, then dismisses the sheet, which
        // was never shown.
        downloadButton.performClick();
    }

    @Subscribe
    public void onDownloadPathChanged(EventMessage event) {
        // Only events of type 1027 are handled; any other EventMessage is ignored.
        if(event.getType() == 1027){
            savePath  = Settings.getInstance().getDownloadPath();
            savePathEdit.setText(savePath);
        }
    }

}
