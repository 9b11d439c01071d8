package com.vs.browser.core.apis;

/**
 * WebBackForwardList接口
 */
public interface BackForwardList {
}
