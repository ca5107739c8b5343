package com.bravano.vvportal.config;

import com.bravano.vvportal.bookui.AppConfig;

/**
 * What the running app knows of itself: its ids on the server, its version and type, and the
 * credentials that AppPrefs keeps. VVPApplication.instance.appInfo holds it.
 */
public class AppInfo {

    public String openAppId = "";
    public String appVersion = "";
    public int appType;
    public int categoryType;
    public String cud = "";
    public String ts = "";
    /** Written into every statistic record (StatsFileManager.putCommonInfo) and crash report. */
    public String appCode = "";
    public String appToken = "";
    public String deviceToken = "";
    public String deviceVersion = android.os.Build.VERSION.RELEASE;

    public void setCredentials(String cud, String ts) {
        this.cud = cud;
        // the server the app talks to, by which the promo rows are kept
        AppConfig.baseUrl = cud;
        this.ts = ts;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
