/*
 * Requests a media URL asynchronously with OkHttp and copies its size, disposition and type
 * headers into the SniffedMedia. It then derives a file name from them and adds the media to
 * SniffedMediaList, posting an event only when the add succeeds. Failed calls and cancelled or
 * unsuccessful responses are dropped without notice.
 */
package com.vs.browser.core.impl.sniffer;

import android.text.TextUtils;

import java.io.IOException;

import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.http.HttpClientProvider;
import com.vs.browser.downloadprovider.util.DownloadChecker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public class SniffedMediaFetcher {

    public static void fetchFileInfo(final SniffedMedia media) {
        // A plain GET is sent, so the body may start downloading; only the headers are read before
        // the response is closed.
        Request.Builder builder = new Request.Builder().url(media.getVideoUrl()).get();
        Request request = builder.build();
        Call call = HttpClientProvider.getInstance().getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }

            @Override
            public void onResponse(Call call, Response response) {
                // Cancelled calls and unsuccessful statuses go to the else branch, which still
                // closes the response.
                if (!call.isCanceled() && response.isSuccessful() && response.headers() != null) {
                    try {
                        Headers headers = response.headers();
                        String contentLength = headers.get("content-length");
                        String contentDisposition = headers.get("content-disposition");
                        String contentType = headers.get("content-type");
                        if (!TextUtils.isEmpty(contentLength)) {
                            // A malformed length such as "12abc" throws NumberFormatException,
                            // which is printed; the size stays 0 and the other headers are still
                            // applied.
                            try {
                                media.setFileSize(Long.parseLong(contentLength));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(contentDisposition)) {
                            media.setContentDisposition(contentDisposition);
                        }
                        if (!TextUtils.isEmpty(contentType)) {
                            media.setMimeType(contentType);
                        }
                        // Uses the response MIME type when one was set, otherwise the guess from
                        // the extension; contentDisposition may be null here.
                        final String fileName = DownloadChecker.generateFileName(media.getVideoUrl(), contentDisposition, media.getMimeType());
                        media.setFileName(fileName);
                        // Added first, so a listener of the event finds the media in the list; a URL
                        // that is already listed posts no second event.
                        if (SniffedMediaList.add(media)) {
                            EventBus.getInstance().post(new EventMessage(1281, media));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the response even when header handling or
                        // the event post throws.
                        response.close();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

}
