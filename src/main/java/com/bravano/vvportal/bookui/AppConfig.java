package com.bravano.vvportal.bookui;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.parser.ServerApi;

/**
 * How the app is set up on this device: the server address, the app type rules and the switches
 * that the store and the viewer read. VVPApplication.instance.config is the instance.
 */
public class AppConfig {

    /**
     * The address of the server the app talks to. The promo tables key their rows by it, so the
     * data of one server never shows under another.
     */
    public static String baseUrl = "";

    /** The app type that an app becomes when its page show type is 0 (AppInitializer.adjustCode). */
    public static final int APP_TYPE_CONVERTED = 5;

    /** app_mark 1: the app is set up for a baby (parseAppConfig defaults app_mark to 2). */
    private static final int BABY_MARK = 1;

    /** One hour: app info younger than this is used as it is (AppInitializer). */
    private static final long APP_INFO_TTL_SECONDS = 3600;

    /**
     * Every app type but the converted one needs page_show_type: with it missing the app info is
     * incomplete, and with 0 the type becomes APP_TYPE_CONVERTED.
     */
    public static boolean needsConversion(int appType) {
        return appType != APP_TYPE_CONVERTED;
    }

    /** A page of another app is saved under that app's page name. */
    public static boolean isUseRelPageName(int targetAppId) {
        return targetAppId > 0;
    }

    /** A page of this app (no other app named) goes by its page id alone. */
    public static boolean isPageIdOnly(int targetAppId) {
        return targetAppId <= 0;
    }

    /** No app info has been fetched yet on this device. */
    public static boolean isFirstRun() {
        return AppPrefs.getGetAppInfoTime() == 0;
    }

    /** The stored app info is young enough to be used without asking the server. */
    public static boolean isDataCached() {
        return !isFirstRun() && System.currentTimeMillis() / 1000 - AppPrefs.getGetAppInfoTime() < APP_INFO_TTL_SECONDS;
    }

    /** No network, but the data of an earlier run is there to show. */
    public static boolean isOfflineReady() {
        return !isFirstRun() && !ServerApi.isNetworkAvailable();
    }

    /** A guest (member type 2) may not share. */
    public static boolean isShareRestricted() {
        return VVPApplication.instance.user == null || VVPApplication.instance.user.isGuest();
    }

    /** Sharing needs the network. */
    public static boolean isShareDisabled() {
        return !ServerApi.isNetworkAvailable();
    }

    /** A baby's app shows no links out of it. */
    public static boolean isShareHidden() {
        return VVPApplication.instance.config.isBabyMode();
    }

    public boolean isBabyMode() {
        return AppPrefs.getBabyStatus() == BABY_MARK;
    }
}
