/*
 * Public fields named like keys the page sends to rechargeCard and writeCardData.
 */
package com.velroria.ywsdk.bean;

public class WebNFCBean {
    public String tr_amt;
    public String qbtrtime;
    public String mac2;
}
