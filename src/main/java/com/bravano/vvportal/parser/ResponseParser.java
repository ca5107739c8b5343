/*
 * Turns decoded server replies into books, series, channels, lessons, goods, members and library
 * items, and writes them to storage while parsing. Entry points that take a header map first run
 * decodeResponse, which builds a key from the headers, applies DemoTool.socialEJinx, then
 * Base64-decodes and zlib-inflates the body. Most replies then go through toJsonObject, which
 * records the reply's "time" as server time, and through checkStatus, either with expired-token
 * handling (checkStatusOf) or without it (parseResultCode). The nested parsers share state through
 * VVPApplication.instance, AppPrefs and the DAO singletons, and most take one or two connections
 * supplied by the caller. The *Async methods instead open and close their own connections on the
 * io scheduler and report through EventBus.
 */
package com.bravano.vvportal.parser;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;

import com.Tourism.aP5bva3.R;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.bean.BookShelf;
import com.bravano.vvportal.bean.CategoryItem;
import com.bravano.vvportal.bean.ChannelStyle;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.LoginStateHelper;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.bookui.AppInitializer;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.config.FunctionPrefs;
import com.bravano.vvportal.config.ThemePrefs;
import com.bravano.vvportal.course.CourseInfo;
import com.bravano.vvportal.course.CourseLoadedEvent;
import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.AdDao;
import com.bravano.vvportal.data.dao.AssignmentDao;
import com.bravano.vvportal.data.dao.BabyInfoDao;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookDetailDao;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.dao.PointRecordDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.dao.SendUserTagDao;
import com.bravano.vvportal.data.dao.SeriesChannelNameDao;
import com.bravano.vvportal.data.dao.WebUrlSeriesDao;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.content.CourseWriter;
import com.bravano.vvportal.data.dao.media.MultimediaApiDao;
import com.bravano.vvportal.data.dao.media.MultimediaDao;
import com.bravano.vvportal.data.dao.media.MultimediaFilesDao;
import com.bravano.vvportal.data.dao.media.VideoPlaylistDao;
import com.bravano.vvportal.data.dao.portal.PageFetcher;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.dao.DownloadInfoDao;
import com.bravano.vvportal.entity.BookCustomField;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BookTrialInfo;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.entity.PageInfo;
import com.bravano.vvportal.entity.PageSize;
import com.bravano.vvportal.entity.PageStyle;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.event.RebateUpdatedEvent;
import com.bravano.vvportal.event.ResultEvent;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.data.MicroLibDao;
import com.bravano.vvportal.microlib.data.cache.MicroLibCache;
import com.bravano.vvportal.microlib.data.cache.TrialCache;
import com.bravano.vvportal.microlib.data.dao.LibraryGroupDao;
import com.bravano.vvportal.microlib.data.store.LibraryItemStore;
import com.bravano.vvportal.microlib.data.store.LibraryKindCache;
import com.bravano.vvportal.microlib.data.store.LibraryUpdater;
import com.bravano.vvportal.microlib.event.CateResultEvent;
import com.bravano.vvportal.microlib.event.ChannelLoadEvent;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.microlib.event.LibraryGroupEvent;
import com.bravano.vvportal.microlib.event.LoadEvent;
import com.bravano.vvportal.microlib.event.PageListEvent;
import com.bravano.vvportal.microlib.model.ExtendFieldContent;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryItemConfig;
import com.bravano.vvportal.microlib.model.LibraryItemSection;
import com.bravano.vvportal.microlib.model.LibraryPage;
import com.bravano.vvportal.microlib.model.MicroLibKind;
import com.bravano.vvportal.microlib.model.MicroLibKindChild;
import com.bravano.vvportal.microlib.search.SearchResult;
import com.bravano.vvportal.microlib.storage.dao.LibChannelDao;
import com.bravano.vvportal.microlib.storage.dao.LibItemDao;
import com.bravano.vvportal.microlib.storage.dao.LibPageDao;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.model.SeriesResult;
import com.bravano.vvportal.multimedia.data.MediaCatalogUtil;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.prefs.AdPrefs;
import com.bravano.vvportal.promo.dao.CashDao;
import com.bravano.vvportal.promo.dao.PromoSummaryDao;
import com.bravano.vvportal.promo.dao.RebateDao;
import com.bravano.vvportal.promo.event.PromoCodeEvent;
import com.bravano.vvportal.promo.manager.PromoManager;
import com.bravano.vvportal.promo.model.PromoItem;
import com.bravano.vvportal.promo.model.PromoResult;
import com.bravano.vvportal.promo.model.PromoSummary;
import com.bravano.vvportal.recharge.RechargeInfo;
import com.bravano.vvportal.recharge.RechargeResult;
import com.bravano.vvportal.response.BaseResponse;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.response.ContentResponse.MediaFile;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.HexUtils;
import com.bravano.vvportal.util.KeywordUtil;
import com.bravano.vvportal.util.Md5Utils;
import com.bravano.vvportal.util.QrCodeUtil;
import com.bravano.vvportal.util.TextBinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import lombok.SneakyThrows;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON replies into entities. Several of them also write to the
 * database or cache as they parse, through the DAOs and repositories, and post the matching events
 * or broadcasts. Most fields are read with opt* calls, so missing keys become 0, "" or the given
 * default rather than errors. Each fetch method parses a server response where status 1 means
 * success. On success it persists the parsed data, otherwise it returns or posts an error result.
 */
public final class ResponseParser {
    /**
     * Type 3 passes through as it is; any other accessory type id is mapped by
     * BookTypeUtil.toItemType. parseMessages applies this before getLessonCode, which gives type 3
     * its own code format, and before parseBookOrSeries compares the result with ITEM_BOOK and
     * ITEM_SERIES, so both checks see the same value.
     */
    private static int normalizeType(int i) {
        return i != 3 ? BookTypeUtil.toItemType(i) : i;
    }

    /**
     * Scans the whole list and returns the largest index among items whose type equals i, or -1
     * when the list is empty or nothing matches. For items of that type with indexes 2, 5 and 3
     * the result is 5. parseBookMedia passes its categoryId as i for course books and stores the
     * result back into categoryId.
     */
    private static int findMaxIndexByType(int i, List<MediaItem> list) {
        int i2 = -1;
        for (MediaItem mediaItem : list) {
            if (mediaItem.type == i && mediaItem.index > i2) {
                i2 = mediaItem.index;
            }
        }
        return i2;
    }

