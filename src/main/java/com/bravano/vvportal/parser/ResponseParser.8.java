package com.bravano.vvportal.parser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.entity.BabyInfo;
import com.bravano.vvportal.baby.entity.GrowthRecord;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.AdDao;
import com.bravano.vvportal.data.dao.AssignmentDao;
import com.bravano.vvportal.data.dao.BabyInfoDao;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.dao.PointRecordDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.device.DisplayUtil;
import com.bravano.vvportal.entity.BookCustomField;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.event.RebateUpdatedEvent;
import com.bravano.vvportal.prefs.AdPrefs;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.prefs.CoverPrefs;
import com.bravano.vvportal.promo.dao.CashDao;
import com.bravano.vvportal.promo.dao.PromoSummaryDao;
import com.bravano.vvportal.promo.dao.RebateDao;
import com.bravano.vvportal.promo.event.PromoCodeEvent;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.promo.model.PromoSummary;
import com.bravano.vvportal.response.BaseResponse;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.sync.user.UserSaver;
import com.bravano.vvportal.util.AppTypeResolver;
import com.bravano.vvportal.util.AppTypeUtil;
import com.bravano.vvportal.util.ItemTypeUtil;
import com.bravano.vvportal.util.LoginNotifier;
import com.bravano.vvportal.util.QrCodeUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each fetch method parses a server response where status 1 means success. On success it persists
 * the parsed data, otherwise it returns or posts an error result.
 */
public final class ResponseParser {

