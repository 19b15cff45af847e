/*
 * Receives the page's result JSON when SmkUtilsBuilder.callBackparment runs.
 */
package com.velroria.ywsdk.web;

public interface SmkCallBack {
    void CallBackScuess(String resultJson);
}