    /**
     * The pair's second element holds the response headers and the first the body; decodeResponse
     * needs both. Status is read without expired-token handling. Only status 1 clears the stored
     * send-user tags. A failure inside clearSendUserTags is printed and swallowed, so the caller
     * still gets 1, while an IOException from decoding escapes before any database work.
     */
    public static int processResponse(Pair<String, Map<String, String>> pair) throws IOException {
        int status = parseResultCode(toJsonObject(decodeResponse(pair.second, pair.first)));
        if (status == 1) {
            // openDatabase runs outside the try, so closeDatabase runs only once a connection was
            // obtained.
            DbConnection db = DbConnectionManager.getInstance().openDatabase();
            try {
                try {
                    SendUserTagDao.getInstance().clearSendUserTags(db);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * Reads a reply that is not decoded here, with expired-token handling on. On status 1 the
     * preference behind getVersion219Stuff is brought to 2, written only when it differs. The
     * "record" array then goes to updateBuyRecords with i as the mode, which saves the purchases,
     * starts detail fetches and broadcasts. The status is returned whatever it is.
     */
    public static int processRecords(DbConnection dbConnection, String str, int i) throws JSONException {
        JSONObject jsonObject = toJsonObject(str);
        int iCheckStatusOf = checkStatusOf(jsonObject, dbConnection);
        if (iCheckStatusOf == 1) {
            if (AppPrefs.getVersion219Stuff() != 2) {
                AppPrefs.setVersion219Stuff(2);
            }
            // The sync time of request 5 is recorded on every success, even when "record" is
            // missing.
            ChannelDao.getInstance().updateSyncTime(dbConnection, 5);
            JSONArray jSONArrayOptJSONArray = jsonObject.optJSONArray("record");
            if (jSONArrayOptJSONArray != null) {
                updateBuyRecords(dbConnection, jSONArrayOptJSONArray, i);
            }
        }
        return iCheckStatusOf;
    }

    /**
     * Decodes the reply, runs the expired-token check, and walks the "ret" array. Each entry's
     * buyRecords are parsed into one list shared across entries, with the member id as mode and
     * ignoreDuplicate true, so parsePurchasedItem skips its company check. With z set, the
     * callback's selected item comes from that list and the first entry's status is returned.
     * Without z, updateItemState marks the matching message, and -11111 is returned once any entry
     * has status 1 or 4005. Without "ret", or with no such entry, the result is Integer.MIN_VALUE.
     */
    public static int parseBuyStatus(DbConnection dbConnection, String str, ActivationCallback activationCallback, boolean z, ArrayList<MessageItem> arrayList, HashMap<String, Integer> map, Map<String, String> map2) throws IOException, JSONException {
        JSONObject jsonObject = toJsonObject(decodeResponse(map2, str));
        checkStatusOf(jsonObject, dbConnection);
        int iOptInt = jsonObject.optInt("userId");
        JSONArray jSONArrayOptJSONArray = jsonObject.optJSONArray("ret");
        int i = Integer.MIN_VALUE;
        if (jSONArrayOptJSONArray != null) {
            int length = jSONArrayOptJSONArray.length();
            // Raw list shared by the entries of "ret". parseBuyRecords adds a record only when no
            // equal one is already present, so a purchase listed under two entries is kept once.
            // The selection in updateSeletedItem also sees purchases from earlier entries.
            ArrayList arrayList2 = new ArrayList();
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                JSONObject jSONObject = jSONArrayOptJSONArray.getJSONObject(i2);
                int iOptInt2 = jSONObject.optInt("itemPeriodId");
                String strOptString = jSONObject.optString("code");
                int iOptInt3 = jSONObject.optInt("status");
                int iOptInt4 = jSONObject.optInt("is_exist_buy_series");
                parseBuyRecords(dbConnection, arrayList2, jSONObject.optJSONArray("buyRecords"), iOptInt, true);
                if (z) {
                    updateSeletedItem(activationCallback, arrayList2, iOptInt2, iOptInt4);
                    i = iOptInt3;
                } else {
                    updateItemState(iOptInt3, strOptString, arrayList, map, iOptInt4);
                    if (iOptInt3 == 1 || iOptInt3 == 4005) {
                        i = -11111;
                    }
                }
                // With z set only the first entry is evaluated
                if (i2 != 0 || !z) {
                    i2++;
                } else {
                    break;
                }
            }
        }
        return i;
    }

    /**
     * Status is read without expired-token handling, so 1215 is only returned. On 1 the growth
     * record described by babyProfile is deleted; other statuses write nothing.
     */
    public static int processBabyResponse(DbConnection dbConnection, String response, Map<String, String> headers, BabyProfile babyProfile) throws IOException {
        int status = parseResultCode(toJsonObject(decodeResponse(headers, response)));
        if (status == 1) {
            GrowthRecordDao.getInstance().deleteGrowthRecord(dbConnection, babyProfile);
        }
        return status;
    }

    /**
     * Checks the app configuration before storing anything. A missing appType or companyId (read
     * with -1 as default), or an empty company identifier, app identifier, coin name, speed URL or
     * share URL, returns Integer.MIN_VALUE although the status was 1. A reply without "config"
     * leaves both URLs empty and so fails this check. When all values are present they are written
     * in the order below, ending with the adjusted app type, which setAppTypeAndNotify also
     * announces.
     */
    public static int processAppConfig(DbConnection dbConnection, Map<String, String> headers, String response, String addUrl, String keyCode, String orgId) throws IOException {
        JSONObject jsonObject = toJsonObject(decodeResponse(headers, response));
        int status = parseResultCode(jsonObject);
        if (status == 1) {
            int appType = jsonObject.optInt("appType", -1);
            int companyId = jsonObject.optInt("companyId", -1);
            String companyIdentifier = jsonObject.optString("companyIdentifier", "");
            String appIdentifier = jsonObject.optString("appIdentifier", "");
            int pageShowType = jsonObject.optInt("pageShowType");
            String coinName = jsonObject.optString("coinName", "");
            JSONObject config = jsonObject.optJSONObject("config");
            String shareUrl = "";
            String speedUrl = config != null ? config.optString("speedUrl", "") : "";
            if (config != null) {
                shareUrl = config.optString("shareUrl", "");
            }
            if (appType == -1 || companyId == -1 || TextUtils.isEmpty(companyIdentifier) || TextUtils.isEmpty(appIdentifier) || TextUtils.isEmpty(coinName) || TextUtils.isEmpty(speedUrl) || TextUtils.isEmpty(shareUrl)) {
                return Integer.MIN_VALUE;
            }
            savePromoRecord(dbConnection, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
            // Runs after the channel row is saved but before the credentials and settings. An
            // IOException here escapes, leaving the row written and the rest unsaved.
            createCacheFiles();
            DemoTool.socialERiven(VVPApplication.instance, addUrl, keyCode, orgId);
            AppPrefs.saveAppCredentials(addUrl, keyCode);
            VVPApplication.instance.appSettings.setShareUrl(shareUrl);
            VVPApplication.instance.appSettings.setSpeedUrl(speedUrl);
            VVPApplication.instance.appSettings.setCompanyInfo(companyId, companyIdentifier, appIdentifier, coinName);
            AppPrefs.setAppTypeAndNotify(AppInitializer.adjustCode(appType, pageShowType));
        }
        return status;
    }

    /**
     * Single place where a reply's status is acted on. parseResultCode calls it with a null
     * connection and handling off; checkStatusOf calls it with the connection and handling on.
     * selectBook uses the connection, so a null connection must only be passed with
     * handleExpiredToken false.
     */
    public static int checkStatus(DbConnection dbConnection, JSONObject json, boolean handleExpiredToken) {
        int status = json.optInt("status");
        // 1215 is acted on only when handleExpiredToken is true. 4012 broadcasts "book_invalid"
        // whatever handleExpiredToken is. The status is returned unchanged, and 0 if absent.
        if (handleExpiredToken && status == 1215) {
            selectBook(dbConnection);
        } else if (status == 4012) {
            BroadcastHelper.sendLocalBroadcast(new Intent("book_invalid"));
        }
        return status;
    }

    private static int checkStatusOf(JSONObject json, DbConnection dbConnection) {
        return checkStatus(dbConnection, json, true);
    }

    /**
     * Appends a Category for each object in "category" that has open books or keeps at least one
     * child. It returns display_style (0 when absent) even when nothing was added.
     * parseCategoryItems keeps only children with a non-zero open_book_count, so an entry with
     * open_book_count 0 whose children all have 0 is dropped. Every category added here gets the
     * same category_cover and channelId.
     */
    private static int parseCategories(JSONObject catObj, List<Category> categories, int channelId, int appId, String appIdentifier, int companyId, String companyIdentifier) throws JSONException {
        int displayStyle = catObj.optInt("display_style");
        String cover = catObj.optString("category_cover");
        JSONArray categoryArray = catObj.optJSONArray("category");
        if (categoryArray != null) {
            int length = categoryArray.length();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject categoryObj = categoryArray.getJSONObject(i);
                    if (categoryObj != null) {
                        int bookCount = categoryObj.optInt("book_count");
                        int openBookCount = categoryObj.optInt("open_book_count");
                        int categoryId = categoryObj.optInt("category_id");
                        String name = categoryObj.optString("category_text");
                        int order = categoryObj.optInt("category_order");
                        JSONArray childArray = categoryObj.optJSONArray("child");
                        // A missing or empty child array skips parsing and becomes an empty list
                        // just below, so Category receives a list rather than null.
                        ArrayList children = (childArray == null || childArray.length() == 0) ? null : parseCategoryItems(childArray, categoryId, channelId, appId, appIdentifier, companyId, companyIdentifier);
                        if (children == null) {
                            children = new ArrayList();
                        }
                        if (openBookCount != 0 || !children.isEmpty()) {
                            categories.add(new Category(categoryId, appId, appIdentifier, companyId, companyIdentifier, name, bookCount, children, order, openBookCount, cover, channelId));
                        }
                    }
                }
            }
        }
        return displayStyle;
    }

    /**
     * Convenience form with forMicroLib false: load times go to ChannelDao and nothing is cached
     * in MicroLibCache.
     */
    public static Pair<Integer, List<Book>> parseChannelPage(DbConnection dbConnection, DbConnection2 dbConnection2, String response, int pageType, int pageId, int appId, int libPageId, String libPageName) throws JSONException {
        return parseChannelPageDetailed(dbConnection, dbConnection2, response, pageType, pageId, appId, libPageId, libPageName, false);
    }

    /**
     * Parses one page of channels. A status other than 1 returns that status with a null list and
     * writes nothing. On 1 the load-time bookkeeping below runs, the ability and growth series ids
     * are stored in FunctionPrefs, and the page name is saved asynchronously. The seven-argument
     * parseChannels then builds the channels and saves them to the book database whatever
     * forMicroLib is; the flag changes only the bookkeeping step.
     */
    public static Pair<Integer, List<Book>> parseChannelPageDetailed(DbConnection dbConnection, DbConnection2 dbConnection2, String response, int pageType, int pageId, int appId, int libPageId, String libPageName, boolean forMicroLib) throws JSONException {
        JSONObject jsonObject = toJsonObject(response);
        int status = checkStatusOf(jsonObject, dbConnection);
        if (status != 1) {
            return new Pair<>(status, null);
        }
        // -1 records no load time. With forMicroLib set, the micro library cache is filled instead of
        // the database, and only when libPageId is not -1. -2 records the load time of page
        // pageId/appId; any other value the sync time of request pageType.
        if (pageType != -1) {
            if (forMicroLib) {
                if (libPageId != -1) {
                    MicroLibCache.getInstance().cacheChannels(pageId, appId, libPageId, libPageName, pageType);
                }
            } else if (pageType == -2) {
                ChannelDao.getInstance().clearChannelsByPage(dbConnection, pageId, appId);
            } else {
                ChannelDao.getInstance().updateSyncTime(dbConnection, pageType);
            }
        }
        // Runs before the channel array is read, so the series pairs are updated even if channel
        // parsing later throws.
        applySeriesIdAtomicBook(jsonObject);
        JSONArray channelArray = jsonObject.optJSONArray("channel");
        String pageName = jsonObject.optString("page_name");
        String relPageName = jsonObject.optString("rel_page_name");
        // When isUseRelPageName(appId) holds, page_name is saved; otherwise rel_page_name is saved.
        SeriesChannelNameDao.saveSeriesChannelNameAsync(pageId, appId, AppConfig.isUseRelPageName(appId) ? pageName : relPageName);
        ArrayList channels = parseChannels(dbConnection, dbConnection2, channelArray, pageId, appId, libPageId, libPageName);
        return new Pair<>(status, channels);
    }

    /**
     * user_due_date and baby_birthday arrive in seconds and become milliseconds, so 86400 becomes
     * 86400000; an absent value stays 0. The profile is supplied by the caller because these
     * fields carry no growth record, and the constructor slot before it is left null.
     */
    private static Baby parseBaby(JSONObject jSONObject, BabyProfile babyProfile) {
        int uid = jSONObject.optInt("user_id");
        int stage = jSONObject.optInt("user_stage");
        long dueDate = jSONObject.optLong("user_due_date") * 1000;
        int gestationWeeks = jSONObject.optInt("user_gestational_weeks");
        int sex = jSONObject.optInt("baby_sex");
        long birthday = jSONObject.optLong("baby_birthday") * 1000;
        String name = jSONObject.optString("baby_name");
        String bloodType = jSONObject.optString("baby_blood_type");
        Baby baby = new Baby(uid, stage, dueDate, gestationWeeks, sex, birthday, name, bloodType, null, babyProfile);
        baby.setRareDisease(jSONObject.optString("baby_rare_disease"));
        return baby;
    }

    /**
     * Parses one book, or returns null for book_charge 5 or a book type BookTypeUtil does not
     * support, so every caller has to skip nulls. Period goods are parsed first. The first valid
     * goods item, when PayFlow finds one, then overrides the book's own price, discount and trial
     * fields. Column lessons are parsed here without a video list, and their count goes into the
     * book.
     */
    public static BookInfo parseBook(DbConnection dbConnection, JSONObject jSONObject) throws JSONException {
        int iOptInt = jSONObject.optInt("book_id");
        String strOptString = jSONObject.optString("book_identifier");
        int iOptInt2 = jSONObject.optInt("company_id");
        String strOptString2 = jSONObject.optString("company_identifier");
        String strOptString3 = jSONObject.optString("book_name");
        String strOptString4 = jSONObject.optString("book_short_name");
        String strOptString5 = jSONObject.optString("book_author");
        String strOptString6 = jSONObject.optString("book_copyright");
        int iOptInt3 = jSONObject.optInt("book_charge");
        int iOptInt4 = jSONObject.optInt("book_type");
        if (iOptInt3 == 5 || !BookTypeUtil.isSupportedType(iOptInt4)) {
            return null;
        }
        String strOptString7 = jSONObject.optString("book_cover_url");
        double dOptDouble = jSONObject.optDouble("book_real_price");
        double dOptDouble2 = jSONObject.optDouble("book_base_price");
        String strOptString8 = jSONObject.optString("book_intr");
        long jOptLong = jSONObject.optLong("update_time");
        int iOptInt5 = jSONObject.optInt("book_page");
        long jOptLong2 = jSONObject.optLong("book_discount_start");
        long jOptLong3 = jSONObject.optLong("book_discount_end");
        double dOptDouble3 = jSONObject.optDouble("book_discount_price");
        int iOptInt6 = jSONObject.optInt("book_trial");
        int iOptInt7 = jSONObject.optInt("book_view_type");
        ArrayList<PeriodGoods> arrayListParseGoodsList = parseGoodsList(dbConnection, jSONObject.optJSONArray("period_e_book"));
        // Goods whose reply had no "payed" value carry buyStatus Integer.MIN_VALUE. Their buy
        // records are loaded from the database and the status is recomputed, so the selection
        // below also sees local purchases.
        Iterator<PeriodGoods> it = arrayListParseGoodsList.iterator();
        while (it.hasNext()) {
            PeriodGoods next = it.next();
            if (next.buyStatus == Integer.MIN_VALUE) {
                PurchaseDao.getInstance().loadBuyRecordItems(dbConnection, next);
                PayFlow.refreshItemStatus(next);
            }
        }
        int iOptInt8 = jSONObject.optInt("column_is_over", 0);
        List<MediaItem> listParseVideoLessons = parseVideoLessons(jSONObject.optJSONArray("column"), null, iOptInt, iOptInt4);
        int size = listParseVideoLessons.size();
        int iOptInt9;
        int i2;
        // Both branches read display_detail with default 1. For types with a display detail the
        // constructor receives 1, for the rest the server value. displayDetail is set to the
        // server value after construction in both cases.
        if (BookTypeUtil.hasDisplayDetail(iOptInt4)) {
            iOptInt9 = jSONObject.optInt("display_detail", 1);
            i2 = 1;
        } else {
            iOptInt9 = jSONObject.optInt("display_detail", 1);
            i2 = iOptInt9;
        }
        int iOptInt10 = jSONObject.optInt("book_base_saled");
        int iOptInt11 = jSONObject.optInt("book_saled_num");
        long jOptLong4 = jSONObject.optLong("list_last_update_time", -1L);
        // When a valid goods item exists it replaces the charge, current and base price, discount
        // window and price, and trial flag read above; with none, the book's own fields stay. For
        // example, a book with real price 30 and a valid goods item priced 20 is built with 20.
        PeriodGoods firstValidItem = PayFlow.findFirstValidItem(arrayListParseGoodsList);
        // first is the boolean handed to BookInfo, also read as the purchased flag in
        // updateSeletedItem; second is the set of purchased periods, assigned after construction.
        Pair pairCollectPurchaseInfo = PayFlow.collectPurchaseInfo(arrayListParseGoodsList);
        boolean zBooleanValue = ((Boolean) pairCollectPurchaseInfo.first).booleanValue();
        if (firstValidItem != null) {
            iOptInt3 = firstValidItem.charge;
        }
        int i = iOptInt3;
        if (firstValidItem != null) {
            dOptDouble = firstValidItem.curPrice;
        }
        if (firstValidItem != null) {
            dOptDouble2 = firstValidItem.oriPrice;
        }
        if (firstValidItem != null) {
            jOptLong2 = firstValidItem.discountStartTime;
        }
        long j = jOptLong2;
        if (firstValidItem != null) {
            jOptLong3 = firstValidItem.discountEndTime;
        }
        long j2 = jOptLong3;
        if (firstValidItem != null) {
            dOptDouble3 = firstValidItem.discountPrice;
        }
        double d = dOptDouble3;
        if (firstValidItem != null) {
            iOptInt6 = firstValidItem.itemTrial;
        }
        BookInfo bookInfo = new BookInfo(iOptInt, strOptString, iOptInt2, strOptString2, strOptString3, strOptString5, strOptString6, i, strOptString7, dOptDouble, dOptDouble2, strOptString8, iOptInt5, 1, 0, 0, jOptLong, j, j2, d, iOptInt6, iOptInt4, 1.0f, iOptInt7, arrayListParseGoodsList, zBooleanValue, strOptString4, strOptString8, listParseVideoLessons, iOptInt8, i2, size, iOptInt10, iOptInt11, jOptLong4);
        bookInfo.periodGoods = firstValidItem;
        bookInfo.purchasedPeriods = (Set) pairCollectPurchaseInfo.second;
        bookInfo.displayDetail = iOptInt9;
        return bookInfo;
    }

    /**
     * Builds the detail view of one book and writes parts of it along the way: its period goods,
     * the related books (parseBookList saves them), its media data and the intro texts. The read
     * status is then taken from local storage. A bad status, a missing "book" or a book that
     * parseBook rejects gives a BookDetail whose book is null and whose status field holds the
     * status. Callers therefore test the book rather than the result for null.
     */
    public static BookDetail parseBookDetail(DbConnection dbConnection, DbConnection2 dbConnection2, String response, boolean notify) throws JSONException {
        JSONObject jsonObject = toJsonObject(response);
        // notify decides both the 1215 handling in checkStatus and the refresh broadcast further down.
        int status = checkStatus(dbConnection, jsonObject, notify);
        JSONObject bookObj;
        BookInfo bookInfo;
        BookDetail bookDetail;
        if (status == 1 && (bookObj = jsonObject.optJSONObject("book")) != null && (bookInfo = parseBook(dbConnection, bookObj)) != null) {
            PurchaseDao.getInstance().savePeriodGoodsList(dbConnection, bookInfo.periodGoodsList, bookInfo);
            String isbn = bookObj.optString("book_isbn");
            String bookMarks = bookObj.optString("book_label");
            long openTime = bookObj.optLong("book_open_time");
            int categoryId = bookObj.optInt("category_id");
            String fileSize = bookObj.optString("book_size");
            int saled = bookObj.optInt("saled");
            int visited = bookObj.optInt("visited");
            int wordCount = bookObj.optInt("book_word_count");
            String categoryText = bookObj.optString("category_text");
            // Related books go through the saving form of parseBookList, so they are stored even
            // though only the detail is returned.
            ArrayList<BookInfo> relevantBooks = parseBookList(dbConnection, dbConnection2, jsonObject.optJSONArray("relevant"));
            applySeriesBuyFlag(bookObj, bookInfo);
            // Returns null for books that are neither media, column nor course. For those three it
            // may rewrite the stored lessons, then reloads them from the content database.
            BookMultimedia bookMultimedia = parseBookMediaFromInfo(dbConnection, dbConnection2, bookInfo, bookObj);
            // Page size comes from the launcher's local data in the content database, not from the
            // reply.
            if (BookTypeUtil.needsPageSize(bookInfo.type)) {
                PageSize pageSize = BookLauncher.getInstance().getPageSize(dbConnection2, bookInfo.id);
                bookInfo.pageWidth = pageSize.width;
                bookInfo.pageHeight = pageSize.height;
            }
            int displayDetail = bookInfo.displayDetail;
            List<BookCustomField> listCustomFields = parseBookCustomFields(bookObj);
            JSONObject extendObj = bookObj.optJSONObject("book_extend_field");
            String strIntro3;
            String strIntro2;
            String strIntro5;
            String strIntro6;
            String strIntro4;
            String strBackgroundUrl;
            if (extendObj != null) {
                strIntro2 = extendObj.optString("book_intr2");
                strIntro3 = extendObj.optString("book_intr3");
                strIntro4 = extendObj.optString("book_intr4");
                strIntro5 = extendObj.optString("book_intr5");
                strIntro6 = extendObj.optString("book_intr6");
                strBackgroundUrl = extendObj.optString("display_backgroud_url");
                // Also stores the trial info in TrialCache under the book id; null when
                // book_trial_info is absent.
                bookInfo.trialInfo = parseBookTrialInfo(extendObj, bookInfo.id, null);
                String strCustomFieldValue = extendObj.optString("book_custom_field_value");
                // The values come as a JSON string keyed by each field's key, and the literal text
                // "null" counts as absent. A malformed string throws JSONException out of this
                // method after the goods and media were already written.
                if (!TextUtils.isEmpty(strCustomFieldValue) && !strCustomFieldValue.equals("null")) {
                    JSONObject customFieldValues = new JSONObject(strCustomFieldValue);
                    for (BookCustomField customField : listCustomFields) {
                        customField.value = customFieldValues.optString(customField.key);
                    }
                }
            } else {
                strIntro3 = "";
                strIntro5 = "";
                strIntro6 = "";
                strBackgroundUrl = "";
                strIntro2 = "";
                strIntro4 = "";
            }
            bookDetail = new BookDetail(bookInfo, isbn, bookMarks, openTime, fileSize, categoryId, categoryText, saled, visited, relevantBooks, 0, status, wordCount, bookMultimedia, displayDetail, strBackgroundUrl, strIntro2, listCustomFields, strIntro3, strIntro4, strIntro5, strIntro6);
            // Only the first two intro texts are saved here; the later ones reach the caller
            // through the returned detail.
            BookDetailDao.getInstance().saveBookDetail(dbConnection, bookInfo.id, bookInfo.intro, strIntro2);
            // Only the first element of the returned state array is used here, as the read status.
            Object[] bookState = BookDataRepository.getInstance().queryBookState(dbConnection, dbConnection2, bookInfo.id, bookInfo.type);
            bookDetail.book.readStatus = (Integer) bookState[0];
            if (notify) {
                BroadcastHelper.sendBookDetailLoaded();
            }
        } else {
            bookDetail = null;
        }
        return bookDetail == null
                ? new BookDetail(null, null, null, 0L, null, 0, null, 0, 0, null, 0, status, 0, null, 0, null, null, null, null, null, null, null)
                : bookDetail;
    }

    /**
     * Parses and saves the book or series attached to a message and returns it, or null for other
     * item types or a missing object. A book's trial info comes from TrialCache rather than from
     * the message. A series is saved and its cover list normalized. When checkSeriesSaved reports
     * true, its id is added to ids (id to identifier) and to companies (id to company identifier).
     * parseMessages later passes both maps to batchSync, which hands them to loadBookMapAsync.
     */
    private static BookInfo2 parseBookOrSeries(DbConnection dbConnection, DbConnection2 dbConnection2, JSONObject messageObj, int itemType, HashMap<String, String> ids, HashMap<String, String> companies) throws JSONException {
        BookInfo2 item = null;
        if (itemType == BookTypeUtil.ITEM_BOOK) {
            JSONObject bookObj = messageObj.optJSONObject("book");
            if (bookObj != null && (item = parseBook(dbConnection, bookObj)) != null) {
                BookInfo bookInfo = (BookInfo) item;
                bookInfo.trialInfo = TrialCache.getInstance().getByBookId(item.id);
                PurchaseDao.getInstance().savePeriodGoodsList(dbConnection, item.periodGoodsList, item);
                applySeriesBuyFlag(bookObj, item);
                BookDataRepository.getInstance().saveBook(dbConnection, dbConnection2, bookInfo, false);
            }
        } else if (itemType == BookTypeUtil.ITEM_SERIES) {
            JSONObject seriesObj = messageObj.optJSONObject("series");
            if (seriesObj != null) {
                item = parseSeries(dbConnection, dbConnection2, seriesObj);
                PurchaseDao.getInstance().savePeriodGoodsList(dbConnection, item.periodGoodsList, item);
                SeriesInfo seriesInfo = (SeriesInfo) item;
                BookDataRepository.getInstance().saveSeriesInfo(dbConnection, seriesInfo, false);
                resolveSeriesCoverImagesList(seriesInfo);
                if (BookDataRepository.getInstance().checkSeriesSaved(dbConnection, seriesInfo, false)) {
                    ids.put(String.valueOf(item.id), String.valueOf(item.identifier));
                    companies.put(String.valueOf(item.id), String.valueOf(item.companyIdentifier));
                }
            }
        }
        return item;
    }

    /**
     * Decoded reply with expired-token handling on. Only status 1 with a "user" object builds,
     * saves and returns the member, stamped with the stored server time. Anything else returns
     * null, so the caller cannot tell a failed status from a missing object.
     */
    public static ChannelInfo parseUser(DbConnection dbConnection, String response, Map<String, String> headers) throws IOException {
        JSONObject jsonObject = toJsonObject(decodeResponse(headers, response));
        int status = checkStatusOf(jsonObject, dbConnection);
        long serverTime = AppPrefs.getServerTime();
        if (status == 1) {
            JSONObject userObj = jsonObject.optJSONObject("user");
            if (userObj != null) {
                ChannelInfo user = buildUser(userObj, serverTime);
                ChannelDao.getInstance().saveUser(dbConnection, user);
                return user;
            }
            return null;
        }
        return null;
    }

    /**
     * userObj must be non-null. Birthday seconds become milliseconds, a missing balance is 0.0,
     * and the text fields pass through TextBinder.normalize. The constant 1 fills the slot before
     * the time, and isCanvasser maps to 1 or 0.
     */
    private static ChannelInfo buildUser(JSONObject userObj, long serverTime) {
        int canvasser = userObj.optBoolean("isCanvasser", false) ? 1 : 0;
        return new ChannelInfo(userObj.optInt("user_id"), userObj.optInt("user_type"), userObj.optInt("user_sex"), userObj.optLong("user_birthday") * 1000, userObj.optDouble("balance", 0.0d), userObj.optString("user_identifier"), userObj.optString("user_login_token"), TextBinder.normalize(userObj.optString("user_nickname")), TextBinder.normalize(userObj.optString("user_account")), TextBinder.normalize(userObj.optString("user_pn")), TextBinder.normalize(userObj.optString("user_mail")), TextBinder.normalize(userObj.optString("user_logo_url")), userObj.optInt("user_province_id"), 1, serverTime, canvasser);
    }

    /**
     * book_kind is read from the outer object, but the limits and trial window come from its
     * book_trial_info child. Without that child nothing is cached and null is returned. Otherwise
     * the record is saved in TrialCache under id, which parseBookOrSeries reads back by book id
     * for books that arrive inside messages.
     */
    private static BookTrialInfo parseBookTrialInfo(final JSONObject infoObj, final int id, final String identifier) {
        final JSONObject bookTrialInfoObj = infoObj.optJSONObject("book_trial_info");
        if (bookTrialInfoObj != null) {
            final int kind = infoObj.optInt("book_kind");
            final int type = bookTrialInfoObj.optInt("type");
            final int searchLimitCnt = bookTrialInfoObj.optInt("search_limit_cnt");
            final int itemLimitCnt = bookTrialInfoObj.optInt("item_limit_cnt");
            final int tryUseType = bookTrialInfoObj.optInt("try_use_type");
            final int tryUseTime = bookTrialInfoObj.optInt("try_use_time");
            final long tryUseStart = bookTrialInfoObj.optLong("try_use_start");
            final long tryUseEnd = bookTrialInfoObj.optLong("try_use_end");
            final BookTrialInfo info = new BookTrialInfo(id, kind, type, searchLimitCnt, itemLimitCnt, identifier, tryUseType, tryUseTime, tryUseStart, tryUseEnd);
            TrialCache.getInstance().saveTrialInfo(info, id);
            return info;
        }
        return null;
    }

    /**
     * Returns null when no member is signed in, checked before the reply is even decoded, and for
     * any status other than 1 or 4005. When itemId or itemType is -1, the item id, type and
     * company id come from the reply instead. Prices read with -1.0 and payMethod read with -1
     * mark missing values; payWay defaults to 1. Both the caller's payFinish and the computed one
     * go to PayOrder, along with the current member id.
     */
    public static PayOrder parsePayOrder(
            final DbConnection conn, final String response, final int itemId, final String itemIdentifier,
            final int itemType, final int itemCompanyId, final String itemCompanyIdentifier,
            final int itemBookType, final PeriodGoods buyPeriodItem, final String itemTitle, final String itemCoverUrl,
            final String itemAuthor, final String itemCategory,
            final int periodBuyId, final Map<String, String> params, final String prompt, final int payFinish,
            final boolean isTrial) throws IOException {
        if (VVPApplication.instance.user != null) {
            final String result = decodeResponse(params, response);

            final JSONObject jsonObject = toJsonObject(result);

            int status = checkStatusOf(jsonObject, conn);

            if (status == 1 || status == 4005) {
                int iid = itemId;
                int iType = itemType;
                int iCompanyId = itemCompanyId;

                if (itemId == -1 || itemType == -1) {
                    iid = jsonObject.optInt("itemId");
                    iType = jsonObject.optInt("itemType");
                    iCompanyId = jsonObject.optInt("companyId");
                }

                // 2 when the reply says payed 2 or the status is 4005, otherwise 0.
                int iPayFinish = (jsonObject.optInt("payed") == 2 || status == 4005) ? 2 : 0;

                double iTotalPrice = jsonObject.optDouble("totalPrice", -1.0);
                double iPrice = jsonObject.optDouble("price", -1.0);
                double iPayWallet = jsonObject.optDouble("payWallet", -1.0);

                String iOrderNo = jsonObject.optString("orderNo");
                // Status 4005 reads the time from buy_time, status 1 from timeStamp; -1 when
                // absent.
                long buyTime = jsonObject.optLong(status == 4005 ? "buy_time" : "timeStamp", -1);
                int iPayMethod = jsonObject.optInt("payMethod", -1);
                String iPartnerId = jsonObject.optString("partnerId");
                String iSignStr = jsonObject.optString("signStr");
                String iParamStr = jsonObject.optString("paramStr");
                String iSubject = jsonObject.optString("subject");
                String iBody = jsonObject.optString("body");
                String iService = jsonObject.optString("service");
                String iCharset = jsonObject.optString("charset");
                String iSignType = jsonObject.optString("signType");
                String iNotifyUrl = jsonObject.optString("notifyUrl");
                String iPaymentType = jsonObject.optString("paymentType");
                String iSellerId = jsonObject.optString("sellerId");
                String iBPay = jsonObject.optString("itBPay");
                String iNoncestr = jsonObject.optString("noncestr");
                String iPrepayId = jsonObject.optString("prepayId");
                String iPackage = jsonObject.optString("packageStr");
                int iPayWay = jsonObject.optInt("payWay", 1);
                // The following fields read userId, companyId, itemType and itemId again as
                // strings, kept apart from the int values above, together with the other request
                // fields; missing keys give "".
                String iWXUserId = jsonObject.optString("userId");
                String iWXCompanyId = jsonObject.optString("companyId");
                String iWXItemType = jsonObject.optString("itemType");
                String iWXItemId = jsonObject.optString("itemId");
                String iWXItemPeriodId = jsonObject.optString("itemPeriodId");
                String iWXToken = jsonObject.optString("token");
                String iWXAppId = jsonObject.optString("appId");
                String iApple_cId = jsonObject.optString("c_id");
                String iApple_dId = jsonObject.optString("d_id");
                String iApple_startTime = jsonObject.optString("start_time");
                String iApple_endTime = jsonObject.optString("end_time");
                String iApple_distributorId = jsonObject.optString("distributor_id");
                String iApple_promotionId = jsonObject.optString("promotion_id");

                return new PayOrder(
                        iid, itemIdentifier, iType, iCompanyId, itemCompanyIdentifier, itemBookType, buyPeriodItem,
                        itemTitle, itemCoverUrl, itemAuthor, itemCategory,
                        periodBuyId, iPayFinish, iTotalPrice, iOrderNo, buyTime, 0, VVPApplication.instance.user.id, iPayMethod, iPartnerId, iSignStr, iSubject, iBody,
                        iService, iCharset, iSignType, iNotifyUrl, iPaymentType, iSellerId, iBPay, iNoncestr, iPrepayId, iPackage, iParamStr,
                        iPayWay, iWXUserId, iWXCompanyId, iWXItemType, iWXItemId, iWXItemPeriodId, iWXToken, iWXAppId,
                        iApple_cId, iApple_dId, iApple_startTime, iApple_endTime, iApple_distributorId, iApple_promotionId,
                        iPrice, iPayWallet, prompt, payFinish, isTrial
                );
            }
        }
        return null;
    }


    /**
     * The company must be non-null here, because it is read before parsePayOrder makes its own
     * user check. Since itemId is -1, parsePayOrder replaces the item id, the type 99 and the
     * company id with the values in the response. Only the company identifier passed here
     * survives. A recharge buys coins, not a book, so it has no book type (-1).
     */
    public static PayOrder parseRechargeOrder(final DbConnection conn, final String response, final Map<String, String> params, final RechargeInfo rechargeInfo) throws IOException {
        return parsePayOrder(
                conn, response, -1, rechargeInfo.identifier, 99,
                VVPApplication.instance.company.id, VVPApplication.instance.company.identifier, -1, null, null, null, null, null,
                -1, params, "", 1, false);
    }

    /**
     * With validBuyCompany set, a record bought under a company other than
     * VVPApplication.instance.company returns null. Otherwise a minimal PeriodGoods is built from
     * the buy fields and saved at once. The returned BuyRecord carries the team-buying details
     * (all -1 when buy_team_buying_param is absent) and a validity that PayFlow computes from the
     * buy time, period window and team state. kind is stored as the record's kind; callers pass
     * the member id or a mode there.
     */
    private static BuyRecord parsePurchasedItem(final DbConnection conn, final JSONObject dataObj, int kind, boolean validBuyCompany) {
        int buyCompanyId = dataObj.optInt("item_buy_company_id");
        if (validBuyCompany && buyCompanyId != VVPApplication.instance.company.id) {
            return null;
        }
        String itemIdentifier = dataObj.optString("item_identifier");
        int itemCompanyId = dataObj.optInt("item_company_id");
        String itemCompanyIdentifier = dataObj.optString("item_company_identifier");
        int itemId = dataObj.optInt("item_id");
        int itemType = BookTypeUtil.toItemType(dataObj.optInt("item_type"));
        String itemTitle = dataObj.optString("item_name");
        String itemCoverUrl = dataObj.optString("item_cover");
        String itemAuthor = dataObj.optString("item_author");
        int itemBookType = dataObj.optInt("item_book_type");
        String itemCategory = dataObj.optString("item_category");
        long itemTimeStamp = dataObj.optLong("item_buy_time", -1);
        int itemBuyPeriodId = dataObj.optInt("item_buy_period_id");
        int status = dataObj.optInt("item_is_active");
        int validStatus = dataObj.optInt("item_valid_status");
        int validPeriod = dataObj.optInt("item_valid_period");
        long validBuyStartTime = dataObj.optLong("item_valid_start", -1);
        long validBuyEndTime = dataObj.optLong("item_valid_end", -1);
        long originBuyPeriodStartTime = dataObj.optLong("item_buy_period_start", -1);
        long originBuyPeriodEndTime = dataObj.optLong("item_buy_period", -1);
        int provider = dataObj.optInt("buy_app_id");
        int payYouWeType = dataObj.optInt("item_buy_part_whole_status");
        double youWePrice = dataObj.optDouble("item_buy_price");
        final JSONObject youWeParamObj = dataObj.optJSONObject("item_buy_part_param");
        // Only lesson_id is taken from the part-purchase parameters; it stays "" when they are
        // absent.
        String youWeExtra = youWeParamObj != null ? youWeParamObj.optString("lesson_id") : "";
        int item_team_buying_status = dataObj.optInt("buy_team_buying_status");
        int item_team_status = dataObj.optInt("buy_team_status");
        final JSONObject itemTeamBuyingParamObj = dataObj.optJSONObject("buy_team_buying_param");
        double teamBuyingPrice = -1.0;
        int teamBuyingTimes = -1;
        int teamBuyingTotal = -1;
        long teamBuyingEndTime = -1;
        int teamBuyingId = -1;
        int teamBuyingCnt = -1;
        if (itemTeamBuyingParamObj != null) {
            teamBuyingPrice = itemTeamBuyingParamObj.optDouble("team_buying_price");
            teamBuyingTimes = itemTeamBuyingParamObj.optInt("team_buying_times");
            teamBuyingTotal = itemTeamBuyingParamObj.optInt("team_buying_total");
            teamBuyingEndTime = itemTeamBuyingParamObj.optLong("team_end");
            teamBuyingId = itemTeamBuyingParamObj.optInt("team_id");
            teamBuyingCnt = itemTeamBuyingParamObj.optInt("team_cnt");
        }
        PeriodGoods miniPeriodGoods = new PeriodGoods(itemBuyPeriodId, itemId, itemType,
                validStatus, validPeriod, validBuyStartTime, validBuyEndTime, status,
                itemTimeStamp, originBuyPeriodStartTime, originBuyPeriodEndTime);
        // Saved before validity is computed, so an expired record still leaves its period goods
        // row.
        PurchaseDao.getInstance().savePeriodGoods(conn, new ContentValues(), miniPeriodGoods);
        boolean isValid = PayFlow.isWithinValidPeriod(itemTimeStamp, originBuyPeriodStartTime, originBuyPeriodEndTime, teamBuyingEndTime, item_team_status, item_team_buying_status);
        return new BuyRecord(itemId, itemIdentifier, itemCompanyId, itemCompanyIdentifier, buyCompanyId,
                itemType, kind, itemBookType, itemTitle, 0.0, itemCoverUrl, itemAuthor, itemCategory,
                0, null, itemTimeStamp, originBuyPeriodStartTime, originBuyPeriodEndTime, miniPeriodGoods, isValid, provider,
                youWeExtra, payYouWeType, youWePrice, item_team_buying_status, item_team_status, teamBuyingPrice, teamBuyingTimes, teamBuyingTotal, teamBuyingEndTime, teamBuyingId, teamBuyingCnt
        );
    }

    private static SeriesInfo parseSeries(DbConnection conn, final DbConnection2 conn2, JSONObject jsonObject) throws JSONException {
        // Books are always parsed, and the fixed app id is passed.
        return parseSeriesDetail(conn, conn2, jsonObject, true, 1490604340);
    }

    /**
     * Builds a SeriesInfo. Books are parsed on every call; parseBook only decides whether
     * parseBookList also saves them and their goods. News entries come from "web", or from "book"
     * when "web" is missing. Prices come from the first valid period goods item when one exists,
     * else from series_real_price and series_base_price, the same override that parseBook applies.
     */
    private static SeriesInfo parseSeriesDetail(DbConnection conn, final DbConnection2 conn2, JSONObject jsonObject, boolean parseBook, int appId) throws JSONException {
        int iId = jsonObject.optInt("series_id");
        String iIdentifier = jsonObject.optString("series_identifier");
        int iCompanyId = jsonObject.optInt("company_id");
        String iCompanyIdentifier = jsonObject.optString("company_identifier");
        String iTitle = jsonObject.optString("series_name");
        int iType = jsonObject.optInt("series_type_id");
        String iShortTitle = jsonObject.optString("series_short_name");
        // Landscape devices read the pad_x cover and others the pad_y cover, so the stored cover
        // depends on orientation at parse time.
        String iCover = jsonObject.optString(DeviceUtil.isLandscape() ? "series_cover_pad_x_url" : "series_cover_pad_y_url");
        String iThumbnail = jsonObject.optString("series_thumhmail_url");
        int iOnline = jsonObject.optInt("series_use");
        double iPrice = jsonObject.optDouble("series_real_price");
        double iPrintPrice = jsonObject.optDouble("series_base_price");
        String iSeriesUrl = jsonObject.optString("series_url");
        String iCoverUrl = jsonObject.optString("channel_cover_url");
        String iBookCount = jsonObject.optString("book_all");
        long iUpdateTime = jsonObject.optLong("series_update_time");
        String iDes = jsonObject.optString("series_intr");
        int iNewContentPageId = jsonObject.optInt("series_page_id");
        final JSONArray ebooksObj = jsonObject.optJSONArray("period_e_book");
        int iSeriesBookType = jsonObject.optInt("series_book_type");
        final JSONArray booksObj = jsonObject.optJSONArray("book");
        ArrayList<BookInfo> bookInfoList = parseBookList(conn, conn2, booksObj, parseBook);
        // without a "web" array the "book" array is parsed instead
        JSONArray itemArray = jsonObject.optJSONArray("web");
        ArrayList<News> newsList = parseNewsList(conn, itemArray == null ? booksObj : itemArray);
        //series's ebook array
        ArrayList<PeriodGoods> list = parseGoodsList(conn, ebooksObj);
        for (PeriodGoods buyPeriodItem : list) {
            //是否需要加载数据库数据
            if (buyPeriodItem.buyStatus == Integer.MIN_VALUE) {
                PurchaseDao.getInstance().loadBuyRecordItems(conn, buyPeriodItem);
                PayFlow.refreshItemStatus(buyPeriodItem);
            }
        }
        PeriodGoods miniPeriodGoods = PayFlow.findFirstValidItem(list);
        Pair pair = PayFlow.collectPurchaseInfo(list);
        SeriesInfo seriesInfo = new SeriesInfo(
                iId, iIdentifier, iCompanyId, iCompanyIdentifier, iTitle, iType, iCover, iThumbnail, iOnline,
                miniPeriodGoods == null ? iPrice : miniPeriodGoods.curPrice,
                miniPeriodGoods == null ? iPrintPrice : miniPeriodGoods.oriPrice, iSeriesUrl, iCoverUrl, iBookCount,
                bookInfoList, 0, null, 0,
                0, iUpdateTime, iDes, iNewContentPageId, newsList, list, (Boolean) pair.first, iShortTitle, appId,
                iSeriesBookType
        );
        seriesInfo.purchasedPeriods = (Set) pair.second;
        seriesInfo.validPeriodGoods = miniPeriodGoods;
        return seriesInfo;
    }

    /**
     * jsonObject must be non-null. group_intr1, group_intr2 and channel_cover_url default to null
     * rather than "". Items are parsed only when itemsJSONObj is given, and parseMicrolibItems
     * then replaces the stored items for libraryId and businessIdentifier. parseGroups passes
     * null, so channel groups carry no items, while parseLibraryGroup passes group_items.
     */
    private static LibraryGroup parseGroup(JSONObject jsonObject, JSONObject itemsJSONObj, int libraryId, String businessIdentifier) {
        int groupId = jsonObject.optInt("group_id");
        String groupIdentify = jsonObject.optString("group_identify");
        int sublibId = jsonObject.optInt("library_id");
        String groupName = jsonObject.optString("group_name");
        String groupDescription = jsonObject.optString("group_description");
        int groupOnline = jsonObject.optInt("group_online");
        int groupDeleted = jsonObject.optInt("group_deleted");
        long createdTime = jsonObject.optLong("create_time");
        long updateTime = jsonObject.optLong("update_time");
        int groupFilterType = jsonObject.optInt("group_filter_type");
        String groupParam = jsonObject.optString("group_param");
        String groupCover = jsonObject.optString("group_cover_url");
        String groupPadXCover = jsonObject.optString("group_cover_pad_x_url");
        String groupPadYCover = jsonObject.optString("group_cover_pad_y_url");

        int companyId = jsonObject.optInt("company_id");
        int subChannelId = jsonObject.optInt("channel_id");
        int groupOrder= jsonObject.optInt("group_order");

        String businessTitle = jsonObject.optString("group_intr1",null);
        String businessDesc = jsonObject.optString("group_intr2",null);
        String businessCover = jsonObject.optString("channel_cover_url",null);
        List<LibraryItem> itemList=null;
        if(itemsJSONObj!=null) {
            final JSONArray jsonArray = itemsJSONObj.optJSONArray("item");
            itemList = parseMicrolibItems(jsonArray,0, libraryId, businessIdentifier, true, null, 0);
        }
        LibraryGroup group = new LibraryGroup(groupId, groupIdentify, sublibId, groupName, groupDescription, groupOnline, groupDeleted, createdTime, updateTime, groupFilterType, groupParam, groupCover, groupPadXCover, groupPadYCover, companyId, subChannelId,groupOrder, businessCover,businessTitle,businessDesc, itemList);
        return group;
    }

    /**
     * Integer fields default to -1 when absent, the times to 0. Each of the three mix sections
     * (intro, word head, history) gets its content list from parseStringList and, when mix_conf
     * exists, a config from parseMicroLibType; without mix_conf the three configs stay null.
     * Section numbers 1, 2 and 3 go to both calls, so a section's content and config share a
     * position.
     */
    private static LibraryItem parseLibraryItem(int businessType, JSONObject jsonObject) {
        int itemId = jsonObject.optInt("item_id", -1);
        String itemIdentify = jsonObject.optString("item_identify");
        int itemNumber = jsonObject.optInt("item_number", -1);
        String itemName = jsonObject.optString("item_name");
        String itemDescription = jsonObject.optString("item_description");
        int libraryId = jsonObject.optInt("library_id", -1);
        int sublibraryId = jsonObject.optInt("sublib_id", -1);
        int itemOnline = jsonObject.optInt("item_online", -1);
        int ItemDeleted = jsonObject.optInt("item_deleted", -1);
        long createdTime = jsonObject.optLong("create_time");
        long updateTime = jsonObject.optLong("update_time");
        int companyId = jsonObject.optInt("company_id", -1);
        int groupId = jsonObject.optInt("group_id", -1);

        int relType = jsonObject.optInt("rel_type", -1);
        int relOrder = jsonObject.optInt("rel_order", -1);

        final JSONArray introducationJSONArr=jsonObject.optJSONArray("item_intr");
        final JSONArray wordHeadJSONArr=jsonObject.optJSONArray("mix_word_head");
        final JSONArray historyJSONArr=jsonObject.optJSONArray("mix_history");

        final JSONObject mixConfJSONObj=jsonObject.optJSONObject("mix_conf");
        LibraryItemConfig introducationSection=null;
        LibraryItemConfig wordHeadSection=null;
        LibraryItemConfig historySection=null;
        if(mixConfJSONObj!=null){

            final JSONObject introSectionJSONObj=mixConfJSONObj.optJSONObject("intr");
            final JSONObject wordHeadJSONObj=mixConfJSONObj.optJSONObject("word_head");
            final JSONObject histroySectionJSONObj=mixConfJSONObj.optJSONObject("history");

            introducationSection=parseMicroLibType(introSectionJSONObj,1);
            wordHeadSection=parseMicroLibType(wordHeadJSONObj,2);
            historySection=parseMicroLibType(histroySectionJSONObj,3);
        }

        LibraryItemSection introduction=parseStringList(introducationJSONArr,1);
        LibraryItemSection wordHead=parseStringList(wordHeadJSONArr,2);
        LibraryItemSection history = parseStringList(historyJSONArr, 3);

        LibraryItem item = new LibraryItem(itemId, itemIdentify, itemNumber, itemName,
                itemDescription, libraryId, sublibraryId, itemOnline, ItemDeleted,
                createdTime, updateTime, companyId, groupId,
                relType, relOrder,businessType,null,introduction,introducationSection,wordHead,wordHeadSection,history,historySection);
        return item;
    }

    /**
     * Returns a section even for a missing array, holding an empty list, so callers never receive
     * null here.
     */
    private static LibraryItemSection parseStringList(final JSONArray jsonArray,final int type){
        final List<String> list=new ArrayList<>();
        if(jsonArray!=null){
            final int len=jsonArray.length();
            for (int i=0;i<len;i++){
                final String str=jsonArray.optString(i);
                list.add(str);
            }
        }
        return new LibraryItemSection(type,list);
    }

    /**
     * Chooses the lesson source by book type: column books use resolveLessons, courses parse their
     * "course" object through parseRelations, and other types parse the flat "lesson" array with
     * catalogs. saveMultimediaBundle writes lessons, catalogs and videos only when needRefresh is
     * true. The returned value is reloaded from the content database, so a skipped refresh returns
     * the stored copy.
     */
    static BookMultimedia parseBookMedia(
            DbConnection conn, final DbConnection2 conn2, int bookId, int bookType, boolean needRefresh,
            JSONObject bookObj, long newTimeStamp, int categoryId, String categoryName,
            List<MediaItem> chapterBookMarkList) throws JSONException {
        String authorName = bookObj.optString("book_author");
        String bookCover = bookObj.optString("book_cover_url");
        int mediaProvider = bookObj.optInt("media_provider_id");
        // A non-empty cover is wrapped as categoryName + "/" + cover + "/t1.jpg".
        // parseBookMediaFromInfo passes "" as categoryName, so cover "abc" becomes "/abc/t1.jpg".
        // An empty cover stays empty.
        if (!TextUtils.isEmpty(bookCover)) bookCover = categoryName + "/" + bookObj.optString("book_cover_url") + "/t1.jpg";

        String bookName = bookObj.optString("book_name");

        ArrayList<MediaControlState> mediaList = new ArrayList<>();
        ArrayList<VideoItem> videoList = new ArrayList<>();

        List<MediaItem> groupList = null;

        boolean isCourse = BookTypeUtil.isCourse(bookType);

        if (BookTypeUtil.isColumn(bookType)) {
            groupList = resolveLessons(bookId, bookType, bookObj, chapterBookMarkList, videoList);
        } else if (isCourse) {
            //课程解析
            final JSONObject courseJSONObj = bookObj.optJSONObject("course");
            if (courseJSONObj != null) {
                final String audioViewUrl = courseJSONObj.optString("view_url");
                final JSONArray examArr = courseJSONObj.optJSONArray("exam_info");
                // Only index 0, the relation lessons, becomes groupList; the exam lessons parsed
                // into index 1 are not stored by this path. categoryId is then replaced by the
                // largest index among relation lessons of that type, or by -1.
                final List mixList = parseRelations(bookId, courseJSONObj, examArr, audioViewUrl, mediaProvider, mediaList, videoList);
                groupList = (List<MediaItem>) mixList.get(0);
                categoryId = findMaxIndexByType(categoryId, groupList);
            }
        }
        else
            groupList = parseLessonList(bookId, bookType, bookObj, mediaProvider, mediaList, videoList);

        BookMultimedia bookMedia = new BookMultimedia(bookId, bookType, bookName, authorName, bookCover, "", newTimeStamp, categoryId, groupList == null ? 0 : groupList.size(), 0, null, null, 0, 0);

        saveMultimediaBundle(conn, conn2, bookId, needRefresh, mediaList, videoList, groupList, bookMedia);

        // Course books load with the third flag false, others with true.
        return BookDbWriter.getInstance().loadBookMultimedia(conn2, bookId, bookType, !isCourse, false);
    }

    /**
     * Media data exists only for media, column and course books; others get null. A stored
     * timestamp of 0 or less, or a book update_time newer than it, triggers a rewrite, which first
     * deletes the book's download info. For example, stored 100 with update_time 120 rewrites,
     * while stored 120 with update_time 120 keeps the old data. The new timestamp passed on is -1
     * and the cover prefix is "".
     */
    private static BookMultimedia parseBookMediaFromInfo(DbConnection conn, final DbConnection2 conn2, BookInfo bookInfo, JSONObject mediaObj) throws JSONException {
        if (!BookTypeUtil.isMediaBook(bookInfo.type) && !BookTypeUtil.isColumn(bookInfo.type) && !BookTypeUtil.isCourse(bookInfo.type))
            return null;

        long timeStamp = BookDbWriter.getInstance().getTimeStamp(conn2, bookInfo.id);
        boolean needRefresh = (timeStamp <= 0 || bookInfo.updateTime > timeStamp);
        if (needRefresh) DownloadInfoDao.getInstance().deleteInfo(conn2, bookInfo.id);
        return parseBookMedia(conn, conn2, bookInfo.id, bookInfo.type, needRefresh, mediaObj, -1, bookInfo.categoryId, "", bookInfo.mediaItems);
    }

    /**
     * Form of parseLesson for lessons held in the book: no remark and no template rewriting.
     * flagRemote is false, so the creation date is turned into year and month with cal.
     */
    private static MediaItem parseCourseMedia(int bookId, int bookType, List<MediaItem> groupList, List<VideoItem> videoList, JSONObject courseObj, int categoryId, Calendar cal, int unitIndex, int lessonIndex, int visibleOrder) throws JSONException {
        return parseLesson(bookId, bookType, groupList, videoList, courseObj, categoryId, cal, unitIndex, lessonIndex, false, false, null, visibleOrder);
    }

    /**
     * Builds a MediaItem, appends it to playlist and returns it. Unsupported lesson types return
     * null before anything is added; callers use that to give back the counters they advanced. The
     * ids and ordering values come from the caller. The name comes from lesson_name, else from
     * name, and is passed through HexUtils.decode. flagRemote enables template rewriting and skips
     * the date fields; vodEnable adds the name as a remark.
     */
    private static MediaItem parseLesson(int bookId, int bookUnityType, List<MediaItem> playlist,
            List<VideoItem> childList, JSONObject course, int lessonId, Calendar cal, int unitIndex, int lessonIndex, boolean flagRemote
            , boolean vodEnable, String templateUrl, int index) throws JSONException {
        String originalName = getLessonName(course);
        String name = HexUtils.decode(originalName);
        String remark = vodEnable ? course.optString("name") : "";
        int subBookId = course.optInt("sub_book_id", -1);
        String bookIdentifier = course.optString("book_identifier");
        int subtitleFlag = course.optInt("has_subtitle", -1);
        long courseSize = course.optLong("lesson_size", -1);
        // Seconds to milliseconds; a missing value gives -1000, not -1.
        int playTime = course.optInt("lesson_play_time", -1) * 1000;
        int lessonHeight = course.optInt("lesson_height", -1);
        int lessonWidth = course.optInt("lesson_width", -1);
        int lessonType = course.optInt("lesson_type", -1);
        long createTime = course.optLong("create_time", -1);

        //不在解析列表的类型
        if (MediaItem.isUnsupportedType(lessonType)) {
            return null;
        }

        // When the caller passes -1, the lesson's order_num supplies both ordering ids, so unitIndex
        // and lessonIndex end up equal.
        if (unitIndex == -1) {
            unitIndex = course.optInt("order_num");
            lessonIndex = unitIndex;
        }

        //websit
        int webId;
        int webServiceId;
        int web_servise_type;
        String webTitle;
        String webAccessURL ;
        JSONObject webJSON = course.optJSONObject("web");
        if (webJSON == null) {
            //没有web对象时，web字段直接放在course对象中
            webId = course.optInt("web_id", -1);
            webServiceId = course.optInt("web_service_id", -1);
            web_servise_type = course.optInt("web_service_type", -1);
            webAccessURL = course.optString("web_access_url");
            webTitle = pickWebTitle(course, name);
        } else {
            // In a nested web object the service fields default to 0 rather than -1, and the title
            // is cmn_title with no fallback to the lesson name.
            webId = webJSON.optInt("id", -1);
            webServiceId = webJSON.optInt("web_service_id");
            web_servise_type = webJSON.optInt("web_service_type");
            webTitle = webJSON.optString("cmn_title");
            webAccessURL = webJSON.optString("web_access_url");
        }

        //修改websitAccessURL
        if (flagRemote && !TextUtils.isEmpty(templateUrl)) {
            // Fills the template's placeholders: the fixed app id, the Base64 text of the sub book
            // id, the web service id, and the Base64 text of bookId + "_" + lessonId (bookId 7 and
            // lessonId 9 encode "7_9"). The literal "{ios:1 a:2}" placeholder is replaced by 2.
            String subBookIdStr = new String(Base64.encode(String.valueOf(subBookId).getBytes(), Base64.DEFAULT));
            String courseStr = new String(Base64.encode(String.valueOf(bookId + "_" + lessonId).getBytes(), Base64.DEFAULT));
            webAccessURL = templateUrl.replace("{app_id}", String.valueOf(1490604340));
            webAccessURL = webAccessURL.replace("{b64-sub_book_id}", subBookIdStr);
            webAccessURL = webAccessURL.replace("{web_service_id}", String.valueOf(webServiceId));
            webAccessURL = webAccessURL.replace("{b64-course_id_lesson_id}", courseStr);
            webAccessURL = webAccessURL.replace("{ios:1 a:2}", "2");
        }

        //音频／视频资源地址
        String fileUrl = "";
        String subtitleUrl = "";
        String videoId = "";
        String videoImageUrl = "";
        int resourceState = 0;

        // lesson_file_url may be an object or a string holding JSON. A string that does not parse
        // leaves it null, and the lesson keeps empty URLs.
        JSONObject lessonFileUrl = course.optJSONObject("lesson_file_url");
        if (lessonFileUrl == null) {
            String lessonFileUrlStr = course.optString("lesson_file_url");
            try {
                lessonFileUrl = new JSONObject(lessonFileUrlStr);
            } catch (Exception ignored) {
            }
        }
        if (lessonFileUrl != null) {
            // Cloud video lessons put their renditions into childList and take the recommended
            // rendition's size as the lesson size; without childList the lesson_size value stays.
            // Other lessons read audio fields for type 2, which also sets resource state 4, and
            // video fields for type 3.
            if (MediaItem.isCloudVideo(bookUnityType)) {  //云视频课程

                videoId = lessonFileUrl.optString("vid");
                videoImageUrl = lessonFileUrl.optString("vidio_image_url");
                subtitleUrl = subtitleFlag == 1 ? lessonFileUrl.optString("audio_subtitle_url") : "";

                JSONArray videoInfoArray = lessonFileUrl.optJSONArray("info");

                if (childList != null) {

                    List<VideoItem> videoItemList = childList;
                    parseVideoItems(videoItemList, videoInfoArray, bookUnityType, bookId, videoId, playTime);

                    VideoItem.sort(videoItemList);
                    VideoItem recommendedVideoItem = VideoItem.pickRecommended(videoItemList);
                    //推荐的视频信息
                    courseSize = recommendedVideoItem.totalBytes;
                }
            } else {

                //非云视频的音频资源
                if (lessonType == 2) {
                    fileUrl = lessonFileUrl.optString("audio_file_url");
                    subtitleUrl = subtitleFlag == 1 ? lessonFileUrl.optString("audio_subtitle_url") : "";
                    resourceState = 4;
                    //非云视频资源
                } else if (lessonType == 3) {
                    fileUrl = lessonFileUrl.optString("vidio_file_url");
                    videoImageUrl = lessonFileUrl.optString("vidio_image_url");
                    subtitleUrl = subtitleFlag == 1 ? lessonFileUrl.optString("vidia_subtitle_url") : "";
                }
            }
        }

        int lessonYear = 0;
        int lessonMonth = 0;

        // create_time is in seconds. Year and month use the caller's Calendar and therefore its
        // time zone, and Calendar.MONTH counts from 0 for January. Remote lessons leave both at 0,
        // which lets applyLessonOrder pass a null Calendar.
        if (!flagRemote) {
            Date lessonDate = new Date(createTime * 1000);
            cal.setTime(lessonDate);
            lessonYear = cal.get(Calendar.YEAR);
            lessonMonth = cal.get(Calendar.MONTH);
        }

        MediaItem item = new MediaItem(lessonId, bookId, lessonType, unitIndex, name, fileUrl, subtitleUrl, subtitleFlag, playTime, courseSize, 0, resourceState, 0, 0, lessonWidth, lessonHeight, bookUnityType, videoId, null, null, videoImageUrl, createTime, webId, webServiceId, web_servise_type, webTitle, webAccessURL, lessonYear, lessonMonth, subBookId, bookIdentifier, lessonIndex, remark, index);

        //音频／视频资源插入到list中
        playlist.add(item);
        return item;
    }

    /**
     * Decodes the reply and reads the status without expired-token handling. Status 1 with a
     * Credentials object copies its three keys into PlaybackCredentials tagged with sourceId; any
     * other outcome returns null.
     */
    public static PlaybackCredentials parseCredentials(DbConnection connection, String json, Map<String, String> headers, String sourceId) throws IOException {
        json = requestAndDecode(json, headers);
        JSONObject response = toJsonObject(json);
        int requestResult = parseResultCode(response);

        if (requestResult == 1) {
            JSONObject jsRes = response.optJSONObject("Credentials");
            if (jsRes != null) {
                String accessKeyId = jsRes.optString("AccessKeyId");
                String accessKeySecret = jsRes.optString("AccessKeySecret");
                String securityToken = jsRes.optString("SecurityToken");

                return new PlaybackCredentials(sourceId, accessKeyId, accessKeySecret, securityToken);
            }
        }
        return null;
    }

    /**
     * decodeResponse with the arguments in body-first order.
     */
    public static String requestAndDecode(String response, Map<String, String> headers) throws IOException {
        return decodeResponse(headers, response);
    }

    /**
     * Joins identifiers with commas and drops the last comma: identifiers "a" and "b" give "a,b",
     * and an empty list gives "".
     */
    private static String joinCodes(ArrayList<BookInfo> l) {
        StringBuilder sb = new StringBuilder();
        for (BookInfo s : l) {
            sb.append(s.identifier);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    // 传输数据解密
    static String decodeResponse(Map<String, String> resHeaders, String json) throws IOException {

        // Undoes the transport encoding. The key string is built from the X-NO, X-TS, X-APPID and
        // X-UID headers, DemoTool.socialEJinx applies it to the body, and the result is
        // Base64-decoded and zlib-inflated into the JSON text. A body containing "</div>" is taken
        // as an HTML error page and rejected with IOException before any header is read. A missing
        // header reaches ResponseKeyBuilder as null.
        if (json.contains("</div>"))
            throw new IOException("service error");

        String no = resHeaders.get("X-NO");
        String ts = resHeaders.get("X-TS");
        String appId = resHeaders.get("X-APPID");
        String uid = resHeaders.get("X-UID");
        String recStr = ResponseKeyBuilder.build(no, ts, appId, uid);

        String decode = DemoTool.socialEJinx(recStr, json);
        byte[] base64decodedBytes = Base64.decode(decode, Base64.DEFAULT);
        return inflate(base64decodedBytes);
    }

    // 获取课程code
    private static String getLessonCode(JSONObject meta, int lessonType) {
        // Type 3 joins service_type and accessory_url with the separator "&qiuheti&", or gives ""
        // without a service object; other types read code_str. parseMessages treats a non-empty
        // result as the first-load flag for processLastPurchaseRecord.
        String ret = "";

        if (lessonType == 3) {
            JSONObject service = meta.optJSONObject("service");
            if (service != null) {
                String cmnSerType = service.optString("service_type");
                String cmnSerUrl = service.optString("accessory_url");
                ret = cmnSerType + "&qiuheti&" + cmnSerUrl;
            }
        } else {
            ret = meta.optString("code_str");
        }
        return ret;
    }

    // 获取课程名称
    private static String pickWebTitle(JSONObject item, String courseName) {

        // Falls back to the lesson name when web_title is missing or empty.
        String ret = item.optString("web_title");
        if (TextUtils.isEmpty(ret)) {
            ret = courseName;
        }
        return ret;
    }

    // 解压数据
    private static String inflate(byte[] b) throws IOException {
        // Reads the zlib stream one byte at a time into a buffer that starts at 512 bytes and
        // grows, then converts the bytes with the platform default charset. Corrupt input makes
        // read throw IOException.
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        InflaterInputStream iis = new InflaterInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        while (true) {
            int readbyte = iis.read();
            if (readbyte == -1) {
                break;
            }
            baos.write(readbyte);
        }
        baos.close();
        return baos.toString();
    }

    /**
     * Pages are saved only after the whole message has been parsed, so a JSONException leaves
     * storage untouched. They are stored under channelId, the same id parseMessages keys the
     * message time and each message by.
     */
    public static ArrayList<MessageItem> loadChannels(DbConnection c, DbConnection2 c2, String msg, boolean flagMap, int channelId, int unityId) throws JSONException {
        ArrayList<MessageItem> msgList = parseMessages(c, c2, msg, flagMap, channelId, unityId);
        BookDataRepository.getInstance().saveMessages(c, msgList, channelId);

        return msgList;
    }


    /**
     * Form that saves the parsed books and their goods.
     */
    private static ArrayList<BookInfo> parseBookList(DbConnection dbConn,
                                                     DbConnection2 dbConn2, JSONArray bookArray) throws JSONException {
        return parseBookList(dbConn, dbConn2, bookArray, true);
    }

    private static ArrayList<Channel> parseChannels(DbConnection dbConn,
                                                    DbConnection2 dbConn2, JSONArray array, int pageId, int appId, int libPageId, String libPageName) throws JSONException {
        return parseChannels(dbConn, dbConn2, array, pageId, appId, false, libPageId, libPageName, "");
    }

    /**
     * Returns null for a null array. An empty array still yields an empty list and still goes
     * through the save call below. forMicroLib chooses both the code source and the store.
     */
    private static ArrayList<Channel> parseChannels(DbConnection dbConn,
                                                    DbConnection2 dbConn2, JSONArray array, int pageId, int appId, boolean forMicroLib, int libPageId, String libPageName, String customBackgroundUrl) throws JSONException {

        ArrayList<Channel> channels = null;

        if (array != null) {

            int channelLength = array.length();
            channels = new ArrayList<>();

            if (channelLength != 0) {
                for (int i = 0; i < channelLength; i++) {

                    JSONObject channelJsonObject = array.optJSONObject(i);
                    if (channelJsonObject != null) {
                        int channelId = channelJsonObject.optInt("channel_id");
                        int companyId = channelJsonObject.optInt("company_id");
                        String companyIdentifier = channelJsonObject.optString("company_identifier");
                        String appIdentifier = channelJsonObject.optString("app_identifier");

                        int channelTypeId = channelJsonObject.optInt("channel_type_id");
                        String channelName = channelJsonObject.optString("channel_name");
                        int channelShowType = channelJsonObject.optInt("channel_show_type");
                        int channelShowInClient = channelJsonObject.optInt("channel_show_in_client");
                        int channelOrder = channelJsonObject.optInt("channel_order");
                        String serialAll = channelJsonObject.optString("series_all");
                        String channelIdentifier = channelJsonObject.optString("channel_identifier");
                        // channel_show_num defaults to 1, the other numbers to 0.
                        int channelShowNum = channelJsonObject.optInt("channel_show_num", 1);

                        int phoneTopSplit = channelJsonObject.optInt("phone_top_split");
                        int sPadTopSplit = channelJsonObject.optInt("s_pad_top_split");
                        int hPadTopSplit = channelJsonObject.optInt("h_pad_top_split");
                        int phoneInsideSplit = channelJsonObject.optInt("phone_inside_split");
                        int sPadInsideSplit = channelJsonObject.optInt("s_pad_inside_split");
                        int hPadInsideSplit = channelJsonObject.optInt("h_pad_inside_split");
                        String secondChannelName = channelJsonObject.optString("second_channel_name");
                        int viewCount = channelJsonObject.optInt("view_count");
                        int viewCountStatus = channelJsonObject.optInt("view_count_status");
                        int showStyle = channelJsonObject.optInt("show_style");
                        int picturePosition = channelJsonObject.optInt("picture_position");

                        JSONObject catJsonObject = channelJsonObject.optJSONObject("cat");
                        List<Category> catList = ResponseParser.parseHomeItems(catJsonObject, channelId, appId, appIdentifier, companyId, companyIdentifier);

                        JSONArray seriesArray = channelJsonObject.optJSONArray("series");
                        List<SeriesInfo> seriesList = parseBookList(dbConn, dbConn2, seriesArray, appId);

                        int channelInPage = channelJsonObject.optInt("channel_in_page");
                        int topSplit = channelJsonObject.optInt("top_split");
                        int modelPC = channelJsonObject.optInt("model_pc");
                        int modelPhone = channelJsonObject.optInt("model_phone");
                        String colorPhone = channelJsonObject.optString("color_phone");
                        // Only values starting with "#" are parsed; others leave 0.
                        // Color.parseColor throws IllegalArgumentException for a malformed "#"
                        // value, which escapes this method before any channel is saved.
                        int originalPhoneColor = 0;
                        if (colorPhone.startsWith("#")) {
                            originalPhoneColor = Color.parseColor(colorPhone);
                        }
                        String logoPhone = channelJsonObject.optString("logo_phone");

                        int backgroundColorType;
                        String backgroundColor;
                        int navIconColorPhone;
                        String navTextColorPhone;

                        JSONObject backgroundColorPhoneObj = channelJsonObject.optJSONObject("background_color_phone");
                        // The nav icon and history colours are read only when
                        // background_color_phone exists. Otherwise the background type and icon
                        // colour are -1 and both strings are null.
                        if (backgroundColorPhoneObj != null) {
                            navIconColorPhone = channelJsonObject.optInt("nav_icon_color_phone");
                            navTextColorPhone = channelJsonObject.optString("history_color_phone");
                            backgroundColorType = backgroundColorPhoneObj.optInt("type");
                            backgroundColor = backgroundColorPhoneObj.optString("color");
                        } else {
                            backgroundColor = null;
                            navTextColorPhone = null;
                            backgroundColorType = -1;
                            navIconColorPhone = -1;
                        }

                        ChannelStyle style = new ChannelStyle(customBackgroundUrl, colorPhone, logoPhone, navIconColorPhone, backgroundColorType, backgroundColor, navTextColorPhone, channelId, appId, libPageId);

                        JSONArray groupArray = channelJsonObject.optJSONArray("group");
                        List<LibraryGroup> libGroupList = ResponseParser.parseGroups(groupArray, libPageId, libPageName);
                        JSONArray comps = channelJsonObject.optJSONArray("comp");
                        List<LibraryComponent> components = parseComponents(comps);

                        Channel channel = new Channel(channelId, companyId, companyIdentifier, appIdentifier, channelTypeId, channelName, channelShowType, channelShowInClient, channelOrder, serialAll, channelIdentifier, channelShowNum, phoneTopSplit, sPadTopSplit, hPadTopSplit, phoneInsideSplit, sPadInsideSplit, hPadInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, seriesList, catList, channelInPage, topSplit, modelPC, modelPhone, originalPhoneColor, logoPhone, libGroupList, components, appId, pageId, null, style, picturePosition);

                        channels.add(channel);
                    }
                }
            }

            // Runs after all channels are built: group codes are collected for the micro library,
            // series identifiers otherwise.
            for (Channel channel : channels) {
                List<String> codeList = new ArrayList<>();

                if (forMicroLib) {
                    for (LibraryGroup group : channel.libraryGroups) {
                        codeList.add(group.code);
                    }
                } else {
                    for (SeriesInfo seriesInfo : channel.seriesList) {
                        codeList.add(seriesInfo.identifier);
                    }
                }
                channel.codeList = codeList;
            }

            if (forMicroLib) {
                MicroLibDao.getInstance().saveChannels(libPageId, libPageName, channels, pageId, appId);
            } else {
                BookDataRepository.getInstance().saveChannels(dbConn, dbConn2, channels, pageId, appId);
            }
        }
        return channels;
    }

    private static ArrayList<BookInfo> parseBookList(DbConnection dbConn,
                                                     DbConnection2 dbConn2, JSONArray array, boolean updateFlag) throws JSONException {

        // Entries must be objects, since getJSONObject throws otherwise; books that parseBook
        // rejects are skipped. With updateFlag set, the books are saved first, then the period
        // goods of each book in one transaction on dbConn. setTransactionSuccessful is reached
        // only when every goods save returns, and endTransaction runs in either case.
        ArrayList<BookInfo> bookList = new ArrayList<>();

        if (array != null) {
            int arrayLength = array.length();
            if (arrayLength != 0) {

                for (int i = 0; i < arrayLength; i++) {
                    JSONObject bookObj = array.getJSONObject(i);
                    if (bookObj != null) {
                        BookInfo book = parseBook(dbConn, bookObj);
                        if (book != null) {
                            bookList.add(book);
                        }
                    }
                }

                if (updateFlag) {
                    BookDataRepository.getInstance().saveBooks(dbConn, dbConn2, bookList);

                    try {
                        dbConn.beginTransaction();

                        for (BookInfo book : bookList) {
                            PurchaseDao.getInstance().savePeriodGoodsList(dbConn, book.periodGoodsList, book);
                        }
                        dbConn.setTransactionSuccessful();

                    } finally {
                        dbConn.endTransaction();
                    }
                }

            }
        }

        return bookList;
    }

    /**
     * On status 1 records sync time 6 and collects keyword_text values in reply order; non-object
     * entries throw. deleteKeywordsAsync is called after the status check whatever the status,
     * with an empty list when the status was not 1 or the array was missing.
     */
    public static ArrayList<String> parseKeywords(DbConnection dbConn, String json) throws JSONException {
        JSONObject root = toJsonObject(json);
        int result = checkStatusOf(root, dbConn);
        ArrayList<String> ret = new ArrayList<>();

        boolean flagSuccess = result == 1;
        if (flagSuccess) {
            ChannelDao.getInstance().updateSyncTime(dbConn, 6);

            JSONArray keywordArray = root.optJSONArray("keyword");

            if (keywordArray != null) {
                int len = keywordArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject q = keywordArray.getJSONObject(i);
                    String keyword = q.optString("keyword_text");
                    ret.add(keyword);
                }
            }
        }
        com.bravano.vvportal.data.DbTaskRunner.deleteKeywordsAsync(ret);
        return ret;
    }

    /**
     * One News per object entry through parseWebItem, which also queries the local subscription
     * state; non-object entries throw from getJSONObject.
     */
    private static ArrayList<News> parseNewsList(DbConnection dbConn, JSONArray array) throws JSONException {
        ArrayList<News> newsList = new ArrayList<>();

        if (array != null) {
            int arrayLength = array.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item != null) {
                        newsList.add(parseWebItem(dbConn, item));
                    }
                }
            }
        }
        return newsList;
    }

