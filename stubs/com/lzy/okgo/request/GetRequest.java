// Stand-in for the okgo library (com.lzy.okgo.request.GetRequest), written from its callers in this project.
package com.lzy.okgo.request;

import java.util.LinkedHashMap;

/**
 * A GET request: its URL and the headers to send.
 */
public class GetRequest<T> {
    private final String url;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> headers(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }
}
