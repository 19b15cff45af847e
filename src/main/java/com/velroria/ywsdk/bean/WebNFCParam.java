/*
 * Public fields named like the card answers the page receives, such as result, card_no, mac1 and
 * balance.
 */
package com.velroria.ywsdk.bean;

public class WebNFCParam {
    public String result;
    public String card_no;
    public String cardtype;
    public String qbaccbal;
    public String mac1;
    public String trno;
    public String random;
    public String qbpsam;
    public String amt;
    public String balance;
}
