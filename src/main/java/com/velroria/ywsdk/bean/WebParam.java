/*
 * Public fields named like keys the page sends to chooseImage and mapNavigation.
 */
package com.velroria.ywsdk.bean;

public class WebParam {
    public String type;
    public String latitude;
    public String longitude;
    public String address;
}
