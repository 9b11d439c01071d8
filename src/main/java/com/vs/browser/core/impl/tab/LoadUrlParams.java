/*
 * Carries a URL and optional extra request headers to a tab's content; headers stay null until
 * set, and Tab.loadUrl may add a DNT entry.
 */
package com.vs.browser.core.impl.tab;

import java.util.HashMap;

public class LoadUrlParams {
    private String url;
    private HashMap<String, String> headers;
    public LoadUrlParams(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public void setHeaders(HashMap<String, String> header){
        this.headers = header;
    }
    public HashMap<String,String> getHeaders(){
        return headers;
    }
}
