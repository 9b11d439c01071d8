// Stand-in for the okserver library (com.lzy.okserver.OkDownload), written from its callers in this project.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The live download tasks by tag, the folder new tasks save into and the pool they run on.
 */
public class OkDownload {
    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor threadPool =
            new ThreadPoolExecutor(3, 6, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

    private OkDownload() {
        try {
            DownloadManager.getInstance().pauseUnfinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** The task with this tag, or a new one for the request. */
    public static DownloadTask request(String tag, GetRequest<?> request) {
        Map<String, DownloadTask> map = getInstance().taskMap;
        DownloadTask task = map.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            map.put(tag, task);
        }
        return task;
    }

    /** One task for each stored progress, reusing the live task of the same tag. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        Map<String, DownloadTask> map = getInstance().taskMap;
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = map.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                map.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
