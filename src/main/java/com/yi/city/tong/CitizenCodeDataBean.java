/*
 * Holds a token and a code type that Gson reads from or writes to the JSON keys "token" and
 * "codeType"; each getter returns null until a value is set.
 */
package com.yi.city.tong;

import com.google.gson.annotations.SerializedName;

public class CitizenCodeDataBean {
    @SerializedName("token")
    private String token;
    @SerializedName("codeType")
    private String codeType;

    public String getToken() {
        return token;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }
}