    /**
     * Non-object entries are skipped. Besides the child's own fields, each CategoryItem receives
     * this method's parameters.
     */
    private static ArrayList<CategoryItem> parseCategoryItems(JSONArray array, int channelId, int type, int companyId,
                                                              String companyIdentifier, int appId, String appIdentifier) {
        ArrayList<CategoryItem> categories = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    int categoryId = item.optInt("category_id");
                    String categoryText = item.optString("category_text");
                    int bookCount = item.optInt("book_count");
                    int childOrder = item.optInt("child_order");
                    int openBookCount = item.optInt("open_book_count");
                    // 只保留有公开书籍的分类
                    if (openBookCount != 0) {
                        categories.add(new CategoryItem(categoryId, companyId, companyIdentifier, appId, appIdentifier, channelId, categoryText, bookCount, childOrder, openBookCount, type));
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Parses the flat "lesson" array, filling catalogs and videoList along the way. It then sorts
     * the lessons for the book type and the catalogs in MediaCatalogUtil's order.
     */
    private static List<MediaItem> parseLessonList(int bookId, int bookType, JSONObject json, int unityType,
                                                   ArrayList<MediaControlState> catalogs, ArrayList<VideoItem> videoList) throws JSONException {
        List<MediaItem> lessons = parseMultimediaFiles(json.optJSONArray("lesson"), bookId, unityType, catalogs, videoList);
        MediaItem.sortLessons(lessons, bookType, false);
        MediaCatalogUtil.sortCatalogs(catalogs);
        return lessons;
    }

    /**
     * Lessons the book already holds are reused and only sorted, in place. Otherwise the "column"
     * array is parsed, which also fills videoList.
     */
    private static List<MediaItem> resolveLessons(int bookId, int bookType, JSONObject json, List<MediaItem> lessons,
                                                  ArrayList<VideoItem> videoList) throws JSONException {
        if (lessons != null && !lessons.isEmpty()) {
            MediaItem.sortLessons(lessons, bookType, false);
        } else {
            // 没有课程时从column中解析
            lessons = parseVideoLessons(json.optJSONArray("column"), videoList, bookId, bookType);
        }
        return lessons;
    }

    /**
     * Returns null, not an empty list, when the array is absent or empty; fetchItemContents stores
     * that null as the item's contents. Entries must be objects.
     */
    private static List<ExtendFieldContent> parseExtendFields(int ownerId, JSONArray array) throws JSONException {
        if (array != null) {
            int length = array.length();
            if (length != 0) {
                List<ExtendFieldContent> contents = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    int contentId = item.optInt("content_id");
                    int fieldId = item.optInt("extend_field_id");
                    int fieldType = item.optInt("extend_field_type");
                    String contentHtml = item.optString("content_html");
                    String fieldName = item.optString("extend_field_name");
                    contents.add(new ExtendFieldContent(ownerId, contentId, fieldId, fieldType, contentHtml, fieldName));
                }
                return contents;
            }
        }
        return null;
    }

    // 返回两个列表：关联课程和其余课程
    private static List<List<MediaItem>> parseRelations(int bookId, JSONObject json, JSONArray array, String templateUrl,
                                                        int unityType, ArrayList<MediaControlState> catalogs,
                                                        ArrayList<VideoItem> videoList) throws JSONException {
        // Index 0 holds the lessons listed under the relation categories, looked up by key in
        // details. Index 1 holds the exam lessons from array, each set to sort last. Both use
        // templateUrl for remote URL rewriting, but only the first fills catalogs and videoList.
        List<List<MediaItem>> result = new ArrayList<>();
        JSONArray relationArray = json.optJSONArray("relation");
        JSONObject details = json.optJSONObject("details");
        ArrayList<MediaItem> relationLessons = new ArrayList<>();
        fillCategoryLessons(bookId, unityType, catalogs, videoList, relationArray, details, relationLessons, templateUrl);
        ArrayList<MediaItem> otherLessons = new ArrayList<>();
        applyLessonOrder(bookId, array, otherLessons, templateUrl);
        result.add(relationLessons);
        result.add(otherLessons);
        return result;
    }

    /**
     * Builds one SeriesInfo per object entry through parseSeriesDetail with saving off, normalizes
     * each cover list, and skips non-object entries. A missing or empty array gives an empty list.
     */
    private static List<SeriesInfo> parseBookList(DbConnection db, DbConnection2 db2, JSONArray resultArray, int appId) throws JSONException {
        List<SeriesInfo> out = new ArrayList<>();
        if (resultArray == null) {
            return out;
        }
        int n = resultArray.length();
        if (n == 0) {
            return out;
        }
        for (int i = 0; i < n; i++) {
            JSONObject obj = resultArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            SeriesInfo s = parseSeriesDetail(db, db2, obj, false, appId);
            resolveSeriesCoverImagesList(s);
            out.add(s);
        }
        return out;
    }

    /**
     * The growth record is read from the top level of the reply and either updated or inserted,
     * depending on updated; the full stored list is returned. A status other than 1 returns null
     * and writes nothing.
     */
    public static List<BabyProfile> loadBabyList(DbConnection db, String response, Map<String,String> params, boolean updated) throws IOException {
        JSONObject resp = toJsonObject(decodeResponse(params, response));
        if (parseResultCode(resp) != 1) {
            return null;
        }
        BabyProfile baby = parseGrowthRecord(resp);
        if (updated) {
            GrowthRecordDao.getInstance().updateGrowthRecord(db, baby);
        }
        else {
            GrowthRecordDao.getInstance().insertGrowthRecord(db, baby);
        }
        return GrowthRecordDao.getInstance().getAllGrowthRecords(db);
    }

    /**
     * Entries must be objects. The name_conf values stay "" when it is absent, and group_order
     * supplies the component order.
     */
    private static List<LibraryComponent> parseComponents(JSONArray arr) {
        List<LibraryComponent> out = new ArrayList<>();
        if (arr != null) {
            int n = arr.length();
            if (n == 0) {
                return out;
            }
            for (int i = 0; i < n; i++) {
                JSONObject o = arr.optJSONObject(i);
                int cid = o.optInt("component_id");
                String ident = o.optString("component_identify");
                String name = o.optString("component_name");
                String comment = o.optString("component_comment");
                String placeHolder = o.optString("component_placehoder");
                int type = o.optInt("component_type");
                int searchType = o.optInt("search_type");
                String searchScope = o.optString("search_scope");
                String searchCfg = o.optString("search_config");
                long createTime = o.optLong("create_time");
                long updateTime = o.optLong("update_time");
                int libraryId = o.optInt("library_id");
                int companyId = o.optInt("company_id");
                int channelId = o.optInt("channel_id");
                int groupId = o.optInt("group_id");
                int cOrder = o.optInt("group_order");
                String cover = o.optString("channel_cover_url");
                String confName = "";
                String confDesc = "";
                String confContent = "";
                String confTag = "";
                JSONObject nameConf = o.optJSONObject("name_conf");
                if (nameConf != null) {
                    confName = nameConf.optString("name");
                    confDesc = nameConf.optString("desc");
                    confContent = nameConf.optString("content");
                    confTag = nameConf.optString("tag");
                }
                out.add(new LibraryComponent(cid, ident, name, comment, placeHolder, type, searchType, searchScope, searchCfg, createTime, updateTime, libraryId, companyId, channelId, groupId, cOrder, cover, confName, confDesc, confContent, confTag));
            }
        }
        return out;
    }

    /**
     * Walks the flat lesson array. Folders become catalog entries with their own id and name,
     * other entries become file entries, and only is_type "file" is parsed into a lesson. index
     * counts every object entry, serialNum only lessons that parsed. For folder, file, unsupported
     * file, file, the catalog holds indexes 1, 2 and 4 with serial numbers 0, 1 and 2; the
     * unsupported file gives its number back and gets no entry.
     */
    private static List<MediaItem> parseMultimediaFiles(JSONArray resultArray, int bookId, int unityType, ArrayList<MediaControlState> categories, ArrayList<VideoItem> playlist) throws JSONException {
        ArrayList<MediaItem> fileList = new ArrayList<>();
        if (resultArray == null) {
            return fileList;
        }
        int n = resultArray.length();
        if (n <= 0) {
            return fileList;
        }
        Calendar cal = Calendar.getInstance();
        int index = 0;
        int serialNum = 0;
        for (int i = 0; i < n; i++) {
            JSONObject obj = resultArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            index++;
            int pid = obj.optInt("parent_id", 0);
            int levelNum = obj.optInt("level_num", 0);
            String isType = obj.optString("is_type");
            int cateId = -1;
            int fileId = -1;
            String cateName = "";
            int type;
            if (isType.equals("folder")) {
                type = MediaControlState.TYPE_FOLDER;
                cateId = obj.optInt("id");
                cateName = obj.optString("name");
            }
            else {
                type = MediaControlState.TYPE_FILE;
                fileId = getIdOrLessonId(obj);
            }

            if (isType.equals("file")) {
                serialNum++;
                // the file's place among the files is its shown order, by which a trial counts
                MediaItem item = parseCourseMedia(bookId, unityType, fileList, playlist, obj, fileId, cal, serialNum, serialNum, serialNum);
                // a file that cannot be parsed gives back its serial number and gets no category entry
                if (item == null) {
                    serialNum--;
                    continue;
                }
            }
            categories.add(new MediaControlState(bookId, pid, cateId, cateName, levelNum, index, type, fileId, serialNum, null));
        }
        return fileList;
    }

    /**
     * Parses each entry without items; entries must be objects. A missing or empty array gives an
     * empty list.
     */
    private static List<LibraryGroup> parseGroups(JSONArray array, int libId, String uid) {
        List<LibraryGroup> out = new ArrayList<>();
        if (array != null) {
            int n = array.length();
            if (n == 0) {
                return out;
            }
            for (int i = 0; i < n; i++) {
                LibraryGroup gp = parseGroup(array.optJSONObject(i), null, libId, uid);
                out.add(gp);
            }
        }
        return out;
    }

    /**
     * Parses every entry. With a non-empty query, each item also gets highlight spans, with
     * category passed on as the colour. The list then replaces or is appended to the store under
     * libraryId and uid. This also happens when list is null, in which case an empty list is
     * written.
     */
    private static List<LibraryItem> parseMicrolibItems(JSONArray list, int groupId, int libraryId, String uid, boolean replace, String query, int category) {
        List<LibraryItem> result = new ArrayList<>();
        if (list != null) {
            int cnt = list.length();
            for (int i = 0; i < cnt; i++) {
                JSONObject data = list.optJSONObject(i);
                LibraryItem item= parseLibraryItem(groupId, data);
                result.add(item);
                if (query != null && query.length() > 0) {
                    setHighLightTitleDesc(item, query, category);
                }
            }
        }
        if (replace) {
            LibraryItemStore.getInstance().replaceItems(libraryId, uid, result);
        }
        else {
            LibraryItemStore.getInstance().appendItems(libraryId, uid, result);
        }
        return result;
    }

    /**
     * Unlike the other parsers, getJSONObject throws on a non-object entry. The lessons are sorted
     * by book type only after all of them are parsed.
     */
    private static List<MediaItem> parseVideoLessons(JSONArray lessons, List<VideoItem> playlist, int bookId, int bookType) throws JSONException {
        ArrayList<MediaItem> files = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        if (lessons != null) {
            int n = lessons.length();
            for (int i = 0; i < n; i++) {
                JSONObject obj = lessons.getJSONObject(i);
                // the lesson's place is its shown order, by which a trial counts
                parseCourseMedia(bookId, -1, files, playlist, obj, getIdOrLessonId(obj), cal, -1, -1, i + 1);
            }
        }
        MediaItem.sortLessons(files, bookType, false);
        return files;
    }

    /**
     * A missing cat object returns an empty list and leaves the preference alone. Otherwise the
     * category type preference is set to 2 after parsing. The display_style that parseCategories
     * returns is not used here.
     */
    private static List<Category> parseHomeItems(JSONObject catObj, int channelId, int appId, String appIdentifier, int companyId, String companyIdentifier) throws JSONException {
        ArrayList<Category> out = new ArrayList<>();
        if (catObj == null) {
            return out;
        }
        parseCategories(catObj, out, channelId, appId, appIdentifier, companyId, companyIdentifier);
        AppPrefs.setCategoryType(2);
        return out;
    }

    @SneakyThrows
    static JSONObject toJsonObject(String raw) {
        String payload = passThrough(raw);
        JSONObject json = new JSONObject(payload);
        syncServerTime(json);
        return json;
    }

    /**
     * Runs once per install, guarded by the isBookMenuInfo flag: writes the MD5 of a fresh random
     * UUID into each of two id files, then sets the flag. Because the flag is set last, an
     * IOException on either write leaves it unset, and both files are written again on the next
     * call.
     */
    public static void createCacheFiles() throws IOException {
        if (!AppPrefs.isBookMenuInfo()) {
            StatsFileManager.writeStringToFile(Md5Utils.md5OfString(UUID.randomUUID().toString()), BookFileUtil.getFirstIdFile());
            StatsFileManager.writeStringToFile(Md5Utils.md5OfString(UUID.randomUUID().toString()), BookFileUtil.getSecondIdFile());
            AppPrefs.setBookMenuInfoShown();
        }
    }

    /**
     * Category type 2 is a lesson folder whose lesson_files value lists comma-separated keys into
     * content. index counts folders and lessons together, lessonNumber counts lessons across all
     * folders, and folderIndex counts only type 2 folders. For example, folder A with keys "3,5"
     * followed by folder B gives A index 1, its lessons index 2 and 3 with lessonNumber 1 and 2,
     * then B index 4.
     */
    private static void fillCategoryLessons(int bookId, int unityType, ArrayList<MediaControlState> categories,
                                            ArrayList<VideoItem> playlist, JSONArray data, JSONObject content,
                                            List<MediaItem> files, String uid) throws JSONException {
        if (data == null) {
            return;
        }
        int n = data.length();
        if (n <= 0) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        int index = 0;
        int lessonNumber = 0;
        int folderIndex = 0;
        for (int i = 0; i < n; i++) {
            JSONObject obj = data.getJSONObject(i);
            if (obj == null) {
                continue;
            }
            index++;
            int id = obj.optInt("id");
            String name = obj.optString("cate_name");
            int levelNum = obj.optInt("level_num");
            int pid = obj.optInt("pid");
            int catType = obj.optInt("category_type");
            if (catType == 2) {
                folderIndex++;
                String lessonIds = obj.optString("lesson_files");
                categories.add(new MediaControlState(bookId, pid, id, name, levelNum, index, MediaControlState.TYPE_FOLDER, -1, -1, null, false));

                // "".split(",") yields one empty key, which content lacks, so an empty
                // lesson_files still uses up one index and one lessonNumber value.
                String[] lessons = lessonIds.split(",");
                for (String lessonKey : lessons) {
                    // A key that is missing from content, or any key when content is null, still
                    // uses up an index and a lessonNumber value. Only a lesson that fails to parse
                    // gives them back.
                    index++;
                    lessonNumber++;
                    if (content != null) {
                        JSONObject lesson = content.optJSONObject(lessonKey);
                        if (lesson == null) {
                            continue;
                        }
                        int lessonId = getIdOrLessonId(lesson);
                        // lessonNumber becomes the unit index, folderIndex the lesson index, and
                        // the folder's category id the order value; uid is the template URL for
                        // remote rewriting.
                        MediaItem mic = parseLesson(bookId, unityType, files, playlist, lesson, lessonId, cal, lessonNumber, folderIndex, true, false, uid, id);

                        if (mic == null) {
                            lessonNumber--;
                            index--;
                            continue;
                        }
                        int parentId = id;
                        // a standalone lesson takes the place of its folder entry
                        if (mic.isStandalone() && !categories.isEmpty()) {
                            categories.remove(categories.size() - 1);
                            parentId = pid;
                        }
                        categories.add(new MediaControlState(bookId, parentId, -1, name, levelNum, index, MediaControlState.TYPE_FILE, lessonId, lessonNumber, mic, false));
                    }
                }
                continue;
            }
            // Other category types are plain folders that carry the lessonNumber reached so far.
            categories.add(new MediaControlState(bookId, pid, id, name, levelNum, index, MediaControlState.TYPE_FOLDER, -1, lessonNumber, null, false));
        }
    }

    /**
     * Plain reply with no expired-token handling. On status 1 the kinds are cached for libraryId
     * and uid, the library is marked updated, and a CateResultEvent carries the list; otherwise
     * the event carries null. A non-object kind entry throws before any event is posted.
     */
    public static void handleCateResult(int libraryId, String uid, String raw) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (parseResultCode(out) == 1) {
            JSONArray arr = out.optJSONArray("cateResult");
            List<MicroLibKind> kinds = parseKindsList(arr);
            LibraryKindCache.getInstance().saveKinds(libraryId, uid, kinds);
            LibraryUpdater.getInstance().markUpdated(0, 1490604340, libraryId, uid, 4);
            EventBus.getDefault().post(new CateResultEvent(kinds));
        }
        else {
            EventBus.getDefault().post(new CateResultEvent(null));
        }
    }

