/*
 * Carries the fields of a payment order under the JSON keys named in each SerializedName, so Gson
 * can turn such JSON into this object and back. The first keys match the ones the payment plugin
 * puts into its request. Plain getters and setters give access, and none of them checks or
 * converts a value.
 */
package com.yi.city.tong;

import com.google.gson.annotations.SerializedName;

public class PaymentDataBean {
    @SerializedName("CJUserTokenKey")
    private String cJUserTokenKey;
    @SerializedName("CJOrderIDKey")
    private String cJOrderIDKey;
    @SerializedName("CJMerchantIDKey")
    private String cJMerchantIDKey;
    @SerializedName("CJTermIdKey")
    private String cJTermIdKey;
    /**
     * A boxed Double, so a missing or null amount in the JSON stays null rather than 0.0; code
     * that unboxes it must check for null first.
     */
    @SerializedName("CJOrderAmtKey")
    private Double cJOrderAmtKey;
    @SerializedName("CJOrderDescKey")
    private String cJOrderDescKey;
    @SerializedName("CJOrderDateKey")
    private String cJOrderDateKey;
    @SerializedName("CJOutVendorId")
    private String cJOutVendorId;
    @SerializedName("CJSitNo")
    private String cJSitNo;

    /**
     * Gson binds through the fields, not these accessors, so the lowercase c after get in their
     * names does not change the JSON keys.
     */
    public String getcJUserTokenKey() {
        return cJUserTokenKey;
    }

    public void setcJUserTokenKey(String cJUserTokenKey) {
        this.cJUserTokenKey = cJUserTokenKey;
    }

    public String getcJOrderIDKey() {
        return cJOrderIDKey;
    }

    public void setcJOrderIDKey(String cJOrderIDKey) {
        this.cJOrderIDKey = cJOrderIDKey;
    }

    public String getcJMerchantIDKey() {
        return cJMerchantIDKey;
    }

    public void setcJMerchantIDKey(String cJMerchantIDKey) {
        this.cJMerchantIDKey = cJMerchantIDKey;
    }

    public String getcJTermIdKey() {
        return cJTermIdKey;
    }

    public void setcJTermIdKey(String cJTermIdKey) {
        this.cJTermIdKey = cJTermIdKey;
    }

    public Double getcJOrderAmtKey() {
        return cJOrderAmtKey;
    }

    public void setcJOrderAmtKey(Double cJOrderAmtKey) {
        this.cJOrderAmtKey = cJOrderAmtKey;
    }

    public String getcJOrderDescKey() {
        return cJOrderDescKey;
    }

    public void setcJOrderDescKey(String cJOrderDescKey) {
        this.cJOrderDescKey = cJOrderDescKey;
    }

    public String getcJOrderDateKey() {
        return cJOrderDateKey;
    }

    public void setcJOrderDateKey(String cJOrderDateKey) {
        this.cJOrderDateKey = cJOrderDateKey;
    }

    public String getcJSitNo() {
        return cJSitNo;
    }

    public void setcJSitNo(String cJSitNo) {
        this.cJSitNo = cJSitNo;
    }

    public String getcJOutVendorId() {
        return cJOutVendorId;
    }

    public void setcJOutVendorId(String cJOutVendorId) {
        this.cJOutVendorId = cJOutVendorId;
    }
}
