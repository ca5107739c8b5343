package com.bravano.vvportal.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.net.http.FormFile;
import com.bravano.vvportal.net.http.HttpClient;
import com.bravano.vvportal.net.http.HttpRequest;
import com.bravano.vvportal.util.BroadcastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLException;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Response;

/**
 * The app's requests to its server. Each is one POST of form fields to the server address plus
 * "/" and the action's name, sent through HttpClient on VVPApplication's requestExecutor; the
 * reply's body and headers go to the caller's RequestCallback, or come out of an Observable that
 * runs the request when subscribed. Besides its own fields every request carries app_id and the
 * current user's user_id. Replies marked "encoded" are Base64(deflate(json)) with the headers
 * X-NO, X-TS, X-APPID and X-UID (ResponseParser.decodeResponse); the others are plain JSON.
 * <pre>
 * method                          action          fields                                  reply    read by
 * setToken                        token           key_code, uid                           encoded  processAppConfig
 * loadAppInfo                     app_info        uid                                     encoded  fetchAndSyncApp
 * loadGuestUserId                 guest_user      uid                                     encoded  parseUser
 * requestPageData                 page            page_ids, target_app_id                 plain    parseChannelPage
 * loadBookInfo                    book            book_id, flag, token, user, condition   plain    parseBookDetail
 * loadSeriesInfo                  series          series_id, flag, token, user, condition plain    parseSeriesResult
 * loadMoreBookInfo                books           ids                                     plain    syncBookList
 * loadMoreSeriesBookInfo          series_books    ids                                     plain    saveBookSeries
 * requestSeriesSync               series_sync     identifier, series                      plain    syncSeriesList
 * requestRecords, loadConsumptionRecord,
 *   buildConsumptionRecordRequest records         identifier                              plain    processRecords
 * loadActiveAccount               buy_status      codes                                   encoded  parseBuyStatus
 * loadActive                      activate        code                                    encoded  parseBuyStatus
 * loadSignedList                  services        identifier, site_type                   plain    saveServiceList
 * loadMessageById                 messages        identifier, flag, since                 plain    loadChannels, saveMessages
 * loadBabyInfo                    baby                                                    encoded  fetchGrowthRecord
 * saveBabyInfo                    baby_edit       baby_name, baby_sex, baby_birthday, ... encoded  fetchBabyInfo
 * saveGrowthRecord                growth_record   id, baby_weight, baby_height, ...       encoded  loadBabyList
 * deleteGrowthRecord              growth_record_delete id                                 encoded  processBabyResponse
 * loadPayOrderInfo                order           item_id, item_type, period_id, ...      encoded  parsePayOrder
 * loadPayOrderInfoById            recharge_order  money, recharge_id                      encoded  parseRechargeOrder
 * loadRechargeList                coins                                                   plain    parseRechargeResponse
 * buildPayRequest                 pay             order_no                                encoded  sendPayResult
 * buildVerifyUserWalletRequest    wallet_check    order_no                                encoded  parseResultCode
 * buildMediaTstRequest            media_sts       product_id                              encoded  parseCredentials
 * requestSafeFile                 safe_file                                               plain    getPrivateFolderUrl
 * loadAccessToken                 wechat_token    code, appid, secret                     plain    ThirdPartyLogin
 * loadWeixinUserInfo              wechat_user     access_token, openid                    plain    ThirdPartyLogin
 * thirdPartyLogin                 third_login     RequestBuilder's fields, file avatar    encoded  parseUserResult
 * saveUserInfo                    user_edit       field, value or file avatar             encoded  fetchUserInfo
 * login                           login           account, password                       encoded  fetchUserResult
 * logout                          logout                                                  encoded  checkAndSync
 * register                        register        phone, password                         encoded  parseRegisterResult
 * loadHotKeywords                 keywords                                                plain    parseKeywords
 * search                          search          keyword                                 plain    parseBookShelf
 * </pre>
 */
public final class ServerApi {

    /** The app's id on the server, as the rest of the code writes it. */
    private static final String APP_ID = "1490604340";

    /** One hour, the interval that the api_request rows hold, also used for store pages. */
    private static final long PAGE_INTERVAL = 1000 * 60 * 60;

