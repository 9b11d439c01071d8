// Stand-in for the okserver library (com.lzy.okserver.download.DownloadListener), written from its callers in this project.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

/**
 * Receives one task's events on the main thread. A task keeps one listener per tag.
 */
public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    /** The task calls this form; callers override either form. */
    public void onFinish(Object file, Progress progress) {
        onFinish((File) file, progress);
    }

    /**
     * Empty here, unlike okserver, where onFinish is abstract.
     */
    public void onFinish(File file, Progress progress) {
    }

    public abstract void onRemove(Progress progress);
}
