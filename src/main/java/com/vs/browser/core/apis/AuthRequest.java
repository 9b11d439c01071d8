package com.vs.browser.core.apis;

/**
 * An HTTP authentication request from a page; the host answers it with proceed or cancel.
 */
public interface AuthRequest {

    /**
     * The host and realm as sent by the server, for showing in a login prompt.
     */
    String getHost();

    String getRealm();

    void proceed(String username, String password);

    void cancel();
}