    private static final ServerApi INSTANCE = new ServerApi();

    public static ServerApi getInstance() {
        return INSTANCE;
    }

    // ---- requests ----

    /**
     * Sent to addUrl itself: the server address comes from DemoTool, and only a good reply makes
     * it the app's (AppPrefs.saveAppCredentials in processAppConfig).
     */
    public static void setToken(String keyCode, String addUrl, String uid, RequestCallback callback) {
        Map<String, String> params = fields("key_code", keyCode, "uid", uid);
        enqueue(new HttpRequest(addUrl + "/token", common(params)), null, callback);
    }

    public static void loadAppInfo(String uid, RequestCallback callback) {
        enqueue("app_info", fields("uid", uid), callback);
    }

    public static void loadGuestUserId(String uid, RequestCallback callback) {
        enqueue("guest_user", fields("uid", uid), callback);
    }

    /**
     * The tag is the calling fragment's: VVPApplication.cancelPendingRequests(tag) drops the
     * request, and a dropped request calls back neither way.
     */
    public static void requestPageData(String tag, String pageIds, int targetAppId, RequestCallback callback) {
        enqueue(new HttpRequest(url("page"), common(fields("page_ids", pageIds, "target_app_id", String.valueOf(targetAppId)))), tag, callback);
    }

    public static void loadBookInfo(boolean saveInfo, int flag, String user, String token, int bookId, String condition, RequestCallback callback) {
        enqueue("book", fields("book_id", String.valueOf(bookId), "flag", String.valueOf(flag), "token", token, "user", user, "condition", condition), callback);
    }

    public static void loadSeriesInfo(boolean saveInfo, int seriesId, String token, int flag, String user, String condition, RequestCallback callback) {
        enqueue("series", fields("series_id", String.valueOf(seriesId), "flag", String.valueOf(flag), "token", token, "user", user, "condition", condition), callback);
    }

    /**
     * ids maps each book id to its identifier, companies each id to its company's identifier;
     * the server finds the books by id.
     */
    public static void loadMoreBookInfo(Map<String, String> ids, Map<String, String> companies, RequestCallback callback) {
        enqueue("books", fields("ids", String.join(",", ids.keySet())), callback);
    }

    public static void loadMoreSeriesBookInfo(Map<String, String> ids, Map<String, String> companies, RequestCallback callback) {
        enqueue("series_books", fields("ids", String.join(",", ids.keySet())), callback);
    }

    /**
     * series is the JSON array of the shelf's series (seriesId, companyId and their identifiers).
     */
    public static void requestSeriesSync(String identifier, RequestCallback callback, String series) {
        enqueue("series_sync", fields("identifier", identifier, "series", series), callback);
    }

    public static void requestRecords(String identifier, RequestCallback callback) {
        enqueue("records", fields("identifier", identifier), callback);
    }

    /**
     * A null identifier asks for the current user's records.
     */
    public static void loadConsumptionRecord(String identifier, RequestCallback callback) {
        enqueue("records", fields("identifier", identifier), callback);
    }

    public static Observable<Pair<String, Map<String, String>>> buildConsumptionRecordRequest() {
        return observe("records", fields());
    }

    /**
     * codes are item codes joined by commas; the reply holds one buy status for each.
     */
    public static void loadActiveAccount(String codes, RequestCallback callback) throws UnsupportedEncodingException {
        enqueue("buy_status", fields("codes", codes), callback);
    }

    public static void loadActive(String code, RequestCallback callback) {
        enqueue("activate", fields("code", code), callback);
    }

    public static void loadSignedList(String identifier, int siteType, RequestCallback callback) {
        enqueue("services", fields("identifier", identifier, "site_type", String.valueOf(siteType)), callback);
    }

    /**
     * since is the time of the last message of this kind that was saved (AppPrefs msg_time).
     */
    public static void loadMessageById(String identifier, int flag, String since, RequestCallback callback) {
        enqueue("messages", fields("identifier", identifier, "flag", String.valueOf(flag), "since", since), callback);
    }

    /** The member's baby and its growth records. */
    public static void loadBabyInfo(RequestCallback callback) {
        enqueue("baby", fields(), callback);
    }