    private static List<BookCustomField> parseBookCustomFields(JSONObject object) {
        List<BookCustomField> list = new ArrayList<>();
        JSONArray fieldArray = object.optJSONArray("book_custom_field");
        if (fieldArray != null) {
            int length = fieldArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objField = fieldArray.optJSONObject(i);
                list.add(new BookCustomField(objField.optInt("company_id"),
                        objField.optInt("book_field_type"), objField.optString("book_field_name"),
                        objField.optString("book_field_property"), objField.optInt("book_field_order"),
                        objField.optInt("book_field_is_system")));
            }
        }
        return list;
    }

    private static void noOp() {}

    public static int fetchResultCode(DbConnection opt, String servUrl, Map<String, String> map) throws IOException {
        JSONObject objResult = toJson(fetchResponse(map, servUrl));
        int status = checkStatus(objResult, opt);
        if (status != 1) {
            // 1215 is returned as-is. Every other non-success status is replaced by the code from
            // errorMessage, or -1.
            if (status == 1215) {
                return status;
            }
            status = getErrorCode(objResult);
        }
        return status;
    }

    public static int parseStatus(String json) {
        return readStatus(toJson(json));
    }

    public static int fetchBabyInfo(String servUrl, Map<String, String> map) throws IOException {
        JSONObject objResult = toJson(fetchResponse(map, servUrl));
        int status = readStatus(objResult);
        if (status == 1) {
            // Carries the current latestGrowthRecord over into the replacement BabyInfo, since
            // this response is parsed without growth records.
            BabyInfo babyInfo = parseBabyInfo(objResult, VVPApplication.instance.babyInfo != null
                    ? VVPApplication.instance.babyInfo.latestGrowthRecord : null);
            VVPApplication.instance.babyInfo = babyInfo;
            DbConnection opt = DbConnectionManager.getInstance().openDatabase();
            // Closing in finally releases the database even if save throws.
            try {
                BabyInfoDao.getInstance().save(opt, VVPApplication.instance.babyInfo);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    private static int getIdOrLessonId(JSONObject object) {
        // -1 marks a missing id, so lesson_id is used instead, or 0 when both are absent. An id
        // that really is -1 also falls through to lesson_id.
        int id = object.optInt("id", -1);
        if (id == -1) id = object.optInt("lesson_id");
        return id;
    }

    private static void doNothing() {}

    public static BaseResponse fetchStatusResult(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject rootJson = new JSONObject(json);

        BaseResponse baseResponse = new BaseResponse(rootJson.optLong("time"), rootJson.optInt("status"),
            rootJson.optJSONObject("errorMessage"));
        return baseResponse;
    }

    private static String getLessonName(JSONObject object) {
        String lessonName = object.optString("lesson_name");
        // An empty or missing lesson_name falls back to name.
        return TextUtils.isEmpty(lessonName) ? object.optString("name") : lessonName;
    }

    private static void idle() {}

    public static void handleUserUpdate(DbConnection opt, String servUrl, Map<String, String> map) throws IOException {
        JSONObject jRsp = toJson(fetchResponse(map, servUrl));
        if (checkStatus(jRsp, opt) == 1) {
            // Sync time for channel 3 is recorded before the user is saved.
            ChannelDao.getInstance().updateSyncTime(opt, 3);
            saveUserInfo(jRsp);
        }
    }

    private static void saveUserInfo(JSONObject objResult) {
        JSONObject objUser = objResult.optJSONObject("user");
        if (objUser != null) {
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            applyResult(u);
            DbTaskRunner.saveUser(u);
        }
    }

    public static int syncUserInfo(DbConnection opt, String servUrl,
                                   Map<String, String> map)
            throws IOException {
        JSONObject jRsp = toJson(fetchResponse(map, servUrl));
        int status = readStatus(jRsp);
        // 1216 is handled like success here, so its user payload is saved too.
        if (status == 1 || status == 1216) {
            JSONObject objUser = jRsp.optJSONObject("user");
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            // savedAccount is copied from account before saving so both fields are stored with the
            // same value.
            u.savedAccount = u.account;
            UserSaver.save(opt, u);
        } else {
            status = getErrorCode(jRsp);
        }
        return status;
    }

    private static String[] parseBgm(JSONObject object) {
        JSONObject objBgm = object.optJSONObject("bgm");
        String audioUrl = null;
        String name;
        String playTime;
        if (objBgm != null) {
            JSONObject objUrl = objBgm.optJSONObject("url");
            name = objBgm.optString("name");
            playTime = objBgm.optString("play_time");
            if (objUrl != null) {
                audioUrl = objUrl.optString("audio_file_url");
            }
        } else {
            playTime = null;
            name = null;
        }
        // Fixed order: audio URL, name, play time. All three are null without a bgm object. The
        // audio URL is also null when bgm has no url object.
        return new String[]{audioUrl, name, playTime};
    }

    public static int fetchUserInfo(DbConnection opt, String servUrl,
                                    Map<String, String> map) throws IOException {
        JSONObject objResult = toJson(fetchResponse(map, servUrl));
        int status = checkStatus(objResult, opt);
        if (status != 1) {
            status = getErrorCode(objResult);
            return status;
        }
        JSONObject objUser = objResult.optJSONObject("user");
        if (objUser != null) {
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            applyResult(u);
            // Unlike saveUserInfo, this saves the user as the logged-in user and notifies login
            // listeners.
            DbTaskRunner.saveLoginUser(u);
            LoginNotifier.notifyLoginChanged();
        }
        return status;
    }

    /**
     * Only the value under the first key the iterator yields is returned. Returns -1 when
     * errorMessage is absent or has no keys.
     */
    private static int getErrorCode(JSONObject objResult) {
        JSONObject objError = objResult.optJSONObject("errorMessage");
        if (objError != null) {
            for (Iterator<String> iterator = objError.keys(); iterator.hasNext();) {
                return objError.optInt(iterator.next());
            }
        }
        return -1;
    }

    public static ContentResponse parseAppConfig(String json) throws JSONException {
        JSONObject rootJson = new JSONObject(json);
        long time = rootJson.optLong("time");
        int status = rootJson.optInt("status");
        JSONObject objError = rootJson.optJSONObject("errorMessage");
        int appId = rootJson.optInt("app_id");
        int appTypeId = rootJson.optInt("app_type_id");
        int pageShowType = rootJson.optInt("page_show_type");
        int scanningStatus = rootJson.optInt("app_scanning_status");
        int messageStatus = rootJson.optInt("app_message_status");
        String backColor = rootJson.optString("app_backcolor");
        String loginCoverUrl = rootJson.optString("app_login_cover_url");
        int loginPageStatus = rootJson.optInt("app_login_page_status");
        int displayStyle = rootJson.optInt("display_style");
        String forceVersion = rootJson.optString("app_force_version");
        String adviceVersion = rootJson.optString("app_advice_version");
        int updateStatus = rootJson.optInt("app_update_status");
        String shareUrl = rootJson.optString("and_share_url");
        int searchStatus = rootJson.optInt("app_search_status");
        String searchTipText = rootJson.optString("app_search_tip_text");
        int relOtherAppId = rootJson.optInt("rel_other_app_id");
        int relOtherPageId = rootJson.optInt("rel_other_page_id");
        int channelStatus = rootJson.optInt("app_channel_status");
        int relOtherCompanyId = rootJson.optInt("rel_other_company_id");
        int learnReportStatus = rootJson.optInt("learn_report_status");
        String learnReportUrl = rootJson.optString("learn_report_url");
        int isRecharge = rootJson.optInt("is_recharge");
        JSONArray pageArray = rootJson.optJSONArray("page");
        // Defaults differ from optInt's usual 0: and_web_open_status falls back to 1 and app_mark
        // to 2.
        int webOpenStatus = rootJson.optInt("and_web_open_status", 1);
        String htmlDomain = rootJson.optString("app_html_domain");
        int wxAutoRegister = rootJson.optInt("sd_app_wx_auto_register");
        String otherCoinName = rootJson.optString("otherCoinName");
        JSONObject objConfig = rootJson.optJSONObject("config");
        JSONObject objTactics = rootJson.optJSONObject("app_advertisement_tactics");
        JSONArray adArray = rootJson.optJSONArray("advertisement");
        String assignmentUrl = rootJson.optString("assignment_url");
        int assignmentStatus = rootJson.optInt("assignment_status");
        JSONArray assignmentArray = rootJson.optJSONArray("assignment");
        int appMark = rootJson.optInt("app_mark", 2);
        int personalizationStatus = rootJson.optInt("personalization_status", 0);
        List<ContentResponse.Page> pages = new ArrayList<>();
        if (pageArray != null) {
            int length = pageArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objPage = pageArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (objPage != null) {
                    pages.add(new ContentResponse.Page(objPage.optInt("page_id"),
                            objPage.optString("page_name"), objPage.optInt("page_show_type"),
                            objPage.optInt("display_style_id")));
                }
            }
        }
        ContentResponse.Config config = new ContentResponse.Config(objConfig.optString("speedUrl"),
                objConfig.optString("shareUrl"), objConfig.optString("speedOss2Url"));
        ContentResponse.AdTactics adTactics = new ContentResponse.AdTactics(objTactics.optInt("bgcall"),
                objTactics.optInt("reopen"), objTactics.optLong("bgduration"));
        List<ContentResponse.Advertisement> advertisements = new ArrayList<>();
        if (adArray != null) {
            int length = adArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objAd = adArray.optJSONObject(i);
                if (objAd != null) {
                    JSONObject objImage = objAd.optJSONObject("image_url");
                    // Ads without an image_url object are dropped entirely.
                    if (objImage != null) {
                        ContentResponse.Advertisement.ImageUrls imageUrls = new ContentResponse.Advertisement.ImageUrls(
                                objImage.optString("t1"), objImage.optString("t2"), objImage.optString("t3"));
                        advertisements.add(new ContentResponse.Advertisement(objAd.optString("url"), imageUrls,
                                objAd.optLong("duration"), objAd.optInt("skip_status"),
                                objAd.optInt("link_status"), objAd.optInt("logo_status"),
                                objAd.optString("logo_url"), objAd.optInt("memo")));
                    }
                }
            }
        }
        List<ContentResponse.Assignment> assignments = parseAssignments(assignmentArray);
        return new ContentResponse(time, status, objError, appId, appTypeId, pageShowType, scanningStatus,
                messageStatus, backColor, loginCoverUrl, loginPageStatus, displayStyle, forceVersion, adviceVersion,
                updateStatus, shareUrl, searchStatus, searchTipText, relOtherAppId, relOtherPageId, channelStatus,
                relOtherCompanyId, learnReportStatus, learnReportUrl, isRecharge, pages, webOpenStatus, htmlDomain,
                wxAutoRegister, otherCoinName, config, adTactics, advertisements, assignmentUrl, assignmentStatus,
                assignments, appMark, personalizationStatus);
    }

    private static void skipStep() {}

    private static String passThrough(String value) {
        return value;
    }

    public static ContentResponse fetchAndSyncApp(DbConnection opt, String servUrl,
                                                  Map<String, String> map) throws IOException, JSONException {
        ContentResponse rsp = parseAppConfig(fetchResponse(map, servUrl));
        validateResponse(rsp);
        handleResponseStatus(rsp);
        if (rsp.isSuccess()) {
            // Stored in seconds. It is written on every successful response, even when the
            // completeness check below fails.
            AppPrefs.saveAppInfoTime(System.currentTimeMillis() / 1000L);
            // App info counts as complete only if the type is known, a page show type is present
            // when this type needs one, and speedOss2Url is non-empty. Otherwise nothing below is
            // persisted.
            if (rsp.appType != -1 &&
                    !(AppTypeUtil.requiresPageShowType(rsp.appType) && rsp.pageShowType == -1) &&
                    !TextUtils.isEmpty(rsp.config.speedOss2Url)) {
                applyDefaultTitle(rsp);
                applyItemActions(rsp);
                // Resolving happens after the title and item actions are applied, so those two see
                // the raw server type. Everything saved after this line sees the resolved type.
                rsp.appType = AppTypeResolver.resolve(rsp.appType, rsp.pageShowType);
                changeRemindBaby(opt, rsp);
                AppPrefs.saveAppInfo(rsp);
                VVPApplication.instance.appSettings.setAppInfo(rsp);
                CoverPrefs.saveLoginCover(buildCoverInfo(rsp), rsp.loginCoverUrl);
                AdDao.getInstance().saveAll(opt, rsp.advertisements);
                AdPrefs.saveReopen(rsp.adTactics.reopen);
                AdPrefs.saveBgCall(rsp.adTactics.bgCall);
                AdPrefs.saveBgDuration(rsp.adTactics.bgDuration);
                VVPApplication.instance.appSettings.setAdvertisements(rsp.advertisements, rsp.adTactics);
                scheduleDownloads(rsp.advertisements);
                AssignmentDao.getInstance().saveAll(opt, rsp.assignments);
                VVPApplication.instance.appSettings.setAssignments(rsp.assignments);
                // Commit comes last, after every save above, so a partial run does not commit app
                // info.
                AppPrefs.commitAppInfo();
            } else {
                // Incomplete app info
                rsp.stateCode = Integer.MIN_VALUE;
            }
        }
        return rsp;
    }

    public static int fetchUserResult(DbConnection opt, String servUrl, Map<String, String> map) throws IOException {
        JSONObject objResult = toJson(fetchResponse(map, servUrl));
        int status = checkStatus(objResult, opt);
        if (status == 1) {
            JSONObject objUser = objResult.optJSONObject("user");
            if (objUser != null) {
                ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
                UserSaver.save(opt, u);
            } else {
                // A success without a user object is reported as 1110 rather than 1.
                status = 1110;
            }
        } else if (status == 1216) {
            // 这个状态比较特殊，直接传递给下一步处理
        } else if (status == 1150) {
            // 这个状态比较特殊，直接传递给下一步处理
        } else {
            status = getErrorCode(objResult);
        }

        return status;
    }

    private static GrowthRecord parseGrowthRecord(JSONObject object) {
        return new GrowthRecord(object.optInt("id"), object.optInt("user_id"),
                object.optDouble("baby_weight", 0.0), object.optDouble("baby_height", 0.0),
                object.optDouble("baby_head_circumference", 0.0), 1000L * object.optLong("create_time"));
    }

    public static BabyInfo fetchGrowthRecord(DbConnection opt,
                                             String servUrl,
                                             Map<String, String> map) throws IOException, JSONException {
        JSONObject jRsp = toJson(fetchResponse(map, servUrl));
        int status = readStatus(jRsp);
        GrowthRecord lastGr = null;
        BabyInfo babyInfo = null;
        if (status == 1) {
            JSONArray jGRs = jRsp.optJSONArray("growth_record");
            JSONObject info = jRsp.optJSONObject("info");
            // Without an info object nothing is saved and null is returned, even on status 1.
            if (info != null) {
                List<GrowthRecord> growthRecords = parseGrowthRecords(jGRs);
                if (!growthRecords.isEmpty()) {
                    // Only the element at index 0 after sorting by GrowthRecord's natural order is
                    // passed on as lastGr. With no records, lastGr stays null.
                    Collections.sort(growthRecords);
                    lastGr = growthRecords.get(0);
                }
                babyInfo = parseBabyInfo(info, lastGr);
                BabyInfoDao.getInstance().save(opt, babyInfo);
                GrowthRecordDao.getInstance().saveAll(opt, growthRecords);
            }
        }
        return babyInfo;
    }

    static int fetchFirstBookId(DbConnection opt,
                                String servUrl,
                                Map<String, String> map)
            throws IOException, JSONException {
        JSONObject objResult = toJson(fetchResponse(map, servUrl));
        int status = checkStatus(objResult, opt);
        if (status == 1) {
            JSONArray bookTree = objResult.optJSONArray("book");
            if (bookTree != null && bookTree.length() > 0) {
                JSONObject firstBookTree = bookTree.optJSONObject(0);
                if (firstBookTree != null) {
                    // getInt throws JSONException if book_id is missing or not numeric. That
                    // differs from the -1 returned for an empty or failed response.
                    return firstBookTree.getInt("book_id");
                }
            }
        }
        // -1 covers a non-success status, a missing or empty book array and a non-object first
        // entry.
        return -1;
    }

    public static BaseResponse fetchPurchaseResult(DbConnection opt,
                                                   String servUrl,
                                                   Map<String, String> map)
            throws IOException, JSONException {
        BaseResponse baseResponse = fetchStatusResult(fetchResponse(map, servUrl));
        if (baseResponse.isSuccess()) {
            // Point records are cleared only after a successful purchase.
            PointRecordDao.getInstance().clear(opt);
        }
        return baseResponse;
    }

    public static String[] fetchCompanyInfo(DbConnection opt, String url, Map<String, String> map) throws IOException {
        JSONObject jRsp = toJson(fetchResponse(map, url));
        int id = checkStatus(jRsp, opt);
        String[] companyInfo = null;
        if (id == 1) {
            // The company id saved here comes from the application instance, not from this
            // response.
            AppPrefs.saveCompanyId(VVPApplication.instance.companyId);
            JSONObject info = jRsp.optJSONObject("info");
            companyInfo = new String[]{
                    info.optString("company_name"),
                    info.optString("company_logo_url"),
                    info.optString("helpdesk_tel"),
                    info.optString("helpdesk_mail")
            };
        }
        // Null on any non-success status. Otherwise the order is name, logo URL, helpdesk phone,
        // helpdesk mail.
        return companyInfo;
    }

    public static void fetchPromoBanner(DbConnection opt, String servUrl, Map<String, String> map) throws IOException {
        JSONObject objRoot = toJson(fetchResponse(map, servUrl));
        int status = checkStatus(objRoot, opt);
        if (status == 1) {
            String imgUrl = objRoot.optString("url");
            String linkPath = objRoot.optString("d_name");

            Resources res = VVPApplication.instance.getResources();
            Bitmap bmpRepl = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the icon's size into options without allocating pixels. It
            // must be switched off again before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;

            float margin20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, DisplayUtil.getDisplayMetrics());
            // Scales the launcher icon to about 20dp wide for the QR centre. For example, a 192 px
            // icon at density 3.0 gives margin20 = 60 px and 192 / 60 = 3.2, which rounds to 3.
            // The decoder may round the sample size down to a power of two, and values below 1 act
            // as 1.
            int scaleFactor = Math.round(options.outWidth / margin20);
            options.inSampleSize = scaleFactor;
            bmpRepl = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            Bitmap bitmap = QrCodeUtil.createQrCode(imgUrl, bmpRepl);
            EventBus.getDefault().post(new PromoCodeEvent(true, imgUrl, linkPath, bitmap));
        } else {
            // A failure event is posted so listeners always receive an answer.
            EventBus.getDefault().post(new PromoCodeEvent(false, null, null, null));
        }
    }

    public static void fetchRebateSummary(DbConnection opt, String url, Map<String, String> map) throws IOException {
        JSONObject objResult = toJson(fetchResponse(map, url));
        int status = checkStatus(objResult, opt);
        if (status == 1) {
            // Sync time for channel 10 is updated before the summary and lists are saved.
            ChannelDao.getInstance().updateSyncTime(opt, 10);
            // optDouble yields NaN for missing amounts.
            double remainder_amount = objResult.optDouble("remainder_amount");
            double rebate_total = objResult.optDouble("rebate_total");
            double cash_total = objResult.optDouble("cash_total");
            double this_month_rebate = objResult.optDouble("this_month_rebate");
            PromoSummary promoSentence = new PromoSummary(remainder_amount, rebate_total, cash_total, this_month_rebate);
            PromoSummaryDao.getInstance().save(opt, promoSentence, VVPApplication.instance.user.userId);

            List<PromoItem> rebateList = parseRebateData(objResult);
            List<PromoItem> cashList = parseCashData(objResult);
            RebateDao.getInstance().saveAll(opt, rebateList, VVPApplication.instance.user.userId);
            CashDao.getInstance().saveAll(opt, cashList, VVPApplication.instance.user.userId);
            EventBus.getDefault().post(new RebateUpdatedEvent());
        } else {
            // The same event is posted on failure, so listeners must reread stored data rather
            // than assume it changed.
            EventBus.getDefault().post(new RebateUpdatedEvent());
        }
    }

    private static List<PromoItem> parseRebateData(JSONObject objResult) {
        List<PromoItem> list = new ArrayList<>();
        JSONArray rebateDataArray = objResult.optJSONArray("rebateData");
        if (rebateDataArray != null) {
            int length = rebateDataArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objRebateData = rebateDataArray.optJSONObject(i);
                // The server item type is mapped to the local type before storing.
                int itemType = ItemTypeUtil.toLocalType(objRebateData.optInt("item_type"));
                PromoItem item = new PromoItem(
                        objRebateData.optInt("item_id"),
                        objRebateData.optString("item_identifier"),
                        objRebateData.optInt("item_company_id"),
                        objRebateData.optString("item_company_identifier"),
                        objRebateData.optString("item_name"),
                        objRebateData.optString("item_cover"),
                        itemType,
                        objRebateData.optInt("item_book_type"),
                        objRebateData.optLong("item_buy_time"),
                        objRebateData.optString("buyername"),
                        objRebateData.optDouble("rebate_amount")
                );
                list.add(item);
            }
        }
        return list;
    }

    private static List<PromoItem> parseCashData(JSONObject objResult) {
        List<PromoItem> list = new ArrayList<>();
        JSONArray cashDataArray = objResult.optJSONArray("cashData");
        if (cashDataArray != null) {
            int length = cashDataArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objCashData = cashDataArray.optJSONObject(i);
                // Cash entries carry only time and amount.
                PromoItem item = new PromoItem(
                        objCashData.optLong("cash_time"),
                        objCashData.optDouble("cash_amount")
                );
                list.add(item);
            }
        }
        return list;
    }

}
