/*
 * Persists the app's settings in one private SharedPreferences file, with a getter and a setter
 * per key, and copies some values into the in-memory state of VVPApplication.instance. Server
 * configuration arrives through saveAppConfig as one ContentResponse and is read back field by
 * field through the getters, each of which has its own default for a missing key. Credentials, app
 * type and category type are written here and also pushed to VVPApplication.instance.appInfo, and
 * restoreCredentials copies the stored credentials back into it on demand. Every write uses
 * apply(), which updates the in-memory preferences at once and writes to disk in the background.
 */
package com.bravano.vvportal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public final class AppPrefs {
    /**
     * Opened when the class is first initialized, so VVPApplication.instance must already be set
     * by then; a null instance makes that initialization fail and leaves the class unusable. Every
     * accessor below shares this one file, so each key name must stay unique across all of them.
     */
    public static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal", Context.MODE_PRIVATE);

    public static void setApiDomain(String apiDomain) {
        prefs.edit().putString("api_domain", apiDomain).apply();
    }

    // getter

    public static String getApiDomain() {
        // Returns null when nothing was stored, unlike most string getters here, which fall back
        // to an empty string.
        return prefs.getString("api_domain", null);
    }

    /**
     * Returns 0 until setGetAppInfoTime has stored a value.
     */
    public static long getGetAppInfoTime() {
        return prefs.getLong("get_app_info_time", 0);
    }

    /**
     * This getter and the scan and login-page getters below default to 1 until saveAppConfig
     * writes the value from the server response.
     */
    public static int getMsgShowState() {
        return prefs.getInt("msg_show_state", 1);
    }

    public static int getScanShowState() {
        return prefs.getInt("scan_show_state", 1);
    }

    public static int getLoginPageState() {
        return prefs.getInt("login_page_state", 1);
    }

    public static int getCategoryType() {
        return prefs.getInt("category_type", 1);
    }

    public static String getForceUpdateVersion() {
        // Both update-version getters fall back to the string "-1" rather than null or empty, so
        // callers comparing versions get a value even before any config is saved.
        return prefs.getString("force_update_version", "-1");
    }

    public static String getSuggestUpdateVersion() {
        return prefs.getString("suggest_update_version", "-1");
    }

    /**
     * Private, so outside code reaches this stored value only through restoreCredentials.
     */
    private static String getAppIs() {
        return prefs.getString("app_is", "");
    }

    private static String getAppTs() {
        return prefs.getString("app_ts", "");
    }

    public static int getAppType() {
        // A missing app type reads as 3.
        return prefs.getInt("app_type", 3);
    }

    public static long getAppStartTime() {
        // With no stored value this returns the current time in seconds, so a first call reports
        // now rather than 0. For example, at 1,700,000,000,123 ms the default is 1,700,000,000.
        // The stop, statistic-send and server time getters use the same fallback.
        return prefs.getLong("app_start_time", System.currentTimeMillis() / 1000);
    }

    public static long getAppStopTime() {
        return prefs.getLong("app_stop_time", System.currentTimeMillis() / 1000);
    }

    public static String getShownUpdateDialogVersion() {
        return prefs.getString("shown_update_dialog_version", "");
    }

    public static String getShownUpdateDialogLocalVersion() {
        return prefs.getString("shown_update_dialog_local_version", "");
    }

    public static String getCurVersion() {
        // Returns null when unset, while getOldVersion falls back to the app's running version.
        return prefs.getString("cur_version", null);
    }

    // setter

    public static void setGetAppInfoTime(long time) {
        prefs.edit().putLong("get_app_info_time", time).apply();
    }

    /**
     * Copies every switch and value the server sent into preferences. The app type is written
     * first through its own apply(). All other keys are staged on one editor and committed by the
     * single apply() at the end, so they become visible together. Unlike setAppTypeAndNotify, this
     * does not pass the new app type on to appInfo.
     */
    public static void saveAppConfig(ContentResponse contentResponse) {
        setAppType(contentResponse.appType);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("wx_auto_register", contentResponse.wxAutoRegister);
        //功能开关
        editor.putInt("scan_show_state", contentResponse.scanShowState);
        editor.putInt("msg_show_state", contentResponse.msgShowState);

        // login page state
        editor.putInt("login_page_state", contentResponse.loginPageState);

        // category type
        editor.putInt("category_type", 2);

        //强制更新版本
        editor.putString("force_update_version", contentResponse.forceUpdateVersion);
        //建议更新版本
        editor.putString("suggest_update_version", contentResponse.suggestUpdateVersion);
        // The update flag and URL are read back by getUpdateFlag and getUpdateUrl, which default
        // to 0 and an empty string.
        editor.putInt("update_flag", contentResponse.updateFlag);
        editor.putString("update_url", contentResponse.updateUrl);

        //搜索开关
        editor.putInt("search_status", contentResponse.searchStatus);
        editor.putString("search_text", contentResponse.searchText);

        //H5开关
        editor.putInt("web_open_status", contentResponse.webOpenStatus);
        editor.putString("app_html_domain", contentResponse.appHtmlDomain);

        // The linked app, page and company ids read back with -1 when missing, and the channel
        // status reads back with 0.
        editor.putInt("rel_other_app_id", contentResponse.relOtherAppId);
        editor.putInt("rel_other_page_id", contentResponse.relOtherPageId);
        editor.putInt("app_channel_status", contentResponse.appChannelStatus);
        editor.putInt("rel_other_company_id", contentResponse.relOtherCompanyId);

        editor.putString("coin_name", contentResponse.coinName);

        editor.putInt("is_recharge", contentResponse.isRecharge);

        // 学习报告
        editor.putInt("LEARN_REPORT_STATUS", contentResponse.learnReportStatus);
        editor.putString("LEARN_REPORT_URL", contentResponse.learnReportUrl);

        //作业功能
        editor.putInt("ASSIGNMENT_STATUS", contentResponse.assignmentStatus);
        editor.putString("ASSIGNMENT_URL", contentResponse.assignmentUrl);

        editor.putInt("BABY_STATUS", contentResponse.babyStatus);

        editor.putInt("SEND_USER_TAG", contentResponse.sendUserTag);

        editor.apply();
    }

    public static void setAppStartTime(long time) {
        prefs.edit().putLong("app_start_time", time).apply();
    }

    public static void setAppStopTime(long time) {
        prefs.edit().putLong("app_stop_time", time).apply();
    }

    /**
     * Persists both values and then hands the same pair to appInfo, so the running app sees them
     * without a reread. restoreCredentials follows the reverse path later.
     */
    public static void saveAppCredentials(String cud, String ts) {
        setAppIs(cud);
        setAppTs(ts);
        VVPApplication.instance.appInfo.setCredentials(cud, ts);
    }

    /**
     * Unlike saveAppConfig, this also updates appInfo, so the running app sees the new type at
     * once.
     */
    public static void setAppTypeAndNotify(int type) {
        setAppType(type);
        VVPApplication.instance.appInfo.setAppType(type);
    }

    // the stored category type is always 2, whatever is passed in
    public static void setCategoryType(int type) {
        prefs.edit().putInt("category_type", 2).apply();
        // appInfo gets the same constant, so the in-memory value and the stored value agree.
        VVPApplication.instance.appInfo.categoryType = 2;
    }

    /**
     * Pushes the stored pair into appInfo. If nothing was ever saved, both values arrive as the
     * getters' stored defaults, not as null.
     */
    public static void restoreCredentials() {
        String cud = getAppIs();
        String ts = getAppTs();
        VVPApplication.instance.appInfo.setCredentials(cud, ts);
    }

    // setter

    public static void setShownUpdateDialogVersion(String version) {
        prefs.edit().putString("shown_update_dialog_version", version).apply();
    }

    public static void setShownUpdateDialogLocalVersion(String version) {
        prefs.edit().putString("shown_update_dialog_local_version", version).apply();
    }

    // setter

    private static void setAppIs(String is) {
        prefs.edit().putString("app_is", is).apply();
    }

    private static void setAppTs(String ts) {
        prefs.edit().putString("app_ts", ts).apply();
    }

    private static void setAppType(int type) {
        prefs.edit().putInt("app_type", type).apply();
    }

    public static boolean isAppEnabled() {
        // Stays false until enableApp runs; no method in this class sets it back to false.
        return prefs.getBoolean("app_enable", false);
    }

    // 统计
    public static void setStatisticSendTime(long time) {
        prefs.edit().putLong("statistic_send_time", time).apply();
    }

    public static long getStatisticSendTime() {
        return prefs.getLong("statistic_send_time", System.currentTimeMillis() / 1000);
    }

    public static void setStatisticSendCount(int count) {
        prefs.edit().putInt("statistic_send_count", count).apply();
    }

    public static int getStatisticSendCount() {
        return prefs.getInt("statistic_send_count", 0);
    }

    public static void setLastClickTime(long lastClickTime) {
        prefs.edit().putLong("last_click_time", lastClickTime).apply();
    }

    public static long getLastClickTime() {
        return prefs.getLong("last_click_time", 0);
    }


    public static void enableApp() {
        prefs.edit().putBoolean("app_enable", true).apply();
    }

    /** The company whose info saveCompanyInfo keeps. */
    public static void saveCompanyId(int companyId) {
        prefs.edit().putInt("company_id", companyId).apply();
    }

    public static void saveCompanyInfo(String n, String logo, String tel, String mail) {
        // Written in one chained commit so the four fields change together; getCompanyInfo returns
        // them in this same order.
        prefs.edit()
                .putString("company_name", n)
                .putString("company_logo", logo)
                .putString("company_tel", tel)
                .putString("company_mail", mail).apply();
    }

    public static void setCompanyTime(long time) {
        prefs.edit().putLong("company_time", time).apply();
    }

    public static long getCompanyTime() {
        return prefs.getLong("company_time", 0);
    }

    /**
     * The array order is name, logo, tel, mail, matching saveCompanyInfo, and each missing entry
     * is an empty string.
     */
    public static String[] getCompanyInfo() {
        return new String[] {
                prefs.getString("company_name", ""),
                prefs.getString("company_logo", ""),
                prefs.getString("company_tel", ""),
                prefs.getString("company_mail", "")
        };
    }

    public static String getPagePerName() {
        // The fallback is a localized string resource looked up on each call, so it follows the
        // current locale until setPagePerName stores a value. The other page-name getters work the
        // same way.
        return prefs.getString("page_per_name", VVPApplication.instance.getString(R.string.sts_15023));
    }

    public static String getPageBsName() {
        return prefs.getString("page_bs_name", VVPApplication.instance.getString(R.string.sts_19007));
    }

    public static int getIsRecharge() {
        return prefs.getInt("is_recharge", 0);
    }

    public static int getWxAutoRegister() {
        // A value of -1 means saveAppConfig has never stored one.
        return prefs.getInt("wx_auto_register", -1);
    }

    public static int getRelOtherAppId() {
        return prefs.getInt("rel_other_app_id", -1);
    }

    public static int getRelOtherPageId() {
        return prefs.getInt("rel_other_page_id", -1);
    }

    public static int getAppChannelStatus() {
        return prefs.getInt("app_channel_status", 0);
    }

    public static int getRelOtherCompanyId() {
        return prefs.getInt("rel_other_company_id", -1);
    }

    public static String getAppHtmlDomain() {
        return prefs.getString("app_html_domain", null);
    }

    public static int getWebOpenStatus() {
        return prefs.getInt("web_open_status", 1);
    }

    public static int getSearchStatus() {
        return prefs.getInt("search_status", 1);
    }

    public static String getSearchText() {
        return prefs.getString("search_text", "");
    }

    public static int getUpdateFlag() {
        return prefs.getInt("update_flag", 0);
    }

    public static String getUpdateUrl() {
        return prefs.getString("update_url", "");
    }


    public static void setNotVersion2_2(boolean isNot) {
        prefs.edit().putBoolean("is_not_version_2_2", isNot).apply();
    }

    public static boolean isNotVersion2_2() {
        return prefs.getBoolean("is_not_version_2_2", false);
    }

    public static String getOldVersion() {
        // Falls back to the current appInfo version, or to an empty string when that is null, so
        // until setOldVersion runs the old version reads the same as the current one.
        return prefs.getString("old_version", VVPApplication.instance.appInfo.appVersion == null ? "" : VVPApplication.instance.appInfo.appVersion);
    }

    public static void setOldVersion(String oldVersion) {
        prefs.edit().putString("old_version", oldVersion).apply();
    }

    public static void setCurVersion(String curVersion) {
        prefs.edit().putString("cur_version", curVersion).apply();
    }

    public static String getMarketFlag() {
        return prefs.getString("market_flag", null);
    }

    public static void setMarketFlag(String marketFlag) {
        prefs.edit().putString("market_flag", marketFlag).apply();
    }

    public static String getLastSrcVersion() {
        return prefs.getString("last_src_version", "");
    }

    public static void setLastSrcVersion(String lastSrcVersion) {
        prefs.edit().putString("last_src_version", lastSrcVersion).apply();
    }

    public static boolean isRequestSsl() {
        // SSL defaults to on. disableRequestSsl is the only writer, and it can only turn it off.
        return prefs.getBoolean("request_ssl", true);
    }

    public static void disableRequestSsl() {
        prefs.edit().putBoolean("request_ssl", false).apply();
    }

    public static void setServerTime(long serverTime) {
        prefs.edit().putLong("server_time", serverTime).apply();
    }

    public static long getServerTime() {
        return prefs.getLong("server_time", System.currentTimeMillis() / 1000);
    }

    public static int getSendUserTag() {
        return prefs.getInt("SEND_USER_TAG", 0);
    }

    public static int getSeq() {
        return prefs.getInt("seq", 0);
    }

    public static void setSeq(int seq) {
        prefs.edit().putInt("seq", seq).apply();
    }

    public static void setVersion219Stuff(int version) {
        prefs.edit().putInt("version_2_19_stuff", version).apply();
    }

    public static int getVersion219Stuff() {
        return prefs.getInt("version_2_19_stuff", 0);
    }

    public static int getBabyStatus() {
        // BABY_STATUS defaults to 2, unlike the neighbouring status getters, which default to -1.
        return prefs.getInt("BABY_STATUS", 2);
    }

    public static int getAssignmentStatus() {
        return prefs.getInt("ASSIGNMENT_STATUS", -1);
    }

    public static String getAssignmentUrl() {
        return prefs.getString("ASSIGNMENT_URL", "");
    }

    public static int getLearnReportStatus() {
        return prefs.getInt("LEARN_REPORT_STATUS", -1);
    }

    public static String getLearnReportUrl() {
        return prefs.getString("LEARN_REPORT_URL", "");
    }

    public static void setMobileNetworkState(int state) {
        prefs.edit().putInt("mobile_network_state", state).apply();
    }

    public static int getMobileNetworkState() {
        // A missing mobile network state reads as 2.
        return prefs.getInt("mobile_network_state", 2);
    }

    public static String getCoinName() {
        return prefs.getString("coin_name", "");
    }

    public static void setPageRecName(String pageRecName) {
        prefs.edit().putString("page_rec_name", pageRecName).apply();
    }

    public static String getPageRecName() {
        return prefs.getString("page_rec_name", VVPApplication.instance.getString(R.string.sts_19012));
    }

    public static void setPageDisName(String pageDisName) {
        prefs.edit().putString("page_dis_name", pageDisName).apply();
    }

    public static String getPageDisName() {
        return prefs.getString("page_dis_name", VVPApplication.instance.getString(R.string.sts_19023));
    }

    public static boolean isOpenTypeShowForce() {
        return prefs.getBoolean("open_type_show_force", false);
    }

    public static void setOpenTypeShowForce(boolean b) {
        prefs.edit().putBoolean("open_type_show_force", b).apply();
    }

    public static void setPagePerName(String name) {
        prefs.edit().putString("page_per_name", name).apply();
    }

    public static void setPageBsName(String name) {
        prefs.edit().putString("page_bs_name", name).apply();
    }

    public static int getViewerMenuPage(int defaultType) {
        // The caller supplies the default, so different screens can start on different menu pages.
        return prefs.getInt("viewer_menu_page", defaultType);
    }

    public static void setViewerMenuPage(int type) {
        prefs.edit().putInt("viewer_menu_page", type).apply();
    }

    public static int getViewerEpubMenuPage() {
        return prefs.getInt("viewer_epub_menu_page", 0);
    }

    public static void setViewerEpubMenuPage(int type) {
        prefs.edit().putInt("viewer_epub_menu_page", type).apply();
    }

    public static void setDeviceDefaultOrientation(int orientation) {
        prefs.edit().putInt("device_default_orientation", orientation).apply();
    }

    public static int getDeviceDefaultOrientation() {
        // ORIENTATION_UNDEFINED means no orientation has been recorded yet.
        return prefs.getInt("device_default_orientation", Configuration.ORIENTATION_UNDEFINED);
    }

    public static boolean isOldDbDeleted() {
        return prefs.getBoolean("old_db_deleted", false);
    }

    public static void markOldDbDeleted() {
        prefs.edit().putBoolean("old_db_deleted", true).apply();
    }

    public static int getPackagePage() {
        return prefs.getInt("package_page", 0);
    }

    public static void setPackagePage(int type) {
        prefs.edit().putInt("package_page", type).apply();
    }

    public static boolean isBookMenuInfo() {
        return prefs.getBoolean("book_menu_info", false);
    }

    public static void setBookMenuInfoShown() {
        prefs.edit().putBoolean("book_menu_info", true).apply();
    }

    public static void setPayMethodIndex(int index) {
        prefs.edit().putInt("pay_method_index", index).apply();
    }

    public static int getPayMethodIndex() {
        return prefs.getInt("pay_method_index", 0);
    }

    /**
     * Encodes the color as "r_g_b", so 255, 240, 200 becomes "255_240_200", and stores the two ids
     * under separate keys. Each put is its own apply(), so the three values are committed one
     * after another.
     */
    public static void saveBookBackground(int r, int g, int b, int pId, int bId) {
        //背景色
        String str = String.valueOf(r) + "_" + String.valueOf(g) + "_" + String.valueOf(b);
        prefs.edit().putString("book_background_str", str).apply();

        prefs.edit().putInt("book_background_p_book_id", pId).apply();

        prefs.edit().putInt("book_background_lesson_id", bId).apply();
    }

    /**
     * Rebuilds [r, g, b, pId, bId] from saveBookBackground's keys; for example, "255_240_200" with
     * ids 7 and 9 gives [255, 240, 200, 7, 9]. With no stored color, the empty default splits into
     * one element, the length check fails and an empty list is returned.
     */
    public static List<Integer> getBookBackgroundList() {
        List<Integer> list = new ArrayList<>();

        String str = prefs.getString("book_background_str", "");
        // Missing ids are returned as -1 inside an otherwise valid list.
        int pBookId = prefs.getInt("book_background_p_book_id", -1);
        int lessonId = prefs.getInt("book_background_lesson_id", -1);

        if (str == null) return list;

        String[] strArr = str.split("_");

        try {
            // Exactly three parts are required, so "1_2" or "1_2_3_4" yields an empty list.
            if (strArr.length == 3) {
                for (String s : strArr) {
                    list.add(Integer.parseInt(s));
                }

                list.add(pBookId);
                list.add(lessonId);

            }
        } catch (NumberFormatException e) {
            // A part that is not a number is logged, and the list keeps only the values parsed
            // before it.
            ErrorLogger.log(e);
        }

        return list;
    }

    /**
     * Each message type gets its own key by appending the number, so type 3 uses "msg_time3".
     * getMsgTime reads the same key and returns 0 when it is unset.
     */
    public static void setMsgTime(int type, long time) {
        prefs.edit().putLong("msg_time" + String.valueOf(type), time).apply();
    }

    public static long getMsgTime(int type) {
        return prefs.getLong("msg_time" + String.valueOf(type), 0);
    }
}