    /**
     * Acts only for statuses 1 and 4005, and only when bookUid maps to a position inside shelf.
     * That message's order gets buyStatus 2. A course with targetState 2 is flagged for refresh;
     * anything else has its state recomputed by PayFlow.updateOrderState. Messages without an item
     * or order are left alone.
     */
    private static void updateItemState(int resultCode, String bookUid, ArrayList<MessageItem> shelf, HashMap<String,Integer> uidIndex, int targetState) {
        if (shelf != null && uidIndex != null && (resultCode == 1 || resultCode == 4005)) {
            Integer position = uidIndex.get(bookUid);
            if (position != null && position >= 0 && position < shelf.size()) {
                MessageItem item = shelf.get(position);
                if (item.item != null && item.order != null) {
                    item.order.buyStatus = 2;
                    if (BookTypeUtil.isCourse(item.item.type) && targetState == 2)
                        item.item.needsRefresh = true;
                    else {
                        PayFlow.updateOrderState(item.item, item.order);
                    }
                }
            }
        }
    }

    /**
     * Parses each exam entry as a remote lesson without a video list or Calendar. i gives both the
     * unit and lesson index, lesson_id the id, and the entry's id the order value; vodEnable adds
     * the name as a remark. Parsed lessons sort last.
     */
    private static void applyLessonOrder(int bookId, JSONArray resultArray,
                                         List<MediaItem> files, String uid) throws JSONException {
        if (resultArray == null) {
            return;
        }
        int n = resultArray.length();
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            JSONObject obj = resultArray.getJSONObject(i);
            MediaItem mic = parseLesson(bookId, 0, files, null, obj, obj.optInt("lesson_id", -1), null, i, i, true, true, uid, obj.optInt("id", -1));
            if (mic != null) {
                mic.sortOrder = MediaItem.ORDER_LAST;
            }
        }
    }

    /**
     * The refresh broadcast is sent whether or not restoreGuest throws. A failure is logged
     * and a default member is set instead.
     */
    private static void selectBook(DbConnection db) {
        try {
            restoreGuest(db);
        } catch (Exception e) {
            ErrorLogger.log(e);
            safeSetCurrentUser(null);
        }
        BroadcastHelper.sendItemListUpdated();
    }

    /**
     * Status 1215: the login token has expired, so the device falls back to the guest member it
     * got at its first start (slot 1 of the stored members) and tells the screens that the user
     * was signed out. With no guest stored, safeSetCurrentUser puts in a default member.
     */
    private static void restoreGuest(DbConnection db) {
        ChannelInfo guest = ChannelDao.getInstance().getChannelInfos(db)[1];
        safeSetCurrentUser(guest);
        BroadcastHelper.sendBeenKicked();
    }

    /**
     * States -1 and 6 skip the read record. Other states store one with the time now under bookId
     * and channelId, and channelId -1 also sets pendingRecordSync. The page row is saved in every
     * case. getNewsItem passes its pageRecord as bookId, the signed value as channelId and the
     * signed time as now.
     */
    private static void savePageRecord(DbConnection db, int bookId, int channelId, long now, News page) {

        if (page.state != -1 && page.state != 6) {
            ContentValues cv = new ContentValues();
            PageInfo pi = new PageInfo(page.itemId, bookId, page.itemType, now, page.position, page.duration, channelId, page.state);
            PageFetcher.getInstance().saveReadRecord(db, bookId, cv, pi);

            if (channelId == -1) {
                VVPApplication.instance.pendingRecordSync = true;
            }
        }
        PageFetcher.getInstance().savePage(db, page);
    }

    /**
     * Stores the app configuration as the channel row; processAppConfig calls it only after every
     * value passed its check.
     */
    private static void savePromoRecord(DbConnection db, int appType, int companyId, String companyIdentifier, String appIdentifier, String coinName, String speedUrl, String shareUrl) {
        ChannelDao.getInstance().saveChannel(db, appType, appIdentifier, companyId, companyIdentifier, coinName, speedUrl, shareUrl);
    }

    /**
     * Does nothing unless canAccess, which parseBookMedia passes as needRefresh. Otherwise the old
     * lessons, API lessons and videos for the book are deleted before the new ones go in, so the
     * stored data reflects only this reply; empty catalog or video lists skip their insert. The
     * root row is inserted, its rank updated for the current member (who must be set), and the
     * book marked changed. lessonId here is the book id.
     */
    private static void saveMultimediaBundle(DbConnection db, DbConnection2 db2, int lessonId, boolean canAccess, ArrayList<MediaControlState> categories, ArrayList<VideoItem> playlist, List<MediaItem> files, BookMultimedia root) {
        if (canAccess) {
            MultimediaDao.getInstance().deleteOldLessons(db2, lessonId);
            if (!categories.isEmpty())
                MultimediaDao.getInstance().insertCategories(db2, categories);
            MultimediaFilesDao.insertLessonFiles(db2, lessonId, files, null);
            MultimediaApiDao.getInstance().deleteOldLessons(db2, lessonId);
            VideoPlaylistDao.getInstance().deleteOldVideos(db2, lessonId);

            if (!playlist.isEmpty())
                VideoPlaylistDao.getInstance().insertLessons(db2, playlist);

            MultimediaDao.getInstance().insertLesson(db2, root);
            MultimediaDao.getInstance().updateRRank(db2, root.bookId, VVPApplication.instance.user.id);
            ArrayList<Integer> tmpList = new ArrayList<>();
            tmpList.add(root.bookId);
            PageFetcher.getInstance().markBooksChanged(db, tmpList);
        }
    }

    /**
     * The list broadcast goes out only when at least one book survived parseBook; parseBookList
     * saves the books.
     */
    public static void syncBookList(DbConnection db, DbConnection2 db2, String raw) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (checkStatusOf(out, db) == 1) {
            JSONArray bookArr = out.optJSONArray("book");
            List<BookInfo> list = parseBookList(db, db2, bookArr);

            if (!list.isEmpty())
                BroadcastHelper.sendItemListUpdated();
        }
    }

    /**
     * The primary URL is written even when empty. The secondary and tertiary URLs are written only
     * when present, so an absent one keeps its previous value in both the database and urlConfig.
     */
    private static void saveResourceUrls(DbConnection db, ContentResponse r) {
        ChannelDao.getInstance().savePrimary(db, r.config.speedUrl);
        VVPApplication.instance.urlConfig.setPrimary(r.config.speedUrl);
        if (!TextUtils.isEmpty(r.config.shareUrl))
        {
            ChannelDao.getInstance().saveSecondary(db, r.config.shareUrl);
            VVPApplication.instance.urlConfig.setSecondary(r.config.shareUrl);
        }
        if (!TextUtils.isEmpty(r.config.speedOss2Url)) {
            ChannelDao.getInstance().saveTertiary(db, r.config.speedOss2Url);
            VVPApplication.instance.urlConfig.setTertiary(r.config.speedOss2Url);
        }
    }

    /**
     * Compares each series in the reply with the caller's local copy in bookMap. All non-empty
     * book ids are joined for storage, and ids the local series lacks are counted as new; a series
     * not in bookMap stores its ids but counts 0 new. Series that updateSeries reports true for,
     * and that exist locally, are gathered and fetched in a single loadSeriesMapAsync call at the
     * end.
     */
    public static void syncSeriesList(DbConnection db, String raw, SparseArray<SeriesInfo> bookMap) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (checkStatusOf(out, db) != 1)
            return;
        ChannelDao.getInstance().updateSyncTime(db, 7);
        JSONArray list = out.optJSONArray("result");
        if (list == null)
            return;
        int n = list.length();
        if (n == 0)
            return;

        HashMap<String, String> bookDownloadCountChangeMap = new HashMap<>();
        HashMap<String, String> booksPickTimeChangeMap = new HashMap<>();
        for (int i = 0; i < n; i++) {
            JSONObject obj = list.optJSONObject(i);
            if (obj == null)
                continue;
            int seriesId = obj.optInt("series_id");
            String url = obj.optString("thumbnail");
            // getJSONArray throws JSONException when book_ids is missing or not an array, ending
            // the sync for the remaining series.
            JSONArray arr = obj.getJSONArray("book_ids");
            SeriesInfo local = bookMap.get(seriesId);

            int newCount = 0;
            StringBuilder idsBuilder = new StringBuilder();
            ArrayList<String> ids = new ArrayList<String>();
            if (arr != null) {
                int m = arr.length();
                for (int j = 0; j < m; j++) {
                    String bookId = arr.optString(j);
                    if (TextUtils.isEmpty(bookId)) continue;
                    idsBuilder.append(bookId).append(",");
                    // books the local series does not know yet
                    if (local != null && !local.bookIds.contains(bookId)) {
                        newCount++;
                        ids.add(bookId);
                    }
                }
            }

            String allIds = "";
            int len = idsBuilder.length();
            // Drops the trailing comma: ids "3" and "8" give "3,8".
            if (len > 0) {
                idsBuilder.deleteCharAt(len - 1);
                allIds = idsBuilder.toString();
            }
            if (PageFetcher.getInstance().updateSeries(db, seriesId, url, false, allIds, newCount, ids)) {
                if (local != null) {
                    bookDownloadCountChangeMap.put(String.valueOf(seriesId), String.valueOf(local.identifier));
                    booksPickTimeChangeMap.put(String.valueOf(seriesId), String.valueOf(local.companyIdentifier));
                }
            }
        }
        if (!bookDownloadCountChangeMap.isEmpty() && !booksPickTimeChangeMap.isEmpty()) {
            BookDetailLoader.loadSeriesMapAsync(bookDownloadCountChangeMap, booksPickTimeChangeMap);
        }
    }

    /**
     * The caller's PromoResult is changed in place: its price is set to 0.0 before it is saved for
     * the current member. A ResultEvent is posted on both outcomes.
     */
    public static void syncPromoResult(DbConnection db, String raw, Map<String, String> params, PromoResult pr) throws IOException {
        String resolved = decodeResponse(params, raw);
        JSONObject out = toJsonObject(resolved);
        if (parseResultCode(out) == 1) {
            pr.price = 0.0;
            PromoManager.getInstance().saveResult(db, pr, VVPApplication.instance.user.id);
            EventBus.getDefault().post(new ResultEvent(true));
        }
        else {
            EventBus.getDefault().post(new ResultEvent(false));
        }
    }

    /**
     * Called after every message but looks only at the last list entry, which is the current
     * message only when isBuyStatusValid kept it. For types 1 and 2 with an item, on first load an
     * order with buyStatus 1 has its order id appended to ids and its position recorded, both read
     * later by batchSync. On first load or mode 1, syncItem runs, and a result of -66666 queues
     * the item into the series maps or the normal maps for a detail fetch.
     */
    static private void processLastPurchaseRecord(DbConnection dbConnection, ArrayList<MessageItem> value, HashMap<String, String> normalItemIds, HashMap<String, String> normalSeriesIds, HashMap<String, String> categoryItemIds, HashMap<String, String> categorySeriesIds, int mode, boolean isFirstLoadPage, StringBuilder ids, HashMap<String, Integer> idsMap) {

        if (!value.isEmpty()) {
            // only the last record of the list is checked
            int position = value.size() - 1;
            MessageItem purchaseRecord = value.get(position);
            if ((purchaseRecord.type == 1 || purchaseRecord.type == 2) && purchaseRecord.item != null) {
                if (isFirstLoadPage && purchaseRecord.order != null && purchaseRecord.order.buyStatus == 1) {
                    ids.append(purchaseRecord.orderId).append(",");
                    idsMap.put(purchaseRecord.orderId, position);
                }

                if (isFirstLoadPage || mode == 1) {
                    int bookType = (purchaseRecord.type == 1) ? 1 : 2;
                    long result = DbTaskRunner.syncItem(dbConnection, VVPApplication.instance.user.id, purchaseRecord.item.id, bookType, purchaseRecord.item.companyId, purchaseRecord.item.companyIdentifier, purchaseRecord.item.identifier, null, false);

                    if (result == -66666) {
                        if (BookTypeUtil.isSeries(bookType)) {
                            categoryItemIds.put(String.valueOf(purchaseRecord.item.id), String.valueOf(purchaseRecord.item.identifier));
                            categorySeriesIds.put(String.valueOf(purchaseRecord.item.id), String.valueOf(purchaseRecord.item.companyIdentifier));
                        } else {
                            normalItemIds.put(String.valueOf(purchaseRecord.item.id), String.valueOf(purchaseRecord.item.identifier));
                            normalSeriesIds.put(String.valueOf(purchaseRecord.item.id), String.valueOf(purchaseRecord.item.companyIdentifier));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends only records that are not already present by equals. ignoreDuplicate true skips
     * parsePurchasedItem's company check; false keeps only records bought under the current
     * company. Entries must be objects.
     */
    static private void parseBuyRecords(DbConnection dbConnection, ArrayList<BuyRecord> records, JSONArray boughtArray, int mode, boolean ignoreDuplicate) throws JSONException {
        if (boughtArray != null) {
            for (int i = 0, l = boughtArray.length(); i < l; i++) {
                JSONObject book = boughtArray.getJSONObject(i);
                BuyRecord purchaseRecord = parsePurchasedItem(dbConnection, book, mode, !ignoreDuplicate);
                if (purchaseRecord != null && !records.contains(purchaseRecord))
                    records.add(purchaseRecord);
            }
        }
    }

    /**
     * Parses the records with the company check on, asks the repository which items need details,
     * and fetches them when both maps of a pair are non-empty. The records are then saved,
     * PurchaseDao's member-scoped delete runs with mode, and a purchase broadcast is sent last,
     * after the records are stored.
     */
    private static void updateBuyRecords(DbConnection dbConnection, JSONArray boughtArray, int mode) throws JSONException {
        ArrayList<BuyRecord> records = new ArrayList<>();
        parseBuyRecords(dbConnection, records, boughtArray, mode, false);

        HashMap<String, String> normalItemIds1 = new HashMap<>();
        HashMap<String, String> normalSeriesIds1 = new HashMap<>();
        HashMap<String, String> normalItemIds2 = new HashMap<>();
        HashMap<String, String> normalSeriesIds2 = new HashMap<>();
        BookDataRepository.getInstance().collectItemIds(dbConnection, normalItemIds1, normalItemIds2, normalSeriesIds1, normalSeriesIds2, records);
        if (!normalItemIds1.isEmpty() && !normalItemIds2.isEmpty())
            BookDetailLoader.loadBookMapAsync(normalItemIds1, normalItemIds2);
        if (!normalSeriesIds1.isEmpty() && !normalSeriesIds2.isEmpty())
            BookDetailLoader.loadSeriesMapAsync(normalSeriesIds1, normalSeriesIds2);

        PurchaseDao.getInstance().saveBuyRecords(dbConnection, records);

        PurchaseDao.getInstance().deleteAlipayByMember(dbConnection, mode);

        BroadcastHelper.sendGotPurchase();
    }

    /**
     * Replaces a course's stored catalogs, lesson files, videos and templates. Deletes run before
     * inserts, and empty catalog or video lists skip their insert. Unlike saveMultimediaBundle, it
     * writes no root row and uses only the content database.
     */
    private static void insertMediaDataFromContentDB(DbConnection2 dbConnection2, int bid, ArrayList<MediaControlState> stateArrayList, ArrayList<VideoItem> viArrayList, List<MediaItem> locationMediaList, List<CourseTemplate> cArrayList, List<MediaItem> gMediaList) {
        MultimediaDao.getInstance().deleteOldLessons(dbConnection2, bid);

        if (!stateArrayList.isEmpty())
            MultimediaDao.getInstance().insertCategories(dbConnection2, stateArrayList);
        MultimediaFilesDao.insertLessonFiles(dbConnection2, bid, locationMediaList, gMediaList);
        VideoPlaylistDao.getInstance().deleteOldVideos(dbConnection2, bid);
        if (!viArrayList.isEmpty())
            VideoPlaylistDao.getInstance().insertLessons(dbConnection2, viArrayList);
        CourseWriter.saveCourseTemplates(dbConnection2, bid, cArrayList);
    }

    private static void updateMediaCoverFromImageLoader(ContentResponse.MediaFile mediaFile) {
        // get() blocks until each download ends. A failed or interrupted main cover is only
        // printed, and the extra cover (the logo, when the ad shows one) is then not fetched.
        String downloadURL = ImageLoader2.getImageUrl(ImageLoader2.getCoverPath(mediaFile));
        try {
            ImageLoader.with(VVPApplication.instance).load(downloadURL).submit().get();

            if (mediaFile.isLocked()) {
                downloadURL = ImageLoader2.getImageUrl(mediaFile.logoUrl);
                ImageLoader.with(VVPApplication.instance).load(downloadURL).submit().get();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void setDefaultSearchText(ContentResponse r) {
        // An empty search text is replaced as well as a null one.
        if (TextUtils.isEmpty(r.searchText)) r.searchText = VVPApplication.instance.getString(R.string.sts_19008);
    }

    /**
     * A timestamp of 0 means the reply carried no time and leaves the stored server time
     * unchanged.
     */
    private static void refreshServerTime(BaseResponse r) {
        if (r.timestamp != 0) {
            AppPrefs.setServerTime(r.timestamp);
            VVPApplication.instance.serverTime = r.timestamp;
        }
    }

    /**
     * BaseResponse form of checkStatus: an expired token falls back to the guest only when
     * handleExpiredToken is set; otherwise a blocked device broadcasts "book_invalid". Only
     * selectBook uses the connection.
     */
    private static void refreshBookTokenAndForceLoadBook(BaseResponse r, boolean handleExpiredToken, DbConnection dbConnection) {
        if (handleExpiredToken && r.isTokenExpired()) {
            selectBook(dbConnection);
        } else {
            if (r.isDeviceBlocked()) {
                Intent broadIntent = new Intent("book_invalid");
                BroadcastHelper.sendLocalBroadcast(broadIntent);
            }
        }
    }

    /**
     * Sets tryout for article type 2 and leaves it unchanged otherwise.
     */
    private static void updateBookIsTryout(BookInfo2 book, int articleType) {
        if (articleType == 2) {
            book.tryout = true;
        }
    }

    /**
     * A null member is replaced by a default one that uses the current time for both time slots.
     * The chosen member becomes the app's user and is persisted through saveChannelInfo.
     */
    private static void safeSetCurrentUser(ChannelInfo channelInfo) {
        long now;
        if (channelInfo == null) {
            channelInfo = new ChannelInfo(0, 2, 1, now =
                    System.currentTimeMillis(), 0.0, "", "", "", "", "", "",
                    "", 1, 1, now, 0);
        }

        VVPApplication.instance.user = channelInfo;
        VVPApplication.instance.saveChannelInfo();
    }

    /**
     * Keeps the first record whose period goods id equals ctlgItemId and never overwrites a
     * selectedItem already set by the caller. Every record.periodGoods is read, so a record with
     * null period goods fails here.
     */
    private static void updateSeletedItem(ActivationCallback v, ArrayList<BuyRecord> purchaseRecordList, int ctlgItemId, int purchasePhase) {
        if (v != null) {
            ArrayList tempList = new ArrayList<>();
            for (BuyRecord record : purchaseRecordList) {
                tempList.add(record.periodGoods);
                if (v.selectedItem == null && record.periodGoods.id == ctlgItemId)
                    v.selectedItem = record.periodGoods;
            }
            if (v.selectedItem != null)
                v.selectedItemPurchased = (BookTypeUtil.isSeries(v.type) && purchasePhase == 2) || ((Boolean) PayFlow.collectPurchaseInfo(tempList).first);
        }
    }

    /**
     * Keeps the two cover forms in step. An empty coverUrls is first built from coverUrlList, then
     * a non-empty coverUrls is split back into the list. A list ["a","b"] with no string gives
     * "a,b", and the list is rebuilt from that. coverUrlList must be non-null.
     */
    private static void resolveSeriesCoverImagesList(SeriesInfo seriesInfo) {
        if (TextUtils.isEmpty(seriesInfo.coverUrls) && !seriesInfo.coverUrlList.isEmpty()) {
            seriesInfo.coverUrls = listToString(seriesInfo.coverUrlList);
        }
        if (!TextUtils.isEmpty(seriesInfo.coverUrls)) {
            seriesInfo.coverUrlList = PurchaseDao.getInstance().splitToList(seriesInfo.coverUrls);
        }
    }

    /**
     * Joins the entries with commas, the form splitToList reads back: ["a", "b"] gives "a,b".
     */
    private static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * A search of "*" alone colours the whole title and description. Otherwise each
     * space-separated word goes through KeywordUtil.escape, any * and ? left become .* and .? so
     * they act as wildcards, and every case-insensitive match is coloured. Flag 33 is
     * SPAN_EXCLUSIVE_INCLUSIVE. Title and description must be non-null.
     */
    private static void setHighLightTitleDesc(LibraryItem item, String searchValues, int color) {
        SpannableStringBuilder tSpanBld = new SpannableStringBuilder(item.title);
        SpannableStringBuilder dSpanBld = new SpannableStringBuilder(item.description);

        if (searchValues.equals("*")) {
            int tLength = item.title.length();
            tSpanBld.setSpan(new ForegroundColorSpan(color), 0, tLength, 33);

            int dLength = item.description.length();
            dSpanBld.setSpan(new ForegroundColorSpan(color), 0, dLength, 33);
        } else {

            String[] sValArray = searchValues.split(" ");

            for (String sVal : sValArray) {
                sVal = KeywordUtil.escape(sVal);
                if (sVal.contains("*")) {
                    sVal = sVal.replace("*", ".*");
                }
                if (sVal.contains("?")) {
                    sVal = sVal.replace("?", ".?");
                }

                Pattern pattern = Pattern.compile(sVal, Pattern.CASE_INSENSITIVE);
                Matcher tMatcher = pattern.matcher(item.title);
                Matcher dMatcher = pattern.matcher(item.description);

                while (tMatcher.find()) {
                    int mStart = tMatcher.start();
                    int mEnd = tMatcher.end();
                    tSpanBld.setSpan(new ForegroundColorSpan(color), mStart, mEnd, 33);
                }
                while (dMatcher.find()) {
                    int mStart = dMatcher.start();
                    int mEnd = dMatcher.end();
                    dSpanBld.setSpan(new ForegroundColorSpan(color), mStart, mEnd, 33);
                }
            }
        }

        item.titleSpan = tSpanBld;
        item.descriptionSpan = dSpanBld;
    }

    /**
     * Runs on the io scheduler, opening both connections and closing them in finally. On status 1
     * the micro library's channel cache is reset and the theme colour taken from baseInfo. The
     * channels are then parsed with forMicroLib set, so they go to MicroLibDao with that colour as
     * background, and a ChannelLoadEvent carries the channels and page style. Another status posts
     * a failed event; an exception is only logged and posts none.
     */
    private static void fetchChannelData(String json, int page_type, int page_order, int pageId, String pageNameEn, int library_id, CompletableEmitter emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dbConnection2 = ContentDbPool.getInstance().openDatabase();

        try {
            JSONObject result = toJsonObject(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                LibChannelDao.getInstance().resetChannels(page_type, page_order, pageId, pageNameEn, library_id);
                JSONArray baseInfoArray = result.optJSONArray("baseInfo");
                String themeColor = "";
                if (baseInfoArray != null) {
                    for (int i = 0; i < baseInfoArray.length(); i++) {
                        JSONObject baseInfoObj = baseInfoArray.optJSONObject(i);
                        if (baseInfoObj != null) {
                            // Later entries overwrite earlier ones, so the last object entry wins.
                            themeColor = baseInfoObj.optString("theme_color");
                        }
                    }
                }

                // page_type goes into parseChannels' page id slot and the fixed app id into its
                // app id slot.
                ArrayList<Channel> channels = parseChannels(dbConnection, dbConnection2, result.optJSONArray("channel"), page_type, 1490604340, true, pageId, pageNameEn, themeColor);
                PageStyle pageStyle = parsePageStyle(result, pageId, themeColor);

                ChannelLoadEvent event = new ChannelLoadEvent(true, code);
                event.channels = channels;
                event.pageStyle = pageStyle;
                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new ChannelLoadEvent(false, code));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * A micro-library page's style is its theme colour, which fetchChannelData has already taken
     * from the last baseInfo entry of result.
     */
    private static PageStyle parsePageStyle(JSONObject result, int pageId, String themeColor) {
        return new PageStyle(pageId, themeColor);
    }

    /**
     * The emitter is passed on, the completion handler is empty, and errors reaching the
     * subscriber are logged; results reach the screens through events.
     */
    @SuppressLint("CheckResult")
    public static void loadChannelsAsync(String json, int libId, String action) {

        Completable.create(emitter -> parseLibraryGroup(json, libId, action, emitter)).subscribeOn(Schedulers.io()).subscribe(() -> emptyStep(), ErrorLogger::log);
    }

    /**
     * Same pattern as loadChannelsAsync, for the page list.
     */
    @SuppressLint("CheckResult")
    public static void loadPagesAsync(String json, int libId, String action, int companyId) {

        Completable.create(emitter -> fetchPageList(json, libId, action, emitter)).subscribeOn(Schedulers.io()).subscribe(() -> emptyHook(), ErrorLogger::log);
    }

    /**
     * Same pattern, for a micro-library course page handled by fetchChannelData.
     */
    @SuppressLint("CheckResult")
    public static void loadCourseListAsync(String json, int pageId, String pageNameEn, int library_id, int page_type, int page_order) {

        Completable.create(emitter -> fetchChannelData(json, page_type, page_order, pageId, pageNameEn, library_id, emitter)).subscribeOn(Schedulers.io()).subscribe(() -> noOp(), ErrorLogger::log);
    }

    /**
     * On status 1 the pages from pageInfo are sorted in LibraryPage's natural order, saved under
     * libId and action, and posted; another status posts a failed PageListEvent. A non-object
     * entry makes the next read throw, which is logged and posts nothing.
     */
    private static void fetchPageList(String json, int libId, String action, CompletableEmitter emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = toJsonObject(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                List<LibraryPage> pages = new ArrayList<>();
                JSONArray jsonArray = result.optJSONArray("pageInfo");
                if (jsonArray != null) {
                    int len = jsonArray.length();

                    if (len > 0) {

                        for (int i = 0; i < len; i++) {
                            JSONObject pageObj = jsonArray.optJSONObject(i);
                            int page_id = pageObj.optInt("page_id");
                            String page_name = pageObj.optString("page_name");
                            String page_name_en = pageObj.optString("page_name_en");
                            int page_order = pageObj.optInt("page_order");
                            int page_display = pageObj.optInt("page_display");
                            int page_type = pageObj.optInt("page_type");
                            int company_id = pageObj.optInt("company_id");
                            int library_id = pageObj.optInt("library_id");

                            LibraryPage pageInfo = new LibraryPage(page_id, page_name, page_name_en, page_order, page_display, page_type, company_id, library_id);

                            pages.add(pageInfo);
                        }
                    }
                }
                // Sorted before saving, so storage and the event share the same order.
                Collections.sort(pages);

                LibPageDao.getInstance().savePages(libId, action, pages);

                EventBus.getDefault().post(new PageListEvent(true, pages));
            } else {
                EventBus.getDefault().post(new PageListEvent(false));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Unlike the other loaders, an error reaching the subscriber is turned into a failed LoadEvent
     * by postError.
     */
    @SuppressLint("CheckResult")
    public static void searchAsync(String json, int libId, String searchValues, String typeCode, String action, String pageTitle) {

        Completable.create(emitter -> fetchSearchResults(json, libId, searchValues, typeCode, action, pageTitle, emitter)).subscribeOn(Schedulers.io()).subscribe(() -> idle(), e -> postError(action, e));
    }

    /**
     * The highlight colour is read before the database opens. On status 1 the items are parsed
     * with the search words for highlighting, replacing the stored items for libId and typeCode,
     * and a LoadEvent carries them with totalPage and pageTitle. A non-1 status and an exception
     * both post a failed LoadEvent, the latter with code 0.
     */
    private static void fetchSearchResults(String json, int libId, String searchValues, String typeCode, String action, String pageTitle, CompletableEmitter emitter) {
        int highLightColor = VVPApplication.instance.getResources().getColor(R.color.search_list_highlight);
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = toJsonObject(json);
            int code = checkStatusOf(result, dbConnection);
            if (code == 1) {
                JSONArray jsonArray = result.optJSONArray("searchResult");
                int totalPage = result.optInt("totalPage");

                List<LibraryItem> itemList = parseMicrolibItems(jsonArray, 0, libId, typeCode, true, searchValues, highLightColor);

                LoadEvent event = new LoadEvent(true, code, action);
                event.items = itemList;
                event.totalPage = totalPage;
                event.pageTitle = pageTitle;
                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new LoadEvent(false, code, action));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            EventBus.getDefault().post(new LoadEvent(false, 0, action));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Parses a course body: the relation and exam lessons through parseRelations with unity type
     * 1, and one template per sidebar entry. All of them are then written for course_id in the
     * content database. CourseLoadedEvent is posted after both connections close, on success and
     * failure alike. A body without sidebar throws inside the try and is only logged, so nothing
     * is written.
     */
    private static void fetchCourseContent(String json, CompletableEmitter emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dbConnection2 = ContentDbPool.getInstance().openDatabase();

        try {
            JSONObject result = toJsonObject(json);

            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                JSONObject bodyObj = result.optJSONObject("body");
                if (bodyObj != null) {
                    JSONObject sideBarObj = bodyObj.optJSONObject("sidebar");
                    JSONObject relatedLessons = bodyObj.optJSONObject("lesson");
                    JSONArray examInfo = bodyObj.optJSONArray("exam_info");

                    String viewUrl = bodyObj.optString("view_url");
                    int cid = bodyObj.optInt("course_id");

                    ArrayList<MediaControlState> mediaControlStateList = new ArrayList<>();

                    ArrayList<VideoItem> videoItemArrayList = new ArrayList<>();

                    // Unity type 1 is used for every course lesson here, in place of a value from
                    // the reply.
                    List<List<MediaItem>> gLocationMediaList = parseRelations(cid, relatedLessons, examInfo, viewUrl, 1, mediaControlStateList, videoItemArrayList);

                    List<MediaItem> locationMediaList = gLocationMediaList.get(0);

                    // sidebar is an object keyed by name. The list follows the iterator's order,
                    // which JSONObject does not guarantee, and each template keeps its own
                    // course_temple_order.
                    Iterator<String> iterator = sideBarObj.keys();

                    List<CourseTemplate> cArrayList = new ArrayList<>();

                    while (iterator.hasNext()) {
                        JSONObject menuObj = sideBarObj.optJSONObject(iterator.next());

                        int course_id = menuObj.optInt("course_id");
                        int course_temple_id = menuObj.optInt("course_temple_id");
                        String course_temple_name = menuObj.optString("course_temple_name");
                        int course_temple_order = menuObj.optInt("course_temple_order");
                        int course_temple_display = menuObj.optInt("course_temple_display");
                        int course_temple_type = menuObj.optInt("course_temple_type");
                        String course_temple_content = menuObj.optString("course_temple_content");

                        CourseTemplate cObj = new CourseTemplate(course_id, course_temple_id, course_temple_name, course_temple_order, course_temple_display, course_temple_type, course_temple_content);
                        cArrayList.add(cObj);
                    }

                    List<MediaItem> gMediaList = gLocationMediaList.get(1);

                    insertMediaDataFromContentDB(dbConnection2, cid, mediaControlStateList, videoItemArrayList, locationMediaList, cArrayList, gMediaList);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }

        EventBus.getDefault().post(new CourseLoadedEvent());
    }

    @SuppressLint("CheckResult")
    public static void loadItemsAsync(String json, LibraryItem item, int libId, int itemLibType, String action) {
        Completable.create(emitter -> fetchItemContents(json, item, libId, itemLibType, action, emitter)).subscribeOn(Schedulers.io()).subscribe(() -> skipStep(), ErrorLogger::log);
    }

    /**
     * The caller's LibraryItem is changed in place: contents (null when there are none) and
     * collected (1 or 0 from LibItemDao) are set before it goes out in the event. A non-1 status
     * posts a failed event; an exception is only logged.
     */
    private static void fetchItemContents(String json, LibraryItem item, int libId, int itemLibType, String action, CompletableEmitter emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = toJsonObject(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                JSONArray jsonArray = result.optJSONArray("item_contents");
                List<ExtendFieldContent> itemContentList = parseExtendFields(item.id, jsonArray);
                ItemContentEvent event = new ItemContentEvent(true, code);

                item.contents = itemContentList;

                event.item = item;
                item.collected = LibItemDao.getInstance().isCollected(item.groupId, item.id, libId, itemLibType, action) ? 1 : 0;

                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new ItemContentEvent(false, code));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Used by searchAsync's error path; code 0 marks a failure without a server status.
     */
    private static void postError(String tag, Throwable e) {
        ErrorLogger.log(e);
        EventBus.getDefault().post(new LoadEvent(false, 0, tag));
    }

    /**
     * Runs once after all messages. Detail fetches start for a pair of maps only when both are
     * non-empty, and the list broadcast fires when any message carried a book or series. The
     * gathered order ids, with the trailing comma removed, are sent to loadActiveAccount. Its
     * reply goes to parseBuyStatus with the same message list and position map, which updates
     * those messages in place; a failed request is ignored.
     */
    private static void batchSync(final ArrayList<MessageItem> itemList,
                                  boolean needChangeView,
                                  StringBuilder buyType,
                                  final HashMap<String, Integer> indexMap,
                                  HashMap<String, String> advance,
                                  HashMap<String, String> freeAdvance,
                                  HashMap<String, String> whiteFreeAh,
                                  HashMap<String, String> whiteFreeBxap) throws JSONException {
        if (!whiteFreeAh.isEmpty() && !whiteFreeBxap.isEmpty()) {
            BookDetailLoader.loadSeriesMapAsync(whiteFreeAh, whiteFreeBxap);
        }
        if (!advance.isEmpty() && !freeAdvance.isEmpty()) {
            BookDetailLoader.loadBookMapAsync(advance, freeAdvance);
        }
        if (needChangeView) {
            BroadcastHelper.sendItemListNotRefresh();
        }
        if (buyType.length() > 0) {
            buyType.deleteCharAt(buyType.length() - 1);

            try {
                ServerApi.loadActiveAccount(buyType.toString(), new RequestCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> params) {
                        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                        try {
                            int r = parseBuyStatus(conn, response, null, false, itemList, indexMap, params);
                            // Only the -11111 result from parseBuyStatus starts a query of the
                            // member's purchase records. Any other result ends here.
                            if (r == -11111) {
                                int userId = VVPApplication.instance.user.id;
                                PayFlow.queryOrderAsync(userId);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } finally {
                            // The close must pair with the openDatabase above, so it runs even
                            // when parsing throws.
                            DbConnectionManager.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // 请求失败
                    }
                });
            } catch (UnsupportedEncodingException e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Fetches the first ad's covers on this thread, blocking until done, and the others on the app
     * executor, which is why cacheCoversForRead starts at index 1. An empty list does nothing.
     */
    private static void scheduleDownloads(List<MediaFile> dList) {
        if (!dList.isEmpty()) {
            updateMediaCoverFromImageLoader(dList.get(0));
            VVPApplication.instance.executor.execute(() -> cacheCoversForRead(dList));
        }
    }

    /**
     * One VideoItem per rendition. fm is the format (m3u8, else mp4), sz the size in bytes, df the
     * definition mapped by qualityOf, w and h the dimensions, and enc the encryption flag. Width
     * and height both 0 mark an audio-only rendition. duration is the lesson's play time in
     * milliseconds. A missing array adds nothing; non-object entries throw.
     */
    private static void parseVideoItems(List<VideoItem> items,
                                        JSONArray sources,
                                        int unityType,
                                        int bookId,
                                        String vid,
                                        long duration) throws JSONException {
        if (sources == null) return;
        int n = sources.length();
        for (int i = 0; i < n; i++) {
            JSONObject obj = sources.getJSONObject(i);
            String title = obj.optString("fm");
            long totalBytes = obj.optLong("sz");
            String definition = obj.optString("df");
            int w = obj.optInt("w");
            int h = obj.optInt("h");
            int encrypt = obj.optInt("enc");
            boolean audioOnly = w == 0 && h == 0;
            int format = title.equalsIgnoreCase("m3u8") ? VideoItem.FORMAT_M3U8 : VideoItem.FORMAT_MP4;
            int quality = VideoItem.qualityOf(definition);
            VideoItem videoItem = new VideoItem(unityType, bookId, vid, audioOnly, format, totalBytes, quality, duration, w, h, 1, encrypt);
            items.add(videoItem);
        }
    }

    /**
     * A missing or zero "time" leaves the stored server time as it was; otherwise both the
     * preference and the in-memory copy take it.
     */
    private static void syncServerTime(JSONObject json) {
        long t = json.optLong("time");
        if (t != 0) {
            AppPrefs.setServerTime(t);
            VVPApplication.instance.serverTime = t;
        }
    }

    /**
     * Only sets the flag, never clears it. It needs a non-null node with a series-book type and
     * is_exist_buy_series 2.
     */
    private static void applySeriesBuyFlag(JSONObject json, BookInfo2 node) {
        int seriesOwned = json.optInt("is_exist_buy_series");
        if (node != null && BookTypeUtil.isSeriesBook(node.type) && seriesOwned == 2) {
            node.existBuySeries = true;
        }
    }

    /**
     * Message types 1 and 2 are kept only when a book or series was parsed for them; other types
     * are kept without one.
     */
    private static boolean isBuyStatusValid(int status, BookInfo2 node) {
        switch (status) {
            case 1:
            case 2:
                return node != null;
            default:
                return true;
        }
    }

    /**
     * Sticky OR for parseMessages: once a message produced a book or series, the result stays
     * true.
     */
    private static boolean isFlaggedOrPresent(boolean flag, BookInfo2 node) {
        return flag || node != null;
    }

    /**
     * Returns {member, status}. Statuses 1 and 1216 build the member, which needs a "user" object,
     * and copy guestAccountId into accountId; other statuses give a null member. Nothing is stored
     * here.
     */
    public static Object[] parseUserResult(DbConnection conn, Map<String, String> params,
                                           String responseStr) throws IOException {
        Object[] result = new Object[2];

        String content = decodeResponse(params, responseStr);

        JSONObject mJsonObj = toJsonObject(content);

        int status = parseResultCode(mJsonObj);

        ChannelInfo user = null;

        if (status == 1 || status == 1216) {
            JSONObject userObj = mJsonObj.optJSONObject("user");
            user = buildUser(userObj, System.currentTimeMillis());
            user.accountId = user.guestAccountId;
        }
        result[0] = user;
        result[1] = status;
        return result;
    }

    /**
     * Services are built for userId with the constant 1 in the slot after url and saved together.
     * Non-object entries throw from getJSONObject before anything is saved.
     */
    public static int saveServiceList(DbConnection conn, String result, int userId) throws JSONException {
        JSONObject mJsonObj = toJsonObject(result);

        int status = checkStatusOf(mJsonObj, conn);

        if (status == 1) {
            // The sync time of request 9 is recorded before the list is read. A status of 1 with a
            // missing or empty "list" records it and saves nothing.
            ChannelDao.getInstance().updateSyncTime(conn, 9);
            JSONArray array = mJsonObj.optJSONArray("list");
            if (array == null) return status;
            int len = array.length();
            if (len == 0) return status;
            ArrayList<ServiceItem> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);

                if (obj != null) {
                    int id = obj.optInt("service_id");
                    long startTime = obj.optLong("signed_time");
                    String title = obj.optString("cmn_title");
                    String content = obj.optString("cmn_describe");
                    String url = obj.optString("url");
                    int serviceType = obj.optInt("service_type");
                    list.add(new ServiceItem(id, userId, title, startTime, content, url, 1, serviceType));
                }
            }
            BookDataRepository.getInstance().saveServiceItems(conn, list, userId);
        }
        return status;
    }

    /**
     * Connection null and handling off, so only the 4012 broadcast can still happen.
     */
    private static int parseResultCode(JSONObject json) {
        return checkStatus(null, json, false);
    }

    /**
     * Unlike the other loaders, it hands back the Disposable so the caller can cancel the course
     * parse.
     */
    public static Disposable loadDataAsync(String jsonString) {
        return Completable.create(emitter -> fetchCourseContent(jsonString, emitter))
                .subscribeOn(Schedulers.io()).subscribe(() -> doNothing(), e -> ErrorLogger.log(e));
    }

    /**
     * Builds a News from a web entry. Type 6 uses web_create as the start with no end and reads
     * web_news_type, taking web_news_url for news types and web_access_url otherwise. Other types
     * use web_start, web_end and web_type, with web_access_url. Times arrive in seconds and are
     * multiplied by 1000. The social switches and counts stay 0 without cmn_fun, and owned comes
     * from the local subscription table.
     */
    private static News parseWebItem(DbConnection conn, JSONObject obj) {
        int id = obj.optInt("id");
        int seriesId = obj.optInt("series_id");
        int order = obj.optInt("web_order");
        int type = obj.optInt("web_service_type");
        int sourceId = obj.optInt("web_service_id");
        int webStyle = obj.optInt("web_style");
        int expandStatus = obj.optInt("web_expand_status");
        boolean owned = BookDataRepository.getInstance().checkSubscribed(conn, sourceId, type);
        String title = obj.optString("cmn_title");
        String desc = obj.optString("cmn_describe");
        String source = obj.optString("cmn_source");
        int coverStyle = obj.optInt("cmn_cover_style");
        String cover = obj.optString("cmn_news_cover");
        String dailyCover = obj.optString("cmn_daily_cover");
        int showTitle = obj.optInt("cmn_title_show_in_client");
        long createTime = obj.optLong("web_create") * 1000;
        long start;
        long end = 0;
        String url = "";
        int pageMode = 1;
        if (type == 6) {
            start = obj.optLong("web_create") * 1000;
            pageMode = obj.optInt("web_news_type", 1);

            if (News.isNewsType(pageMode)) {
                url = obj.optString("web_news_url");
            } else {
                url = obj.optString("web_access_url");
            }
        } else {
            start = obj.optLong("web_start") * 1000;
            end = obj.optLong("web_end") * 1000;
            pageMode = obj.optInt("web_type", 1);
            url = obj.optString("web_access_url");
        }
        JSONObject socialObj = obj.optJSONObject("cmn_fun");
        int likes = 0, comments = 0, shares = 0;
        int likesCount = 0, commentsCount = 0, sharesCount = 0;
        int showRead = 0, showTime = 0, showSource = 0;

        if (socialObj != null) {
            likes = socialObj.optInt("likes");
            comments = socialObj.optInt("comment");
            shares = socialObj.optInt("share");
            likesCount = socialObj.optInt("likes_cnt");
            commentsCount = socialObj.optInt("comment_cnt");
            sharesCount = socialObj.optInt("share_cnt");

            showRead = socialObj.optInt("read");
            showTime = socialObj.optInt("time");
            showSource = socialObj.optInt("source");
        }

        int readCount = obj.optInt("read_cnt");
        String[] bgm = parseBgm(obj);
        String bgmUrl = bgm[0];
        String bgmName = bgm[1];
        String bgmTime = bgm[2];
        return new News(id, seriesId, title, desc, order, type, sourceId, pageMode, webStyle,
                expandStatus, url, cover, owned, source, likesCount, start, "",
                end, "", showTitle, likes, comments, shares, coverStyle,
                commentsCount, sharesCount, dailyCover, createTime, -1, bgmUrl, bgmName, bgmTime,
                showRead, showTime, showSource, readCount);
    }

    /**
     * needChannelUpdate drives both the expired-token handling and the list broadcast. A non-1
     * status yields a SeriesResult with a null series; status 1 without a series object returns
     * null. Parsing and saving run in a try that only prints exceptions, so a failure after sr is
     * built still returns it, while one before returns null.
     */
    public static SeriesResult parseSeriesResult(DbConnection conn, DbConnection2 conn2, String result, boolean needChannelUpdate) {
        JSONObject mJsonObj = toJsonObject(result);
        int status = checkStatus(conn, mJsonObj, needChannelUpdate);

        SeriesResult sr = null;
        if (status == 1) {
            JSONObject seriesObj = mJsonObj.optJSONObject("series");
            if (seriesObj != null) {
                // open the shared connection; it is released in finally
                DbConnectionManager.getInstance().openDatabase();
                try {
                    SeriesInfo series = parseSeries(conn, conn2, seriesObj);
                    JSONArray book = mJsonObj.optJSONArray("book");
                    ArrayList<News> newsList;
                    // Only web-type series get news, from "web" or, when it is missing, from
                    // "book".
                    if (BookTypeUtil.isWebType(series.type)) {
                        JSONArray web = mJsonObj.optJSONArray("web");
                        if (web != null) {
                            newsList = parseNewsList(conn, web);
                        } else {
                            newsList = parseNewsList(conn, book);
                        }
                    } else {
                        newsList = new ArrayList<>();
                    }

                    series.newsList = newsList;

                    series.books = parseBookList(conn, conn2, book);
                    resolveSeriesCoverImagesList(series);
                    sr = new SeriesResult(series, 0, series.name, status);

                    if (needChannelUpdate) {
                        BroadcastHelper.sendItemListUpdated();
                    }
                    PurchaseDao.getInstance().savePeriodGoodsList(conn, series.periodGoodsList, series);
                    BookDataRepository.getInstance().saveSeriesInfo(conn, series, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        } else {
            sr = new SeriesResult(null, 0, null, status);
        }
        return sr;
    }

    /**
     * A missing section gives type 1 and style 1; a present one takes its values, with 0 for
     * missing keys.
     */
    private static LibraryItemConfig parseMicroLibType(JSONObject section, int sectionPosition) {
        int type = 1;
        int style = 1;
        if (section != null) {
            type = section.optInt("type");
            style = section.optInt("style");
        }
        return new LibraryItemConfig(type, style, sectionPosition);
    }

    /**
     * Synchronous counterpart of fetchSearchResults, without highlighting or expired-token
     * handling. Status 1 also replaces the stored items under libraryId and libIdentifier.
     */
    public static SearchResult parseSearchResult(String result, int libraryId, String libIdentifier) {
        JSONObject mJsonObj = toJsonObject(result);

        int status = parseResultCode(mJsonObj);

        SearchResult searchResult;
        if (status == 1) {
            JSONArray array = mJsonObj.optJSONArray("searchResult");
            int totalPage = mJsonObj.optInt("totalPage");
            List<LibraryItem> items = parseMicrolibItems(array, 0, libraryId, libIdentifier, true, null, 0);
            searchResult = new SearchResult(true, items, totalPage);
        } else {
            searchResult = new SearchResult(false, null, 0);
        }
        return searchResult;
    }

    /**
     * Returns share_url on status 1 ("" when absent), otherwise null.
     */
    public static String getShareUrl(DbConnection conn, String result) {
        JSONObject obj = toJsonObject(result);

        int status = checkStatusOf(obj, conn);

        if (status == 1) {
            return obj.optString("share_url");
        }
        return null;
    }

    public static String requestRaw(String result, Map<String, String> params) throws IOException {
        return decodeResponse(params, result);
    }

    /**
     * One PeriodGoods per entry; entries must be objects. payed defaults to Integer.MIN_VALUE,
     * which parseBook and parseSeriesDetail take as a sign to load the purchase state from the
     * database; buy times default to -1. Part-sale values stay 0 and team-buying values -1 when
     * their objects are absent. Each buy_list record gets its own validity from PayFlow, and
     * PayFlow.refreshItemStatus runs on each item before it is added.
     */
    private static ArrayList<PeriodGoods> parseGoodsList(DbConnection conn, JSONArray array) {

        ArrayList<PeriodGoods> goodsList = new ArrayList<>();

        if (array == null) return goodsList;

        int len = array.length();

        if (len == 0) return goodsList;

        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            int id = obj.optInt("id");
            int itemId = obj.optInt("item_id");
            int itemType = obj.optInt("item_type");

            itemType = BookTypeUtil.toItemType(itemType);

            int isActive = obj.optInt("is_active");

            int usePeriodStatus = obj.optInt("use_period_status");
            int usePeriod = obj.optInt("use_period");

            long preSaleStart = obj.optLong("pre_sale_start");
            long preSaleEnd = obj.optLong("pre_sale_end");

            int payed = obj.optInt("payed", Integer.MIN_VALUE);
            long buyTime = obj.optLong("buy_time", -1L);
            long buyPeriodStart = obj.optLong("buy_period_start", -1L);
            long buyPeriod = obj.optLong("buy_period", -1L);
            // Only goods on sale are enabled; any other value, a missing "is_active" too, is not.
            boolean enable = isActive == 1;
            int discountStatus = obj.optInt("discount_status");
            long discountEnd = obj.optLong("discount_end");
            long discountStart = obj.optLong("discount_start");

            double discountPrice = obj.optDouble("discount_price");
            double basePrice = obj.optDouble("base_price");
            double realPrice = obj.optDouble("real_price");

            int charge = obj.optInt("charge");
            int itemSource = obj.optInt("item_source");
            String memo = obj.optString("item_memo");
            int itemTrial = obj.optInt("item_trial");
            int saleChannel = obj.optInt("sale_channel");

            int saleWholeStatus = obj.optInt("sale_whole_status");
            int salePartStatus = obj.optInt("sale_part_status");
            long updateTime = obj.optLong("update_time");

            int partPeriodStatus = 0;
            int partPeriodDays = 0;
            long partPeriodStart = 0;
            long partPeriodEnd = 0;
            double partRealPrice = 0;
            double partDiscountPrice = 0;
            int partDiscountStatus = 0;
            long partDiscountStart = 0;
            long partDiscountEnd = 0;

            JSONObject objSal = obj.optJSONObject("sale_part_param");

            if (objSal != null) {
                partPeriodStatus = objSal.optInt("period_status");
                partPeriodDays = objSal.optInt("period_days");
                partPeriodStart = objSal.optLong("period_start");
                partPeriodEnd = objSal.optLong("period_end");
                partRealPrice = objSal.optDouble("real_price");

                partDiscountStatus = objSal.optInt("discount_status");
                partDiscountPrice = objSal.optDouble("discount_price");
                partDiscountStart = objSal.optLong("discount_start");
                partDiscountEnd = objSal.optLong("discount_end");
            }
            JSONArray arrBuy = obj.optJSONArray("buy_list");

            List<GoodsBuyItem> listBuyItem = new ArrayList<>();
            if (arrBuy != null && arrBuy.length() != 0) {
                int l2 = arrBuy.length();
                for (int j = 0; j < l2; j++) {
                    JSONObject objBuy = arrBuy.optJSONObject(j);

                    double buyPrice = objBuy.optDouble("buy_price");
                    int buyAppId = objBuy.optInt("buy_app_id");
                    long buyTime1 = objBuy.optLong("buy_time");
                    long buyPeriodStart1 = objBuy.optLong("buy_period_start");
                    long buyPeriod1 = objBuy.optLong("buy_period");
                    int buyPartWholeStatus = objBuy.optInt("buy_part_whole_status");

                    JSONObject objBuyPart = objBuy.optJSONObject("buy_part_param");
                    String lessonId = "";
                    if (objBuyPart != null) {
                        lessonId = objBuyPart.optString("lesson_id");
                    }

                    int buyTeamStatus = objBuy.optInt("buy_team_buying_status");
                    int subTeamBuyingStatus = objBuy.optInt("buy_team_status");
                    JSONObject objBuyTeam = objBuy.optJSONObject("buy_team_buying_param");
                    double buyTeamPrice = -1d;
                    int buyTeamTimes = -1;
                    int buyTeamTotal = -1;
                    long buyTeamEnd = -1;
                    int teamId = -1;
                    int teamCount = -1;

                    if (objBuyTeam != null) {
                        buyTeamPrice = objBuyTeam.optDouble("team_buying_price");
                        buyTeamTimes = objBuyTeam.optInt("team_buying_times");
                        buyTeamTotal = objBuyTeam.optInt("team_buying_total");
                        buyTeamEnd = objBuyTeam.optLong("team_end");
                        teamId = objBuyTeam.optInt("team_id");
                        teamCount = objBuyTeam.optInt("team_cnt");
                    }
                    // Validity uses this buy record's own time, period and team fields.
                    boolean isValidGoods = PayFlow.isWithinValidPeriod(buyTime1, buyPeriodStart1, buyPeriod1, buyTeamEnd, subTeamBuyingStatus, buyTeamStatus);
                    GoodsBuyItem bi = new GoodsBuyItem(buyTime1, buyPeriodStart1, buyPeriod1, buyPartWholeStatus, lessonId, isValidGoods,
                            buyTeamStatus, subTeamBuyingStatus, buyTeamPrice, buyTeamTimes, buyTeamTotal, buyTeamEnd, teamId, teamCount, buyPrice, buyAppId);
                    listBuyItem.add(bi);
                }
            }

            int teamBuyingStatus = obj.optInt("team_buying_status");

            JSONObject objTeam = obj.optJSONObject("team_buying_param");
            double teamBuyingPrice = -1;
            int teamBuyingTimes = -1;
            int teamBuyingTotal = -1;


            if (objTeam != null) {
                teamBuyingPrice = objTeam.optDouble("team_buying_price");
                teamBuyingTimes = objTeam.optInt("team_buying_times");
                teamBuyingTotal = objTeam.optInt("team_buying_total");
            }

            PeriodGoods gg = new PeriodGoods(id, itemId, itemType, usePeriodStatus, usePeriod, preSaleStart, preSaleEnd,
                    isActive, discountStart, discountEnd, discountPrice, realPrice, basePrice, payed, enable,
                    charge, discountStatus, memo, itemSource, itemTrial, saleChannel, salePartStatus, saleWholeStatus, updateTime,
                    partPeriodStatus, partPeriodDays, partPeriodStart, partPeriodEnd, partRealPrice, partDiscountPrice,
                    partDiscountStatus, partDiscountStart, partDiscountEnd, listBuyItem, buyTime, buyPeriodStart, buyPeriod,
                    teamBuyingStatus, teamBuyingPrice, teamBuyingTimes, teamBuyingTotal);
            PayFlow.refreshItemStatus(gg);
            goodsList.add(gg);
        }

        return goodsList;
    }

    /**
     * Keeps reply order: each kind stores its position i, and its child categories are parsed
     * recursively under the kind's id. Entries must be objects.
     */
    private static List<MicroLibKind> parseKindsList(JSONArray kindsArray) throws JSONException {
        List<MicroLibKind> kindList = new ArrayList<>();
        if (kindsArray == null) return kindList;
        int len = kindsArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject objKind = kindsArray.getJSONObject(i);
            int kindId = objKind.optInt("kinds_id");
            String kindCode = objKind.optString("kinds_code");
            String kindsName = objKind.optString("kinds_name");
            long updateTime = objKind.optLong("update_time");
            JSONArray childArray = objKind.optJSONArray("child");
            List<MicroLibKindChild> childList = parseCategories(childArray, kindId);
            MicroLibKind microLibKind = new MicroLibKind(kindId, kindCode, kindsName, updateTime, childList, i);
            kindList.add(microLibKind);
        }
        return kindList;
    }

    /**
     * Handling off and no connection, so only the blocked-device broadcast can fire.
     */
    private static void applyBaseStatus(BaseResponse response) {
        refreshBookTokenAndForceLoadBook(response, false, null);
    }

    /**
     * null leaves the current shelf in place.
     */
    private static void cacheBookShelf(BookShelf bookShelf) {
        if (bookShelf != null) {
            VVPApplication.instance.bookShelf = bookShelf;
        }
    }

    private static void emptyStep() {
    }

    private static void emptyHook() {
    }

    private static List<MicroLibKindChild> parseCategories(JSONArray kindList, int kindId) throws JSONException {
        List<MicroLibKindChild> subKinds = new ArrayList<>();
        if (kindList != null) {
            for (int i = 0; i < kindList.length(); i++) {
                JSONObject categoryJson = kindList.getJSONObject(i);

                int id = categoryJson.optInt("category_id");
                int parentId = categoryJson.optInt("parent_category_id");
                String code = categoryJson.optString("category_code");
                String kindName = categoryJson.optString("category_name");
                long updateTime = categoryJson.optLong("update_time");

                JSONArray subKindArray = categoryJson.optJSONArray("child");

                List<MicroLibKindChild> subKindList;

                boolean hasChild;

                if (subKindArray != null && subKindArray.length() != 0) {
                    // Children get the same kindId as their parent. Their
                    // position index counts only within their own sibling array. An empty "child"
                    // array makes the entry a leaf, just as a missing one does.
                    subKindList = parseCategories(subKindArray, kindId);
                    hasChild = true;
                } else {
                    subKindList = new ArrayList<>();
                    hasChild = false;
                }

                subKinds.add(new MicroLibKindChild(id, parentId, kindId, code, kindName, updateTime, subKindList, i, hasChild ? MicroLibKindChild.TYPE_PARENT : MicroLibKindChild.TYPE_LEAF));
            }
        }
        return subKinds;
    }

    public static void saveBookSeries(DbConnection dbConnection, DbConnection2 dbConnection2, String response) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);
        if (checkStatusOf(result, dbConnection) == 1) {
            JSONArray bookSeriesJsonArr = result.optJSONArray("list");
            // A missing or empty list returns before any database write and before sendItemListUpdated.
            if (bookSeriesJsonArr == null)
                return;
            int bookSeriesTotal = bookSeriesJsonArr.length();
            if (bookSeriesTotal == 0)
                return;
            ArrayList<SeriesInfo> seriesInfoList = new ArrayList<>();
            for (int bookSeriesIdx = 0; bookSeriesIdx < bookSeriesTotal; bookSeriesIdx++) {
                JSONObject o1 = bookSeriesJsonArr.optJSONObject(bookSeriesIdx);

                // Each list entry must be an object; one without "series" adds nothing.
                JSONObject seriesJson = o1.optJSONObject("series");
                // 书系
                if (seriesJson != null) {
                    SeriesInfo seriesInfo = parseSeries(dbConnection, dbConnection2, seriesJson);

                    JSONArray bookJsonArr = o1.optJSONArray("book");
                    ArrayList<News> newsList = new ArrayList<>();

                    //网页 赋值给网页列表
                    if (BookTypeUtil.isWebType(seriesInfo.type)) {
                        // Web-type series read "web" from the top level of the reply, falling back
                        // to this entry's book array.
                        JSONArray webJsonArr = result.optJSONArray("web");
                        newsList = (webJsonArr != null) ? parseNewsList(dbConnection, webJsonArr) : parseNewsList(dbConnection, bookJsonArr);
                    }
                    seriesInfo.newsList = newsList;

                    seriesInfo.books = parseBookList(dbConnection, dbConnection2, bookJsonArr);

                    resolveSeriesCoverImagesList(seriesInfo);

                    seriesInfoList.add(seriesInfo);
                }
            }
            // Each series list is written in two passes, each wrapped in beginTransaction() before
            // and endTransaction() in a finally block. setTransactionSuccessful() is reached only
            // when every save in that pass returns without throwing, and endTransaction() runs
            // either way. The second pass starts only after the first pass's endTransaction() has
            // run.
            dbConnection.beginTransaction();
            try {
                for (SeriesInfo seriesInfo : seriesInfoList) {
                    PurchaseDao.getInstance().savePeriodGoodsList(dbConnection, seriesInfo.periodGoodsList, seriesInfo);
                }
                dbConnection.setTransactionSuccessful();
            } finally {
                dbConnection.endTransaction();
            }
            dbConnection.beginTransaction();
            try {
                for (SeriesInfo seriesInfo : seriesInfoList) {
                    BookDataRepository.getInstance().saveSeriesInfo(dbConnection, seriesInfo, false);
                }
                dbConnection.setTransactionSuccessful();
            } finally {
                dbConnection.endTransaction();
            }
            // This call sits outside both bracketed passes and gets the whole list even when it is
            // empty. sendItemListUpdated fires only when at least one entry held a "series" object.
            BookDataRepository.getInstance().saveSeriesList(dbConnection, seriesInfoList);
            if (!seriesInfoList.isEmpty()) {
                BroadcastHelper.sendItemListUpdated();
            }
        }

    }

    /**
     * 保存消息
     */
    public static void saveMessages(DbConnection dbConnection, DbConnection2 dbConnection2, String response, boolean isBaby, int babyId, int babyCompanyId) throws JSONException {

        // babyId keys both the message time and the stored messages, babyCompanyId goes into each
        // MessageItem, and isBaby turns expired-token handling on or off.
        ArrayList<MessageItem> list = ResponseParser.parseMessages(dbConnection, dbConnection2, response, isBaby, babyId, babyCompanyId);

        BookDataRepository.getInstance().saveMessages(dbConnection, list, babyId);
    }


    private static void savePageNames(ContentResponse contentResponse) {
        // Each page id writes its page name to one preference. A later page with the same id
        // overwrites an earlier one.
        if (contentResponse.pages != null && !contentResponse.pages.isEmpty()) {
            for (ContentResponse.Exercise page : contentResponse.pages) {
                if (page.isRecPage()) {
                    AppPrefs.setPageRecName(page.pageName);
                } else if (page.isDisPage()) {
                    AppPrefs.setPageDisName(page.pageName);
                } else if (page.isBsPage()) {
                    AppPrefs.setPageBsName(page.pageName);
                } else if (page.isPerPage()) {
                    AppPrefs.setPagePerName(page.pageName);
                }
            }
        }
    }

    /**
     * On status 1 the group, with its items (which parseGroup also stores), is saved as a
     * one-element list under libId and libIdentifier, and a LibraryGroupEvent carries it with
     * pageTotal. A missing "group" object fails inside parseGroup; the exception is logged and no
     * event is posted.
     */
    private static void parseLibraryGroup(String response, int libId, String libIdentifier, CompletableEmitter emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            JSONObject result = ResponseParser.toJsonObject(response);
            int resultCode = checkStatusOf(result, dbConnection);
            if (resultCode == 1) {
                JSONObject groupJson = result.optJSONObject("group");
                JSONObject groupItemsJson = result.optJSONObject("group_items");
                int pageTotal = result.optInt("pageTotal");
                LibraryGroup section = parseGroup(groupJson, groupItemsJson, libId, libIdentifier);
                LibraryGroupEvent event = new LibraryGroupEvent(true, resultCode);
                event.section = section;
                event.pageTotal = pageTotal;
                ArrayList<LibraryGroup> sections = new ArrayList<>();
                sections.add(section);
                LibraryGroupDao.getInstance().saveGroups(libId, libIdentifier, sections);
                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new LibraryGroupEvent(false, resultCode));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void cacheCoversForRead(List<ContentResponse.MediaFile> items) {
        // 跳过第一个
        for (int i = 1; i < items.size(); i++) {
            ContentResponse.MediaFile item = items.get(i);
            updateMediaCoverFromImageLoader(item);
        }

    }

    /**
     * Entries must be objects; a missing array gives an empty list.
     */
    private static List<BabyProfile> parseBabyProfiles(JSONArray array) throws JSONException {
        List<BabyProfile> babies = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                babies.add(parseGrowthRecord(array.getJSONObject(i)));
            }
        }
        return babies;
    }

    /**
     * Returns -1 for a missing or malformed colour, since parseColor throws for both; -1 is
     * 0xFFFFFFFF, opaque white.
     */
    private static int parseThemeColor(ContentResponse contentResponse) {
        int color;
        try {
            color = Color.parseColor(contentResponse.color);
        } catch (Exception e) {
            e.printStackTrace();
            color = -1;
        }
        return color;
    }

    /**
     * Builds a News for one service article and saves it together with a read record. Ids and
     * layout slots that this reply lacks are filled with -10086. The "info" object must exist.
     * Type 6 articles read createdate and news_type; other types read startdate and enddate. All
     * of these times are in seconds and are multiplied by 1000.
     */
    public static News getNewsItem(DbConnection dbConnection, String content, int pageRecord) {
        JSONObject result = ResponseParser.toJsonObject(content);

        if (checkStatusOf(result, dbConnection) != 1) {
            return null;
        }

        int serviceType = result.optInt("service_type");
        int serviceID = result.optInt("service_id");

        JSONObject newsItem = result.optJSONObject("info");
        int sign = newsItem.optInt("signed", -1);
        long smpSignTime = newsItem.optLong("signed_time");

        // A signed_time of 0 is replaced by the current time in seconds, the same unit as the
        // reply's own value.
        long signTime = smpSignTime == 0 ? System.currentTimeMillis() / 1000 : smpSignTime;

        boolean subscribed = BookDataRepository.getInstance().checkSubscribed(dbConnection, serviceID, serviceType);

        String atlTitle = newsItem.optString("cmn_title");
        String atlIntro = newsItem.optString("cmn_describe");
        String newsSource = newsItem.optString("cmn_source");
        int coverStyle = newsItem.optInt("cmn_cover_style");
        String newsCover = newsItem.optString("cmn_news_cover");
        String dailyCover = newsItem.optString("cmn_daily_cover");
        int titleVisibility = newsItem.optInt("cmn_title_show_in_client");
        long createdAt = newsItem.optLong("create_time", -1);

        long beginTime;
        long endTime;
        String atlUrl;

        int newsType = 1;

        if (serviceType == 6) {
            beginTime = newsItem.optLong("createdate") * 1000;
            endTime = 0;

            newsType = newsItem.optInt("news_type", 1);

            String key;

            // The link is read from "news_url" only for news types that isNewsType accepts.
            // Every other type reads "url".
            if (News.isNewsType(newsType)) {
                key = "news_url";
            } else {
                key = "url";
            }

            atlUrl = newsItem.optString(key);
        } else {
            beginTime = newsItem.optLong("startdate") * 1000;
            endTime = newsItem.optLong("enddate") * 1000;
            atlUrl = newsItem.optString("url");
        }

        JSONObject funObj = newsItem.optJSONObject("cmn_fun");

        int showTime = 0;
        int likeSwitch = 0;
        int commentSwitch = 0;
        int shareSwitch = 0;
        int likeCount = 0;
        int commentCount = 0;
        int shareCount = 0;
        int readSwitch = 0;
        int readSource = 0;

        if (funObj != null) {
            likeSwitch = funObj.optInt("likes");
            commentSwitch = funObj.optInt("comment");
            shareSwitch = funObj.optInt("share");
            likeCount = funObj.optInt("likes_cnt");
            commentCount = funObj.optInt("comment_cnt");
            shareCount = funObj.optInt("share_cnt");

            readSwitch = funObj.optInt("read");
            showTime = funObj.optInt("time");
            readSource = funObj.optInt("source");
        }

        int realReadNum = newsItem.optInt("read_cnt");

        String[] bgm = parseBgm(newsItem);

        News news = new News(
                -10086, -10086, atlTitle,
                atlIntro, -10086, serviceType, serviceID, newsType, -10086, -10086,
                atlUrl, newsCover, subscribed, newsSource, likeCount, beginTime,
                "", endTime, "", titleVisibility, likeSwitch, commentSwitch,
                shareSwitch, coverStyle, commentCount, shareCount, dailyCover,
                createdAt, -1, bgm[0], bgm[1], bgm[2],
                readSwitch, showTime, readSource, realReadNum);

        savePageRecord(dbConnection, pageRecord, sign, signTime, news);

        return news;
    }

    /**
     * Status is read without expired-token handling; the connection is not used.
     */
    public static String getPrivateFolderUrl(DbConnection dbConnection, String content) {
        JSONObject result = ResponseParser.toJsonObject(content);

        if (parseResultCode(result) == 1) {
            return result.optString("setting_private_file");
        } else {
            return null;
        }
    }

    public static ArrayList<BookInfo> getBookList(DbConnection dbConnection, DbConnection2 dbConnection2, String response) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);
        ArrayList<BookInfo> list = null;

        if (checkStatusOf(result, dbConnection) == 1) {
            JSONArray bookJsonArr = result.optJSONArray("book");
            list = parseBookList(dbConnection, dbConnection2, bookJsonArr);
        }

        // An empty list is returned when the status check fails, and sendItemListUpdated is
        // skipped. A non-null list, even an empty one, triggers sendItemListUpdated.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            BroadcastHelper.sendItemListUpdated();
        }
        return list;
    }

    /**
     * An assignment is kept only when its time-limit, finished-reward and reward-limit objects are
     * all present; the others are dropped without notice.
     */
    private static List<ContentResponse.LessonItem> parseAssignments(JSONArray array) {
        List<ContentResponse.LessonItem> assignments = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject assignmentJson = array.optJSONObject(i);
                if (assignmentJson != null) {
                    int assignmentId = assignmentJson.optInt("assignment_id");
                    String assignmentName = assignmentJson.optString("assignment_name");
                    int assignmentAction = assignmentJson.optInt("assignment_action");
                    int assignmentType = assignmentJson.optInt("assignment_type");
                    int assignmentCycle = assignmentJson.optInt("assignment_cycle");
                    JSONObject limitTimeJson = assignmentJson.optJSONObject("assignment_limit_time");
                    JSONObject finishedBpJson = assignmentJson.optJSONObject("assignment_finished_bp");
                    JSONObject limitBpJson = assignmentJson.optJSONObject("assignment_limit_bp");
                    String assignmentDesc = assignmentJson.optString("assignment_desc");
                    if (limitTimeJson != null && finishedBpJson != null && limitBpJson != null) {
                        ContentResponse.LessonItem.Availability timeLimit = new ContentResponse.LessonItem.Availability(limitTimeJson.optInt("status"),
                                limitTimeJson.optLong("start"), limitTimeJson.optLong("end"));
                        ContentResponse.LessonItem.Size reward = new ContentResponse.LessonItem.Size(finishedBpJson.optInt("bp"),
                                finishedBpJson.optInt("freq"));
                        ContentResponse.LessonItem.Span rewardLimit = new ContentResponse.LessonItem.Span(limitBpJson.optInt("status"),
                                limitBpJson.optInt("upper_limit"));
                        assignments.add(new ContentResponse.LessonItem(assignmentId, assignmentName, assignmentAction, assignmentType,
                                assignmentCycle, timeLimit, reward, rewardLimit, assignmentDesc));
                    }
                }
            }
        }
        return assignments;
    }

    /**
     * 解析课群信息
     */
    public static CourseInfo parseGroupInfo(String response) {
        // Null for empty text. Otherwise a CourseInfo carrying the status, isJoin and error, with
        // the group fields filled only when "info" exists.
        CourseInfo courseInfo = null;
        if (!TextUtils.isEmpty(response)) {
            JSONObject courseJson = toJsonObject(response);
            //返回结果
            int resultCode = parseResultCode(courseJson);
            courseInfo = new CourseInfo();
            //设置返回结果
            courseInfo.resultCode = resultCode;
            //加入状态
            courseInfo.joinState = courseJson.optInt("isJoin");
            //错误代码
            courseInfo.errorCode = courseJson.optInt("error");

            JSONObject groupJson = courseJson.optJSONObject("info");
            if (groupJson != null) {
                //课群Id
                courseInfo.groupId = groupJson.optInt("group_id");
                //company id
                courseInfo.companyId = groupJson.optInt("company_id");
                //人数
                courseInfo.total = groupJson.optInt("total");
                //课群名
                courseInfo.groupName = groupJson.optString("group_name");
                //课群介绍
                courseInfo.groupComment = groupJson.optString("group_comment");
                //创建者名
                courseInfo.orgUserName = groupJson.optString("org_user_name");
            }
        }
        return courseInfo;
    }

    /**
     * Same flow as getBookList: on status 1 the books are parsed and saved, and a non-null list,
     * even an empty one, broadcasts.
     */
    public static ArrayList<BookInfo> parseBookShelf(DbConnection dbConnection, DbConnection2 dbConnection2, String response) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);

        ArrayList<BookInfo> list = null;

        if (checkStatusOf(result, dbConnection) == 1) {
            JSONArray bookJsonArr = result.optJSONArray("book");
            list = parseBookList(dbConnection, dbConnection2, bookJsonArr);
        }

        if (list == null) {
            list = new ArrayList<>();
        } else {
            BroadcastHelper.sendItemListUpdated();
        }

        return list;
    }

    /**
     * On status 1 stores the message time, then handles each message in turn. It normalizes the
     * accessory type, reads has_bookshelf, parses and saves the attached book or series, and finds
     * its period goods. The message is kept if isBuyStatusValid agrees. processLastPurchaseRecord
     * runs after each message, with has_bookshelf as mode and a non-empty lesson code as the
     * first-load flag. At the end, batchSync starts the gathered fetches and the status query. A
     * missing message array returns the empty list.
     */
    private static ArrayList<MessageItem> parseMessages(DbConnection dbConnection, DbConnection2 dbConnection2, String response, boolean isBaby, int babyId, int babyCompanyId) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);

        int resultCode = checkStatus(dbConnection, result, isBaby);
        ArrayList<MessageItem> list = new ArrayList<>();

        if (resultCode == 1) {
            // 保存消息时间
            AppPrefs.setMsgTime(babyId, result.optLong("time"));

            JSONArray messageJsonArr = result.optJSONArray("message");
            if (messageJsonArr == null)
                return list;

            HashMap<String, Integer> typeMap = new HashMap<>();
            StringBuilder idArray = new StringBuilder();
            HashMap<String, String> bookMap = new HashMap<>();

            int bookshelfStatus;
            boolean bookshelfHasBook = false;
            HashMap<String, String> enrollMap = new HashMap<>();
            HashMap<String, String> recordMap = new HashMap<>();

            HashMap<String, String> addressBMap = new HashMap<>();

            for (int i = 0; i < messageJsonArr.length(); i++) {
                JSONObject messageObj = messageJsonArr.getJSONObject(i);
                int messageId = messageObj.optInt("message_id");
                String messageContent = messageObj.optString("message_content");
                String messageTitle = messageObj.optString("message_title");
                long messageTime = messageObj.optLong("send_time");
                // 消息类型
                int messageType = normalizeType(messageObj.optInt("accessory_type_id"));
                String messageLink = messageObj.optString("accessory_content");
                // 获取状态
                bookshelfStatus = messageObj.getInt("has_bookshelf");

                String messageTypeId = getLessonCode(messageObj, messageType);

                int periodId = messageObj.optInt("item_period_id");
                // bookMap and enrollMap gather series ids here; processLastPurchaseRecord adds
                // normal items to the same two maps.
                BookInfo2 mBookInfo = parseBookOrSeries(dbConnection, dbConnection2, messageObj, messageType, bookMap, enrollMap);

                bookshelfHasBook = isFlaggedOrPresent(bookshelfHasBook, mBookInfo);

                // Finds the goods item for the message's period in the parsed book or series, or
                // null.
                PeriodGoods orderItemById = PayFlow.findOrderItemById(mBookInfo, periodId);

                boolean hasRecTypeId = !TextUtils.isEmpty(messageTypeId);
                //判定消息类型
                if (isBuyStatusValid(messageType, mBookInfo)) {
                    list.add(new MessageItem(messageId, messageContent, messageTitle, messageTime, messageType, messageLink, messageTypeId, mBookInfo, 1, babyId, babyCompanyId, orderItemById));
                }

                processLastPurchaseRecord(dbConnection, list, bookMap, enrollMap, recordMap, addressBMap, bookshelfStatus, hasRecTypeId, idArray, typeMap);
            }

            // Runs once for the whole list, consuming the maps and ids filled across all messages.
            batchSync(list, bookshelfHasBook, idArray, typeMap, bookMap, enrollMap, recordMap, addressBMap);

        }
        return list;
    }

    /**
     * 更新渠道列表
     */
    private static void updateChannelList(DbConnection dbConnection) {
        // clearChannelCache runs first, while getChannels still lists the members that
        // deleteChannels is about to remove.
        clearChannelCache(dbConnection, ChannelDao.getInstance().getChannels(dbConnection));
        // 删除当前旧数据
        ChannelDao.getInstance().deleteChannels(dbConnection);
        // 删除二级网址列表
        WebUrlSeriesDao.getInstance().clearSecondaryWebUrlSeries(dbConnection);
        VVPApplication.instance.currentChannel = null;
    }

    /**
     * What each member that deleteChannels removes kept on the device besides its shelf and
     * purchases (read records, search history, services) goes with it. The guest member stays,
     * as deleteChannels keeps it.
     */
    private static void clearChannelCache(DbConnection dbConnection, List<ChannelInfo> channels) {
        for (ChannelInfo channel : channels) {
            if (!channel.isGuest()) {
                ChannelDao.getInstance().clearByMember(dbConnection, channel.id);
            }
        }
    }

    /**
     * Success returns 1. Any other status, 1215 included after it triggered the guest fallback,
     * becomes the first code in errorMessage, or -1.
     */
    public static int parseRegisterResult(DbConnection dbConnection, String response, Map<String, String> mapKeyValue) throws IOException {
        String content = decodeResponse(mapKeyValue, response);
        JSONObject jsonObject = toJsonObject(content);

        int resultCode = checkStatusOf(jsonObject, dbConnection);
        if (resultCode != 1) {
            resultCode = getErrorCode(jsonObject);
        }
        return resultCode;
    }

    /**
     * On success the non-guest members lose their local data, and the channel list is cleared
     * through updateChannelList.
     */
    public static int parseChannelResetResult(DbConnection dbConnection, String response, Map<String, String> mapKeyValue) throws IOException {
        JSONObject result = toJsonObject(decodeResponse(mapKeyValue, response));
        int resultCode = checkStatusOf(result, dbConnection);
        if (resultCode != 1) {
            // 1215 is returned as it is instead of the error code
            if (resultCode == 1215) {
                return resultCode;
            }
            return getErrorCode(result);
        }
        updateChannelList(dbConnection);
        return resultCode;
    }

    public static int parseResultCode(String response, Map<String, String> mapKeyValue) throws IOException {
        return parseResultCode(toJsonObject(decodeResponse(mapKeyValue, response)));
    }

    /**
     * On status 1 the returned member becomes current and is saved, and RechargeResult(true, null)
     * is posted; other statuses post nothing.
     */
    public static int sendPayResult(String response, Map<String, String> mapKeyValue) throws IOException {
        String decrypted = decodeResponse(mapKeyValue, response);
        JSONObject result = ResponseParser.toJsonObject(decrypted);
        int resultCode = parseResultCode(result);

        if (resultCode == 1) {
            saveUserInfo(result);
            EventBus.getDefault().post(new RechargeResult(true, null));
        }
        return resultCode;
    }

    /**
     * Each path posts a RechargeResult: success carries the coin tiers, while a failed status or
     * an exception (a non-object tier, for example) carries false.
     */
    public static void parseRechargeResponse(String response) {
        List<RechargeInfo> rechargeInfoList = new ArrayList<>();
        try {
            JSONObject result = ResponseParser.toJsonObject(response);
            int resultCode = parseResultCode(result);

            if (resultCode == 1) {
                JSONArray chargeInfo = result.optJSONArray("coin");
                if (chargeInfo != null) {
                    RechargeInfo rechargeInfo;
                    for (int i = 0; i < chargeInfo.length(); i++) {
                        JSONObject rowObject = chargeInfo.optJSONObject(i);
                        String appleID = rowObject.optString("apple_price_tier_id");
                        String vCoin = rowObject.optString("apple_price_tier_value");
                        rechargeInfo = new RechargeInfo(appleID, vCoin);
                        rechargeInfoList.add(rechargeInfo);
                    }
                }
                saveUserInfo(result);
                EventBus.getDefault().post(new RechargeResult(true, rechargeInfoList));
            } else {
                EventBus.getDefault().post(new RechargeResult(false, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new RechargeResult(false, null));
        }
    }


    /**
     * Writes both pairs on every call; a missing object writes -1 and "" for its pair, replacing
     * what was stored.
     */
    private static void applySeriesIdAtomicBook(JSONObject result) {
        int abilitySeriesId = -1, growthSeriesId = -1;
        String abilitySeriesIdentifier = "", growthSeriesIdentifier = "";
        JSONObject abilityObj = result.optJSONObject("ability_series");
        JSONObject growthObj = result.optJSONObject("growth_series");
        if (abilityObj != null) {
            abilitySeriesId = abilityObj.optInt("series_id");
            abilitySeriesIdentifier = abilityObj.optString("series_identifier");
        }

        if (growthObj != null) {
            growthSeriesId = growthObj.optInt("series_id");
            growthSeriesIdentifier = growthObj.optString("series_identifier");
        }

        FunctionPrefs.savePairs(abilitySeriesId, abilitySeriesIdentifier, growthSeriesId, growthSeriesIdentifier);
    }

    /**
     * Reads only the field definitions; parseBookDetail fills their values from
     * book_custom_field_value. Entries must be objects.
     */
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

    /**
     * Same status mapping as parseChannelResetResult, without the channel cleanup.
     */
    public static int fetchResultCode(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objResult, db);
        if (status != 1) {
            if (status == 1215) {
                return status;
            }
            status = getErrorCode(objResult);
        }
        return status;
    }

    public static int parseStatus(String json) {
        return parseResultCode(toJsonObject(json));
    }

    public static int fetchBabyInfo(String response, Map<String, String> map) throws IOException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = parseResultCode(objResult);
        if (status == 1) {
            // Carries the current growth record (profile) over into the replacement Baby, since
            // this response is parsed without growth records.
            Baby babyInfo = parseBaby(objResult, VVPApplication.instance.babyInfo != null
                    ? VVPApplication.instance.babyInfo.profile : null);
            VVPApplication.instance.babyInfo = babyInfo;
            DbConnection db = DbConnectionManager.getInstance().openDatabase();
            try {
                BabyInfoDao.getInstance().saveBabyInfo(db, VVPApplication.instance.babyInfo);
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        return status;
    }

    /**
     * Prefers "id"; when it is absent or -1, lesson_id is used, or 0 if that is absent too.
     * {"lesson_id": 12} gives 12.
     */
    private static int getIdOrLessonId(JSONObject object) {
        int id = object.optInt("id", -1);
        if (id == -1) id = object.optInt("lesson_id");
        return id;
    }

    private static void doNothing() {}

    /**
     * Plain parse, so unlike toJsonObject it records no server time and runs no status handling.
     */
    public static BaseResponse fetchStatusResult(String json) throws JSONException {
        JSONObject rootJson = new JSONObject(json);

        return new BaseResponse(rootJson.optLong("time"), rootJson.optInt("status"),
            rootJson.optJSONObject("errorMessage"));
    }

    private static String getLessonName(JSONObject object) {
        String lessonName = object.optString("lesson_name");
        return TextUtils.isEmpty(lessonName) ? object.optString("name") : lessonName;
    }

    private static void idle() {}

    /**
     * On status 1 records sync time 3 and makes the returned member current; other statuses change
     * nothing.
     */
    public static void handleUserUpdate(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject jRsp = toJsonObject(decodeResponse(map, response));
        if (checkStatusOf(jRsp, db) == 1) {
            ChannelDao.getInstance().updateSyncTime(db, 3);
            saveUserInfo(jRsp);
        }
    }

    /**
     * A reply without "user" changes nothing.
     */
    private static void saveUserInfo(JSONObject objResult) {
        JSONObject objUser = objResult.optJSONObject("user");
        if (objUser != null) {
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            safeSetCurrentUser(u);
            DbTaskRunner.saveUser(u);
        }
    }

    /**
     * Statuses 1 and 1216 save the member, with savedAccount copied from account, but do not make
     * it current; the "user" object must be present. Other statuses return the first errorMessage
     * code or -1.
     */
    public static int syncUserInfo(DbConnection db, String response,
                                   Map<String, String> map)
            throws IOException {
        JSONObject jRsp = toJsonObject(decodeResponse(map, response));
        int status = parseResultCode(jRsp);
        if (status == 1 || status == 1216) {
            JSONObject objUser = jRsp.optJSONObject("user");
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            u.savedAccount = u.account;
            ChannelDao.getInstance().saveUser(db, u);
        } else {
            status = getErrorCode(jRsp);
        }
        return status;
    }

    /**
     * Returns {audio URL, name, play time}: all null without bgm, and the URL null without
     * bgm.url.
     */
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
        return new String[]{audioUrl, name, playTime};
    }

    /**
     * Unlike syncUserInfo, this makes the member current, stores it through ThirdPartyLogin and
     * notifies login listeners. Status 1 without a user object returns 1 with nothing changed.
     */
    public static int fetchUserInfo(DbConnection db, String response,
                                    Map<String, String> map) throws IOException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objResult, db);
        if (status != 1) {
            status = getErrorCode(objResult);
            return status;
        }
        JSONObject objUser = objResult.optJSONObject("user");
        if (objUser != null) {
            ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
            safeSetCurrentUser(u);
            ThirdPartyLogin.saveLoginUser(db, u);
            LoginStateHelper.notifyLoginChanged();
        }
        return status;
    }

    /**
     * Returns the value under the first key the iterator yields, or -1 when errorMessage is
     * missing or empty; a non-numeric value gives 0. JSONObject key order is not guaranteed, so
     * with several keys the choice is not fixed.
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

    /**
     * Plain parse of the app config, with no status handling or time recording; fetchAndSyncApp
     * does both. config and app_advertisement_tactics must be present, or the reads after the page
     * loop fail. and_web_open_status defaults to 1 and app_mark to 2. Ads without an image_url
     * object are skipped.
     */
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
        List<ContentResponse.Exercise> pages = new ArrayList<>();
        if (pageArray != null) {
            int length = pageArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objPage = pageArray.optJSONObject(i);
                if (objPage != null) {
                    pages.add(new ContentResponse.Exercise(objPage.optInt("page_id"),
                            objPage.optString("page_name"), objPage.optInt("page_show_type"),
                            objPage.optInt("display_style_id")));
                }
            }
        }
        ContentResponse.Labels config = new ContentResponse.Labels(objConfig.optString("speedUrl"),
                objConfig.optString("shareUrl"), objConfig.optString("speedOss2Url"));
        ContentResponse.Segment adTactics = new ContentResponse.Segment(objTactics.optInt("bgcall"),
                objTactics.optInt("reopen"), objTactics.optLong("bgduration"));
        List<ContentResponse.MediaFile> advertisements = new ArrayList<>();
        if (adArray != null) {
            int length = adArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject objAd = adArray.optJSONObject(i);
                if (objAd != null) {
                    JSONObject objImage = objAd.optJSONObject("image_url");
                    if (objImage != null) {
                        ContentResponse.MediaFile.MediaSource imageUrls = new ContentResponse.MediaFile.MediaSource(
                                objImage.optString("t1"), objImage.optString("t2"), objImage.optString("t3"));
                        // memo is read as an int, while logo_url, url and the three image sizes
                        // are strings.
                        advertisements.add(new ContentResponse.MediaFile(objAd.optString("url"), imageUrls,
                                objAd.optLong("duration"), objAd.optInt("skip_status"),
                                objAd.optInt("link_status"), objAd.optInt("logo_status"),
                                objAd.optString("logo_url"), objAd.optInt("memo")));
                    }
                }
            }
        }
        List<ContentResponse.LessonItem> assignments = parseAssignments(assignmentArray);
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

    /**
     * Parses the decoded config, updates the server time and applies the blocked-device check. On
     * an ok status it records the fetch time, then requires a known app type, a page show type
     * when the type needs conversion, and a non-empty speedOss2Url. Only then is everything
     * stored, ending with enableApp; otherwise code becomes Integer.MIN_VALUE. scheduleDownloads
     * blocks this thread until the first ad's covers are downloaded.
     */
    public static ContentResponse fetchAndSyncApp(DbConnection db, String response,
                                                  Map<String, String> map) throws IOException, JSONException {
        ContentResponse rsp = parseAppConfig(decodeResponse(map, response));
        refreshServerTime(rsp);
        applyBaseStatus(rsp);
        if (rsp.isOk()) {
            AppPrefs.setGetAppInfoTime(System.currentTimeMillis() / 1000L);
            if (rsp.appType != -1 &&
                    !(AppConfig.needsConversion(rsp.appType) && rsp.pageShowType == -1) &&
                    !TextUtils.isEmpty(rsp.config.speedOss2Url)) {
                setDefaultSearchText(rsp);
                savePageNames(rsp);
                // The app type is adjusted before saveAppConfig and setAppInfo read it.
                rsp.appType = AppInitializer.adjustCode(rsp.appType, rsp.pageShowType);
                saveResourceUrls(db, rsp);
                AppPrefs.saveAppConfig(rsp);
                VVPApplication.instance.appSettings.setAppInfo(rsp);
                ThemePrefs.saveTheme(parseThemeColor(rsp), rsp.loginCoverUrl);
                AdDao.getInstance().saveAdList(db, rsp.advertisements);
                AdPrefs.saveReopen(rsp.adTactics.reopen);
                AdPrefs.saveBgCall(rsp.adTactics.bgCall);
                AdPrefs.saveBgDuration(rsp.adTactics.bgDuration);
                VVPApplication.instance.appSettings.setAdvertisements(rsp.advertisements, rsp.adTactics);
                // Runs after the ads are stored, and blocks on the first ad's covers.
                scheduleDownloads(rsp.advertisements);
                AssignmentDao.getInstance().saveAssignmentList(db, rsp.assignments);
                VVPApplication.instance.appSettings.setAssignments(rsp.assignments);
                AppPrefs.enableApp();
            } else {
                // Incomplete app info
                rsp.code = Integer.MIN_VALUE;
            }
        }
        return rsp;
    }

    /**
     * Status 1 saves the member, or returns 1110 when the user object is missing. 1216 and 1150
     * pass through unchanged. Other statuses become the first errorMessage code or -1.
     */
    public static int fetchUserResult(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objResult, db);
        if (status == 1) {
            JSONObject objUser = objResult.optJSONObject("user");
            if (objUser != null) {
                ChannelInfo u = buildUser(objUser, System.currentTimeMillis());
                ChannelDao.getInstance().saveUser(db, u);
            } else {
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

    /**
     * Measurements default to 0.0; create_time seconds become milliseconds.
     */
    private static BabyProfile parseGrowthRecord(JSONObject object) {
        return new BabyProfile(object.optInt("id"), object.optInt("user_id"),
                object.optDouble("baby_weight", 0.0), object.optDouble("baby_height", 0.0),
                object.optDouble("baby_head_circumference", 0.0), 1000L * object.optLong("create_time"));
    }

    /**
     * Returns null unless the status is 1 and "info" exists. In that case the baby info and the
     * whole growth record list are saved, the list replacing the stored records even when it is
     * empty.
     */
    public static Baby fetchGrowthRecord(DbConnection db,
                                             String response,
                                             Map<String, String> map) throws IOException, JSONException {
        JSONObject jRsp = toJsonObject(decodeResponse(map, response));
        int status = parseResultCode(jRsp);
        BabyProfile latestRecord = null;
        Baby babyInfo = null;
        if (status == 1) {
            JSONArray recordArray = jRsp.optJSONArray("growth_record");
            JSONObject info = jRsp.optJSONObject("info");
            if (info != null) {
                List<BabyProfile> growthRecords = parseBabyProfiles(recordArray);
                if (!growthRecords.isEmpty()) {
                    // Only the element at index 0 after sorting by BabyProfile's natural order is
                    // passed on as latestRecord. With no records, latestRecord stays null.
                    Collections.sort(growthRecords);
                    latestRecord = growthRecords.get(0);
                }
                babyInfo = parseBaby(info, latestRecord);
                BabyInfoDao.getInstance().saveBabyInfo(db, babyInfo);
                GrowthRecordDao.getInstance().replaceGrowthRecords(db, growthRecords);
            }
        }
        return babyInfo;
    }

    /**
     * Returns the first book's id or -1; getInt throws when that book has no book_id.
     */
    static int fetchFirstBookId(DbConnection db,
                                String response,
                                Map<String, String> map)
            throws IOException, JSONException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objResult, db);
        if (status == 1) {
            JSONArray books = objResult.optJSONArray("book");
            if (books != null && books.length() > 0) {
                JSONObject firstBook = books.optJSONObject(0);
                if (firstBook != null) {
                    return firstBook.getInt("book_id");
                }
            }
        }
        return -1;
    }

    /**
     * On an ok status the stored point records are cleared.
     */
    public static BaseResponse fetchPurchaseResult(DbConnection opt,
                                                   String servUrl,
                                                   Map<String, String> map)
            throws IOException, JSONException {
        BaseResponse baseResponse = fetchStatusResult(decodeResponse(map, servUrl));
        if (baseResponse.isOk()) {
            PointRecordDao.getInstance().clearPointRecords(opt);
        }
        return baseResponse;
    }

    /**
     * On status 1 stores the current company id and returns the name, logo URL, helpdesk phone and
     * helpdesk mail, in that order; "info" must exist. Other statuses return null.
     */
    public static String[] fetchCompanyInfo(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject jRsp = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(jRsp, db);
        String[] companyInfo = null;
        if (status == 1) {
            AppPrefs.saveCompanyId(VVPApplication.instance.company.id);
            JSONObject info = jRsp.optJSONObject("info");
            companyInfo = new String[]{
                    info.optString("company_name"),
                    info.optString("company_logo_url"),
                    info.optString("helpdesk_tel"),
                    info.optString("helpdesk_mail")
            };
        }
        return companyInfo;
    }

    /**
     * On status 1 builds a QR code for url with the launcher icon scaled into its centre, and
     * posts it with d_name; other statuses post a failed PromoCodeEvent.
     */
    public static void fetchPromoBanner(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject objRoot = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objRoot, db);
        if (status == 1) {
            String imgUrl = objRoot.optString("url");
            String linkPath = objRoot.optString("d_name");

            Resources res = VVPApplication.instance.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only measures the icon, filling outWidth without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;

            float iconWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, DeviceUtil.getDisplayMetrics());
            // Scales the launcher icon to about 20dp wide for the QR centre. For example, a 192 px
            // icon at density 3.0 gives iconWidth = 60 px and 192 / 60 = 3.2, which rounds to 3.
            // The decoder may round the sample size down to a power of two, and values below 1 act
            // as 1.
            int scaleFactor = Math.round(options.outWidth / iconWidth);
            options.inSampleSize = scaleFactor;
            Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            Bitmap bitmap = QrCodeUtil.createQrCode(imgUrl, icon);
            EventBus.getDefault().post(new PromoCodeEvent(true, imgUrl, linkPath, bitmap));
        } else {
            EventBus.getDefault().post(new PromoCodeEvent(false, null, null, null));
        }
    }

    /**
     * Both branches post RebateUpdatedEvent, so listeners reload either way. Only status 1 records
     * sync time 10 and saves the summary, rebate and cash lists for the current member.
     */
    public static void fetchRebateSummary(DbConnection db, String response, Map<String, String> map) throws IOException {
        JSONObject objResult = toJsonObject(decodeResponse(map, response));
        int status = checkStatusOf(objResult, db);
        if (status == 1) {
            ChannelDao.getInstance().updateSyncTime(db, 10);
            double remainder_amount = objResult.optDouble("remainder_amount");
            double rebate_total = objResult.optDouble("rebate_total");
            double cash_total = objResult.optDouble("cash_total");
            double this_month_rebate = objResult.optDouble("this_month_rebate");
            PromoSummary promoSentence = new PromoSummary(remainder_amount, rebate_total, cash_total, this_month_rebate);
            PromoSummaryDao.getInstance().save(db, promoSentence, VVPApplication.instance.user.id);

            List<PromoItem> rebateList = parseRebateData(objResult);
            List<PromoItem> cashList = parseCashData(objResult);
            RebateDao.getInstance().saveAll(db, rebateList, VVPApplication.instance.user.id);
            CashDao.getInstance().saveAll(db, cashList, VVPApplication.instance.user.id);
            EventBus.getDefault().post(new RebateUpdatedEvent());
        } else {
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
                // Entries must be objects; item_type is mapped by toItemType like the other item
                // types.
                int itemType = BookTypeUtil.toItemType(objRebateData.optInt("item_type"));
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
                // Cash rows keep only the time and amount.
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