    /** The baby's name, sex, birthday and blood type, as the member changed them (times go in seconds). */
    public static void saveBabyInfo(Baby baby, RequestCallback callback) {
        enqueue("baby_edit", fields("baby_name", baby.nickname, "baby_sex", String.valueOf(baby.sex),
                "baby_birthday", String.valueOf(baby.birthday / 1000), "baby_blood_type", baby.bloodType), callback);
    }

    /** A growth record added (id 0) or changed (its id). */
    public static void saveGrowthRecord(BabyProfile record, RequestCallback callback) {
        enqueue("growth_record", fields("id", String.valueOf(record.id), "baby_weight", String.valueOf(record.weight),
                "baby_height", String.valueOf(record.height), "baby_head_circumference", String.valueOf(record.headCircumference),
                "create_time", String.valueOf(record.createTime / 1000)), callback);
    }

    public static void deleteGrowthRecord(BabyProfile record, RequestCallback callback) {
        enqueue("growth_record_delete", fields("id", String.valueOf(record.id)), callback);
    }

    public static void loadPayOrderInfo(String code, int payMethod, int itemId, int itemType, int periodId, int buyType,
                                        RequestCallback callback, String couponId, int applyAmount, boolean needSign) {
        enqueue("order", fields("code", code, "pay_method", String.valueOf(payMethod), "item_id", String.valueOf(itemId),
                "item_type", String.valueOf(itemType), "period_id", String.valueOf(periodId), "buy_type", String.valueOf(buyType),
                "coupon_id", couponId, "apply_amount", String.valueOf(applyAmount), "need_sign", String.valueOf(needSign)), callback);
    }

    /**
     * The recharge order rechargeId, or when there is none yet a new one for the coin tier of
     * money coins.
     */
    public static void loadPayOrderInfoById(int money, int rechargeId, RequestCallback callback) {
        enqueue("recharge_order", fields("money", String.valueOf(money), "recharge_id", String.valueOf(rechargeId)), callback);
    }

    /** The coin choices of a recharge, with the user (ResponseParser.parseRechargeResponse). */
    public static void loadRechargeList(RequestCallback callback) {
        enqueue("coins", fields(), callback);
    }

    /** Pays the order from the user's coins. */
    public static Observable<Pair<String, Map<String, String>>> buildPayRequest(PayOrder order) {
        return observe("pay", fields("order_no", order.orderNo));
    }

    /** Asks whether the user's wallet covers the order. */
    public static Observable<Pair<String, Map<String, String>>> buildVerifyUserWalletRequest(PayOrder order) {
        return observe("wallet_check", fields("order_no", order.orderNo));
    }

    /** The short-lived keys to play or download the media of a product. */
    public static Observable<Pair<String, Map<String, String>>> buildMediaTstRequest(int productId) {
        return observe("media_sts", fields("product_id", String.valueOf(productId)));
    }

    /**
     * The media player's private file; both outcomes arrive on the request executor.
     */
    public Disposable requestSafeFile(Consumer<Pair<String, Map<String, String>>> onSuccess, Consumer<Throwable> onError) {
        return observe("safe_file", fields())
                .subscribeOn(Schedulers.from(VVPApplication.instance.requestExecutor))
                .subscribe(onSuccess, onError);
    }

    /** WeChat's sign-in code for its access token; the server answers as WeChat does. */
    public static void loadAccessToken(String code, String appId, String secret, RequestCallback callback) {
        enqueue("wechat_token", fields("code", code, "appid", appId, "secret", secret), callback);
    }

    public static void loadWeixinUserInfo(String accessToken, String openId, RequestCallback callback) {
        enqueue("wechat_user", fields("access_token", accessToken, "openid", openId), callback);
    }

    /**
     * Returns false, and sends nothing, when there is no network.
     */
    public static boolean thirdPartyLogin(ApiRequest request, RequestCallback callback) {
        if (!isNetworkAvailable()) {
            return false;
        }
        enqueue(new HttpRequest(url("third_login"), common(new LinkedHashMap<>(request.params)), "avatar", avatarFile(request.avatar), null), null, callback);
        return true;
    }

