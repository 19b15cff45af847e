/*
 * Maps each openable SDK function to the string resource holding its page address.
 */
package com.velroria.ywsdk.bean;

import com.velroria.ywsdk.R;

public enum SmkFunction {
    PAYMENT(R.string.smk_payment_url);

    /** 功能页面地址的字符串资源 */
    public final int url;

    SmkFunction(int url) {
        this.url = url;
    }
}
