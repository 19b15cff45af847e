/*
 * Receives one string answer for a bridge call; DWebView passes it on to the page's named
 * callback.
 */
package com.velroria.ywsdk.web;

/**
 * 页面一次调用的应答
 */
public interface CompletionHandler {
    void complete(String value);
}