    /**
     * field names the user's field that changes; a Bitmap value is the new avatar, sent as a file.
     */
    public static void saveUserInfo(int field, Object value, RequestCallback callback) {
        Map<String, String> params = fields("field", String.valueOf(field));
        Bitmap avatar = value instanceof Bitmap ? (Bitmap) value : null;
        if (avatar == null) {
            params.put("value", String.valueOf(value));
        }
        enqueue(new HttpRequest(url("user_edit"), common(params), "avatar", avatarFile(avatar), null), null, callback);
    }

    /** For LoginStateHelper.requestLogin, which reads the reply. */
    public static void login(String account, String password, RequestCallback callback) {
        enqueue("login", fields("account", account, "password", password), callback);
    }

    /** For ApiResultBroadcaster.requestLogout: the user's sign-in ends on the server. */
    public static void logout(RequestCallback callback) {
        enqueue("logout", fields(), callback);
    }

    /** A new member with a phone and a password, for LoginWorker.fetchQueryResultAsync, which reads the reply. */
    public static void register(String phone, String password, RequestCallback callback) {
        enqueue("register", fields("phone", phone, "password", password), callback);
    }

    /** The search screen's hot words (SearchWorker.loadSearchKeywordsAsync). */
    public static void loadHotKeywords(RequestCallback callback) {
        enqueue("keywords", fields(), callback);
    }

    /** The books that match the keyword (SearchWorker.searchAsync). */
    public static void search(String keyword, RequestCallback callback) {
        enqueue("search", fields("keyword", keyword), callback);
    }

    // ---- the micro-library (MicroLibActivity): plain replies, each read by the ResponseParser method named ----

    /** The library's pages (pageInfo): loadPagesAsync. */
    public static void loadLibraryPages(int libraryId, RequestCallback callback) {
        enqueue("lib_pages", fields("library_id", String.valueOf(libraryId)), callback);
    }

    /** A page's theme colour (baseInfo) and channels, each with its groups: loadCourseListAsync. */
    public static void loadLibraryPage(int libraryId, int pageId, RequestCallback callback) {
        enqueue("lib_page", fields("library_id", String.valueOf(libraryId), "page_id", String.valueOf(pageId)), callback);
    }

    /** A group with its items (group, group_items, pageTotal): loadChannelsAsync. */
    public static void loadLibraryGroup(int libraryId, int groupId, RequestCallback callback) {
        enqueue("lib_group", fields("library_id", String.valueOf(libraryId), "group_id", String.valueOf(groupId)), callback);
    }

    /** An item's contents (item_contents): loadItemsAsync. */
    public static void loadLibraryItem(int libraryId, int itemId, RequestCallback callback) {
        enqueue("lib_item", fields("library_id", String.valueOf(libraryId), "item_id", String.valueOf(itemId)), callback);
    }

    /** The items whose titles hold the words, split on spaces (searchResult, totalPage): searchAsync. */
    public static void searchLibrary(int libraryId, String words, RequestCallback callback) {
        enqueue("lib_search", fields("library_id", String.valueOf(libraryId), "words", words), callback);
    }

    /** The library's kinds and their categories (cateResult): handleCateResult. */
    public static void loadLibraryKinds(int libraryId, RequestCallback callback) {
        enqueue("lib_kinds", fields("library_id", String.valueOf(libraryId)), callback);
    }

