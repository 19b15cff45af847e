/*
 * Public fields named like the keys of the location and picture answers to the page.
 */
package com.velroria.ywsdk.bean;

import java.util.List;

public class WebBackParam {
    public String coordinate;
    public String latitude;
    public String longitude;
    public String result;
    public String msg;
    public List<String> data;
}
