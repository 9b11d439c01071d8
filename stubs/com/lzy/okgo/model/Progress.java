// Stand-in for the okgo library (com.lzy.okgo.model.Progress), written from its callers in this project.
package com.lzy.okgo.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The state of one download. Status values are stored as is, and callers query FINISH as 5.
 */
public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** Bytes; 0 while unknown. */
    public long totalSize;
    public long currentSize;
    /** Bytes per second. */
    public transient long speed;
    public int status;
    public long date;
    /** Request headers, sent again when the task resumes. */
    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();
}