    // ---- network state and errors ----

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * True for the first SSL error (AppPrefs.disableRequestSsl keeps that it came): the caller may
     * send again, once.
     */
    public static boolean checkSslError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof SSLException && AppPrefs.isRequestSsl()) {
                AppPrefs.disableRequestSsl();
                return true;
            }
        }
        return false;
    }

    /**
     * True when media must wait for Wi-Fi: the network is a mobile one and the user has not allowed
     * its use (AppPrefs mobile_network_state 1).
     */
    public static boolean canDownloadMedia() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI
                && AppPrefs.getMobileNetworkState() != 1;
    }

    /**
     * When media must wait for Wi-Fi (canDownloadMedia), tells the screens so (the no-Wi-Fi alert,
     * forced to show or not) and returns true; the caller then holds its download.
     */
    public static boolean syncUserState(boolean forceShow) {
        if (canDownloadMedia()) {
            BroadcastHelper.sendNoWifiAlert(forceShow);
            return true;
        }
        return false;
    }

    /** The same check before media is streamed: true stops the playback. */
    public static boolean checkAndSyncUser() {
        return syncUserState(false);
    }

    // ---- throttles ----

    /**
     * True when the api_request row apiId has not been sent within its interval; the time is then
     * taken as sent. An id without a row is always sent.
     */
    public static boolean shouldRequest(DbConnection db, int apiId) {
        long now = System.currentTimeMillis();
        String[] args = {String.valueOf(apiId)};
        Cursor cursor = db.query("api_request", new String[]{"api_interval_time", "local_time"}, "api_id =?", args, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst() && now - cursor.getLong(1) < cursor.getLong(0)) {
                return false;
            }
        } finally {
            db.closeCursor(cursor);
        }
        ContentValues cv = new ContentValues();
        cv.put("local_time", now);
        db.update("api_request", cv, "api_id =?", args);
        return true;
    }

    /** For a channel list of type pageType: see the page form. */
    public static boolean needsRefresh(DbConnection db, int pageType) {
        return needsRefresh(db, pageType, pageType, 0);
    }

    /**
     * True when page pageId of app targetAppId was not loaded within the last hour
     * (series_channel_api_time); the time is then taken as loaded.
     */
    public static boolean needsRefresh(DbConnection db, int pageType, int pageId, int targetAppId) {
        long now = System.currentTimeMillis();
        String[] args = {String.valueOf(pageId), String.valueOf(targetAppId)};
        Cursor cursor = db.query("series_channel_api_time", new String[]{"time"}, "page_id =? AND target_app_id =?", args, null, null, null);
        boolean stored;
        try {
            stored = cursor != null && cursor.moveToFirst();
            if (stored && now - cursor.getLong(0) < PAGE_INTERVAL) {
                return false;
            }
        } finally {
            db.closeCursor(cursor);
        }
        ContentValues cv = new ContentValues();
        cv.put("time", now);
        if (stored) {
            db.update("series_channel_api_time", cv, "page_id =? AND target_app_id =?", args);
        } else {
            cv.put("page_id", pageId);
            cv.put("target_app_id", targetAppId);
            db.insert("series_channel_api_time", null, cv);
        }
        return true;
    }

    // ---- sending ----

    /**
     * The server address that the app keeps (appInfo.cud, saved from DemoTool's addUrl).
     */
    private static String url(String action) {
        return VVPApplication.instance.appInfo.cud + "/" + action;
    }

    /** The fields in the order given, name then value; null values are not sent. */
    private static Map<String, String> fields(String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static Map<String, String> common(Map<String, String> params) {
        params.put("app_id", APP_ID);
        if (VVPApplication.instance.user != null) {
            params.put("user_id", String.valueOf(VVPApplication.instance.user.id));
        }
        return params;
    }

    private static Map<String, FormFile> avatarFile(Bitmap avatar) {
        if (avatar == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Collections.singletonMap("avatar", new FormFile(out.toByteArray(), "avatar.png"));
    }

    private static void enqueue(String action, Map<String, String> params, RequestCallback callback) {
        enqueue(new HttpRequest(url(action), common(params)), null, callback);
    }

    private static void enqueue(HttpRequest request, Object tag, RequestCallback callback) {
        Call call = HttpClient.getInstance().newCall(request, tag);
        VVPApplication.instance.requestExecutor.execute(() -> {
            Pair<String, Map<String, String>> reply;
            try {
                reply = execute(call);
            } catch (IOException e) {
                if (!call.isCanceled()) {
                    callback.onFailure(e);
                }
                return;
            }
            if (!call.isCanceled()) {
                callback.onSuccess(reply.first, reply.second);
            }
        });
    }

    /** Sends the request on the subscribing thread, each time it is subscribed. */
    private static Observable<Pair<String, Map<String, String>>> observe(String action, Map<String, String> params) {
        return Observable.fromCallable(() -> execute(HttpClient.getInstance().newCall(new HttpRequest(url(action), common(params)), null)));
    }

    /**
     * The body and the headers (looked up in any case, as HTTP's are); a status other than 2xx is
     * an IOException.
     */
    private static Pair<String, Map<String, String>> execute(Call call) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + call.request().url());
            }
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            return new Pair<>(response.body().string(), headers);
        }
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) VVPApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
