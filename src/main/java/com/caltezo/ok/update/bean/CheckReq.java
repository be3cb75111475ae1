package com.caltezo.ok.update.bean;

/**
 * Query parameters of the version check.
 */
public class CheckReq {
    public int appid;
    public int versionCode;

    /**
     * The fields as a URL query string (without the leading '?').
     */
    public String convertToParams() {
        return "appid=" + appid + "&versionCode=" + versionCode;
    }
}
