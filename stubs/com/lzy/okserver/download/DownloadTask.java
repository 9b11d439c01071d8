// Stand-in for the okserver library (com.lzy.okserver.download.DownloadTask), written from its callers in this project.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetches progress.url into folder/fileName over OkHttp on OkDownload's pool,
 * resuming a partial file with a Range header. State changes are stored through DownloadManager
 * and reported to the registered listeners on the main thread.
 */
public class DownloadTask implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public Progress progress;

    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    /** Bumped by start, pause and remove; a transfer stops once the value it began with is gone. */
    private int run;
    private Call call;

    public DownloadTask(String tag, GetRequest<?> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.headers.putAll(request.getHeaders());
        progress.folder = OkDownload.getInstance().getFolder();
        progress.status = Progress.NONE;
        progress.date = System.currentTimeMillis();
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(String.valueOf(listener.tag), listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        synchronized (listeners) {
            listeners.remove(tag);
        }
    }

    /**
     * Unlike the library's task, this stub does not throw when save() has not run first, because
     * it saves by itself. It also does not treat a finished task apart: a FINISH task starts a new
     * transfer from the file's length. The library's task instead reports the finish again, or
     * reports an error when the file is missing or its size differs from totalSize.
     */
    public void start() {
        synchronized (this) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                return;
            }
            run++;
            progress.status = Progress.WAITING;
            progress.speed = 0;
        }
        // The file is made at once, so a second download of the same name sees it taken.
        File file = getFile();
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        save();
        post(EVENT_START, null);
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
                return;
            }
            stopRun();
            progress.status = Progress.PAUSE;
        }
        save();
        post(EVENT_PROGRESS, null);
    }

    public void restart() {
        pause();
        getFile().delete();
        synchronized (this) {
            progress.status = Progress.NONE;
            progress.currentSize = 0;
            progress.totalSize = 0;
            progress.fraction = 0;
        }
        start();
    }

    public DownloadTask remove(boolean deleteFile) {
        synchronized (this) {
            stopRun();
            DownloadManager.getInstance().delete(progress.tag);
        }
        if (deleteFile) {
            getFile().delete();
        }
        OkDownload.getInstance().removeTask(progress.tag);
        post(EVENT_REMOVE, null);
        return this;
    }

    @Override
    public void run() {
        final int myRun;
        synchronized (this) {
            if (progress.status != Progress.WAITING) {
                return;
            }
            myRun = run;
            progress.status = Progress.LOADING;
        }
        // This stub needs fileName set before the task runs. The library's task takes the name
        // from the response or the URL when none is set.
        File file = getFile();
        progress.filePath = file.getAbsolutePath();
        try {
            file.getParentFile().mkdirs();
            long offset = file.exists() ? file.length() : 0;
            Request.Builder builder = new Request.Builder().url(progress.url);
            for (Map.Entry<String, String> header : progress.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            if (offset > 0) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            Call newCall = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
            synchronized (this) {
                if (run != myRun) {
                    return;
                }
                call = newCall;
            }
            Response response = newCall.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // When a resumed request gets a full 200 answer, this stub starts the file over
                // from byte 0. The library's task instead reports an error because the breakpoint
                // does not exist.
                if (response.code() != 206) {
                    offset = 0;
                }
                ResponseBody body = response.body();
                long length = body.contentLength();
                progress.currentSize = offset;
                progress.totalSize = length < 0 ? 0 : offset + length;
                InputStream in = body.byteStream();
                OutputStream out = new FileOutputStream(file, offset > 0);
                try {
                    byte[] buffer = new byte[8192];
                    long lastTime = System.nanoTime() / 1000000;
                    long lastSize = offset;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        synchronized (this) {
                            if (run != myRun) {
                                return;
                            }
                            progress.currentSize += n;
                            if (progress.totalSize > 0) {
                                progress.fraction = progress.currentSize * 1f / progress.totalSize;
                            }
                            long now = System.nanoTime() / 1000000;
                            if (now - lastTime >= OkGo.REFRESH_TIME) {
                                progress.speed = (progress.currentSize - lastSize) * 1000 / Math.max(1, now - lastTime);
                                lastTime = now;
                                lastSize = progress.currentSize;
                                save();
                                post(EVENT_PROGRESS, null);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            synchronized (this) {
                if (run != myRun) {
                    return;
                }
                progress.status = Progress.FINISH;
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                progress.date = System.currentTimeMillis();
                save();
            }
            post(EVENT_FINISH, file);
        } catch (Exception e) {
            synchronized (this) {
                if (run != myRun) {
                    return;
                }
                progress.status = Progress.ERROR;
                progress.speed = 0;
                save();
            }
            e.printStackTrace();
            post(EVENT_ERROR, null);
        }
    }

    /** Ends the current transfer, if any. The caller holds the lock. */
    private void stopRun() {
        run++;
        progress.speed = 0;
        if (call != null) {
            call.cancel();
            call = null;
        }
        OkDownload.getInstance().getThreadPool().remove(this);
    }

    private File getFile() {
        String folder = progress.folder != null ? progress.folder : OkDownload.getInstance().getFolder();
        return new File(folder, progress.fileName);
    }

    private static final int EVENT_START = 0;
    private static final int EVENT_PROGRESS = 1;
    private static final int EVENT_ERROR = 2;
    private static final int EVENT_FINISH = 3;
    private static final int EVENT_REMOVE = 4;

    private void post(final int event, final File file) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> list;
                synchronized (listeners) {
                    list = new ArrayList<>(listeners.values());
                }
                for (DownloadListener listener : list) {
                    switch (event) {
                        case EVENT_START:
                            listener.onStart(progress);
                            break;
                        case EVENT_PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case EVENT_ERROR:
                            listener.onError(progress);
                            break;
                        case EVENT_FINISH:
                            listener.onFinish((Object) file, progress);
                            break;
                        case EVENT_REMOVE:
                            listener.onRemove(progress);
                            break;
                    }
                }
                if (event == EVENT_REMOVE) {
                    synchronized (listeners) {
                        listeners.clear();
                    }
                }
            }
        });
    }
}
