// Stand-in for the okgo library (com.lzy.okgo.OkGo), written from its callers in this project.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

/**
 * Holds the application context and the OkHttpClient the downloads use.
 */
public class OkGo {
    /** Least time in ms between two progress callbacks of one task. */
    public static long REFRESH_TIME = 300;

    private static final OkGo INSTANCE = new OkGo();

    private Context context;
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkGo init(Application application) {
        context = application;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /**
     * Null before init in this stub. The library's OkGo throws instead.
     */
    public Context getContext() {
        return context;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
