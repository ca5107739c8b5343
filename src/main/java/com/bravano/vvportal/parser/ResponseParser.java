package com.bravano.vvportal.parser;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.bookui.AppConfig;
import com.bravano.vvportal.bookui.AppInitializer;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.local.BookExtraDao;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.dao.SendUserTagDao;
import com.bravano.vvportal.data.dao.SeriesChannelNameDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BuyStatus;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.entity.CustomField;
import com.bravano.vvportal.entity.PageSize;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.microlib.data.cache.MicroLibCache;
import com.bravano.vvportal.microlib.data.cache.TrialCache;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.reader.dao.PageSizeDao;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    private static int normalizeType(int i) {
        // Type 3 passes through unchanged; every other type goes through convertType.
        return i != 3 ? BookTypeUtil.convertType(i) : i;
    }

    /**
     * Returns -1 when the list is empty or holds no item of the type. Indexes of -1 or below are
     * never reported.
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

    public static int processResponse(Pair<String, Map<String, String>> pair) throws IOException {
        // Only a result code of 1 clears the pending user tags.
        int iParseResultCode = parseResultCode(toJsonObject(decodeResponse(pair.second, pair.first)));
        if (iParseResultCode == 1) {
            // openConnection runs outside the try, so closeConnection runs only once a connection
            // was obtained.
            DbConnection dbConnectionOpenConnection = DbConnectionManager.getInstance().openDatabase();
            try {
                try {
                    // A failure here is printed and swallowed; the result code is still returned.
                    SendUserTagDao.getInstance().clearSendUserTags(dbConnectionOpenConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                DbConnectionManager.getInstance().closeDatabase();
            }
        }
        return iParseResultCode;
    }

    public static int processRecords(DbConnection dbConnection, String str, int i) throws JSONException {
        JSONObject jsonObject = toJsonObject(str);
        int iCheckStatusOf = checkStatusOf(jsonObject, dbConnection);
        if (iCheckStatusOf == 1) {
            // The preference is written only when it differs from 2.
            if (AppPrefs.getVersion219Stuff() != 2) {
                AppPrefs.setVersion219Stuff(2);
            }
            // Channel 5 is cleared on every success, even when "record" is missing. A success
            // without records leaves that channel empty.
            ChannelDao.getInstance().clearChannel(dbConnection, 5);
            JSONArray jSONArrayOptJSONArray = jsonObject.optJSONArray("record");
            if (jSONArrayOptJSONArray != null) {
                saveItemsAndRefresh(dbConnection, jSONArrayOptJSONArray, i);
            }
        }
        return iCheckStatusOf;
    }

    public static int parseBuyStatus(DbConnection dbConnection, String str, ActivationCallback activationCallback, boolean z, ArrayList<BuyStatus> arrayList, HashMap<String, Integer> map, Map<String, String> map2) throws IOException, JSONException {
        JSONObject jsonObject = toJsonObject(decodeResponse(map2, str));
        // The status is used only for its side effects, such as selectBook on 1215. Parsing of
        // "ret" goes on whatever the status is.
        checkStatusOf(jsonObject, dbConnection);
        int iOptInt = jsonObject.optInt("userId");
        JSONArray jSONArrayOptJSONArray = jsonObject.optJSONArray("ret");
        // Stays Integer.MIN_VALUE when "ret" is absent or empty, or when z is false and no entry
        // has status 1 or 4005. Once any entry sets -11111, later entries never reset it. With z
        // set, the first entry's status is returned as is.
        int i = Integer.MIN_VALUE;
        if (jSONArrayOptJSONArray != null) {
            int length = jSONArrayOptJSONArray.length();
            ArrayList arrayList2 = new ArrayList();
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                // getJSONObject throws JSONException when an entry is not an object. That aborts
                // the whole parse.
                JSONObject jSONObject = jSONArrayOptJSONArray.getJSONObject(i2);
                int iOptInt2 = jSONObject.optInt("itemPeriodId");
                String strOptString = jSONObject.optString("code");
                int iOptInt3 = jSONObject.optInt("status");
                int iOptInt4 = jSONObject.optInt("is_exist_buy_series");
                // buyRecords from every entry pile up in the one list. updateSelectedItem
                // therefore sees the records gathered so far, not only this entry's.
                addParsedItems(dbConnection, arrayList2, jSONObject.optJSONArray("buyRecords"), iOptInt, true);
                if (z) {
                    updateSelectedItem(activationCallback, arrayList2, iOptInt2, iOptInt4);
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

    public static int processBabyResponse(DbConnection dbConnection, String str, Map<String, String> map, BabyProfile babyProfile) throws IOException {
        int iParseResultCode = parseResultCode(toJsonObject(decodeResponse(map, str)));
        if (iParseResultCode == 1) {
            // Growth records for the profile are deleted only on result code 1.
            GrowthRecordDao.getInstance().deleteGrowthRecord(dbConnection, babyProfile);
        }
        return iParseResultCode;
    }

    public static int processAppConfig(DbConnection dbConnection, Map<String, String> map, String str, String str2, String str3, String str4) throws IOException {
        JSONObject jsonObject = toJsonObject(decodeResponse(map, str));
        int iParseResultCode = parseResultCode(jsonObject);
        if (iParseResultCode == 1) {
            int iOptInt = jsonObject.optInt("appType", -1);
            int iOptInt2 = jsonObject.optInt("companyId", -1);
            String strOptString = jsonObject.optString("companyIdentifier", "");
            String strOptString2 = jsonObject.optString("appIdentifier", "");
            int iOptInt3 = jsonObject.optInt("pageShowType");
            String strOptString3 = jsonObject.optString("coinName", "");
            JSONObject jSONObjectOptJSONObject = jsonObject.optJSONObject("config");
            String strOptString4 = "";
            String strOptString5 = jSONObjectOptJSONObject != null ? jSONObjectOptJSONObject.optString("speedUrl", "") : "";
            if (jSONObjectOptJSONObject != null) {
                strOptString4 = jSONObjectOptJSONObject.optString("shareUrl", "");
            }
            // All seven values must be present, or nothing is saved and Integer.MIN_VALUE is
            // returned. A missing "config" object empties both URLs and so fails here too.
            // pageShowType is not checked and defaults to 0.
            if (iOptInt == -1 || iOptInt2 == -1 || TextUtils.isEmpty(strOptString) || TextUtils.isEmpty(strOptString2) || TextUtils.isEmpty(strOptString3) || TextUtils.isEmpty(strOptString5) || TextUtils.isEmpty(strOptString4)) {
                return Integer.MIN_VALUE;
            }
            savePromoRecord(dbConnection, iOptInt, iOptInt2, strOptString, strOptString2, strOptString3, strOptString5, strOptString4);
            createCacheFiles();
            DemoTool.socialERiven(VVPApplication.instance, str2, str3, str4);
            AppPrefs.saveAppCredentials(str2, str3);
            VVPApplication.instance.settings.setShareUrl(strOptString4);
            VVPApplication.instance.settings.setSpeedUrl(strOptString5);
            VVPApplication.instance.settings.setCompanyInfo(iOptInt2, strOptString, strOptString2, strOptString3);
            // The app type is set last, after the company info and URLs are in the settings.
            AppPrefs.setAppTypeAndNotify(AppInitializer.adjustCode(iOptInt, iOptInt3));
        }
        return iParseResultCode;
    }

    public static int checkStatus(DbConnection dbConnection, JSONObject jSONObject, boolean z) {
        int iOptInt = jSONObject.optInt("status");
        // 1215 is acted on only when z is true. 4012 broadcasts "book_invalid" whatever z is. The
        // status is returned unchanged, and 0 if absent.
        if (z && iOptInt == 1215) {
            selectBook(dbConnection);
        } else if (iOptInt == 4012) {
            BroadcastHelper.sendLocalBroadcast(new Intent("book_invalid"));
        }
        return iOptInt;
    }

    private static int checkStatusOf(JSONObject jSONObject, DbConnection dbConnection) {
        return checkStatus(dbConnection, jSONObject, true);
    }

    private static int parseCategories(JSONObject jSONObject, List<Category> list, int i, int i2, String str, int i3, String str2) throws JSONException {
        int iOptInt = jSONObject.optInt("display_style");
        String strOptString = jSONObject.optString("category_cover");
        JSONArray jSONArrayOptJSONArray = jSONObject.optJSONArray("category");
        if (jSONArrayOptJSONArray != null) {
            int length = jSONArrayOptJSONArray.length();
            if (length > 0) {
                for (int i4 = 0; i4 < length; i4++) {
                    JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.getJSONObject(i4);
                    if (jSONObjectOptJSONObject != null) {
                        int iOptInt2 = jSONObjectOptJSONObject.optInt("book_count");
                        int iOptInt3 = jSONObjectOptJSONObject.optInt("open_book_count");
                        int iOptInt4 = jSONObjectOptJSONObject.optInt("category_id");
                        String strOptString2 = jSONObjectOptJSONObject.optString("category_text");
                        int iOptInt5 = jSONObjectOptJSONObject.optInt("category_order");
                        JSONArray jSONArrayOptJSONArray2 = jSONObjectOptJSONObject.optJSONArray("child");
                        ArrayList arrayList;
                        // null when "child" is absent or empty; an empty list is substituted
                        // below.
                        ArrayList arrayListParseCategories = (jSONArrayOptJSONArray2 == null || jSONArrayOptJSONArray2.length() == 0) ? null : parseChildCategories(jSONArrayOptJSONArray2, iOptInt4, i, i2, str, i3, str2);
                        if (arrayListParseCategories != null) {
                            arrayList = arrayListParseCategories;
                        } else {
                            arrayList = new ArrayList();
                        }
                        // A category is kept only if it has open books or at least one child. A
                        // zero-count leaf is dropped.
                        if (iOptInt3 != 0 || !arrayList.isEmpty()) {
                            list.add(new Category(iOptInt4, i2, str, i3, str2, strOptString2, iOptInt2, arrayList, iOptInt5, iOptInt3, strOptString, i));
                        }
                    }
                }
            }
        }
        // Returns display_style, 0 when absent. category_cover is shared by every category in this
        // response.
        return iOptInt;
    }

    public static Pair<Integer, List<Book>> parseChannelPage(DbConnection dbConnection, DbConnection2 dbConnection2, String str, int i, int i2, int i3, int i4, String str2) throws JSONException {
        return parseChannelPageDetailed(dbConnection, dbConnection2, str, i, i2, i3, i4, str2, false);
    }

    public static Pair<Integer, List<Book>> parseChannelPageDetailed(DbConnection dbConnection, DbConnection2 dbConnection2, String str, int i, int i2, int i3, int i4, String str2, boolean z) throws JSONException {
        JSONObject jsonObject = toJsonObject(str);
        int iCheckStatusOf = checkStatusOf(jsonObject, dbConnection);
        if (iCheckStatusOf != 1) {
            // On any status other than 1 the book list is null, not empty.
            return new Pair<>(Integer.valueOf(iCheckStatusOf), null);
        }
        // -1 skips clearing. With z set, the micro library cache is filled instead of the
        // database, and only when i4 is not -1. -2 clears every channel of page i2/i3; any other
        // value clears channel i alone.
        if (i != -1) {
            if (z) {
                if (i4 != -1) {
                    MicroLibCache.getInstance().cacheChannels(i2, i3, i4, str2, i);
                }
            } else if (i == -2) {
                ChannelDao.getInstance().clearChannelsByPage(dbConnection, i2, i3);
            } else {
                ChannelDao.getInstance().clearChannel(dbConnection, i);
            }
        }
        applySeriesIds(jsonObject);
        JSONArray jSONArrayOptJSONArray = jsonObject.optJSONArray("channel");
        String strOptString = jsonObject.optString("page_name");
        String strOptString2 = jsonObject.optString("rel_page_name");
        // When isUseRelPageName(i3) holds, page_name is saved; otherwise rel_page_name is saved.
        SeriesChannelNameDao.saveSeriesChannelNameAsync(i2, i3, AppConfig.isUseRelPageName(i3) ? strOptString : strOptString2);
        ArrayList arrayListParseChannels = parseChannels(dbConnection, dbConnection2, jSONArrayOptJSONArray, i2, i3, i4, str2);
        return new Pair<>(Integer.valueOf(iCheckStatusOf), arrayListParseChannels);
    }

    private static Baby parseBaby(JSONObject jSONObject, BabyProfile babyProfile) {
        int iOptInt = jSONObject.optInt("user_id");
        int iOptInt2 = jSONObject.optInt("user_stage");
        // Server times are in seconds and are stored as milliseconds, e.g. 1500000000 becomes
        // 1500000000000. An absent value stays 0.
        long jOptLong = jSONObject.optLong("user_due_date") * 1000;
        int iOptInt3 = jSONObject.optInt("user_gestational_weeks");
        int iOptInt4 = jSONObject.optInt("baby_sex");
        long jOptLong2 = jSONObject.optLong("baby_birthday") * 1000;
        String strOptString = jSONObject.optString("baby_name");
        String strOptString2 = jSONObject.optString("baby_blood_type");
        Baby baby = new Baby(iOptInt, iOptInt2, jOptLong, iOptInt3, iOptInt4, jOptLong2, strOptString, strOptString2, null, babyProfile);
        baby.setRareDisease(jSONObject.optString("baby_rare_disease"));
        return baby;
    }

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
        // Charge type 5 or an unsupported book type returns null; every caller must handle that.
        if (iOptInt3 == 5 || !BookTypeUtil.isSupportedType(iOptInt4)) {
            return null;
        }
        String strOptString7 = jSONObject.optString("book_cover_url");
        // optDouble gives NaN for an absent key, so a missing price stays NaN unless a valid
        // period item overrides it.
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
        Iterator<PeriodGoods> it = arrayListParseGoodsList.iterator();
        while (it.hasNext()) {
            PeriodGoods next = it.next();
            // Items still at Integer.MIN_VALUE take their status from local buy records before the
            // purchase info is collected.
            if (next.status == Integer.MIN_VALUE) {
                PurchaseDao.getInstance().loadBuyRecordItems(dbConnection, next);
                PayFlow.refreshItemStatus(next);
            }
        }
        int iOptInt8 = jSONObject.optInt("column_is_over", 0);
        List<MediaItem> listParseVideoLessons = parseVideoLessons(jSONObject.optJSONArray("column"), null, iOptInt, iOptInt4);
        int size = listParseVideoLessons.size();
        int iOptInt9;
        int i2;
        // For types with a detail display, i2 is always 1, while displayDetail still holds the
        // server value. Otherwise both equal display_detail, which defaults to 1.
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
        // When a valid period item exists, its charge, prices, discount window, discount price and
        // trial replace the book-level values. With none, the book fields are kept.
        PeriodGoods firstValidItem = PayFlow.findFirstValidItem(arrayListParseGoodsList);
        Pair pairCollectPurchaseInfo = PayFlow.collectPurchaseInfo(arrayListParseGoodsList);
        boolean zBooleanValue = ((Boolean) pairCollectPurchaseInfo.first).booleanValue();
        if (firstValidItem != null) {
            iOptInt3 = firstValidItem.charge;
        }
        int i = iOptInt3;
        if (firstValidItem != null) {
            dOptDouble = firstValidItem.realPrice;
        }
        if (firstValidItem != null) {
            dOptDouble2 = firstValidItem.basePrice;
        }
        if (firstValidItem != null) {
            jOptLong2 = firstValidItem.discountStart;
        }
        long j = jOptLong2;
        if (firstValidItem != null) {
            jOptLong3 = firstValidItem.discountEnd;
        }
        long j2 = jOptLong3;
        if (firstValidItem != null) {
            dOptDouble3 = firstValidItem.discountPrice;
        }
        double d = dOptDouble3;
        if (firstValidItem != null) {
            iOptInt6 = firstValidItem.trial;
        }
        BookInfo bookInfo = new BookInfo(iOptInt, strOptString, iOptInt2, strOptString2, strOptString3, strOptString5, strOptString6, i, strOptString7, dOptDouble, dOptDouble2, strOptString8, iOptInt5, 1, 0, 0, jOptLong, j, j2, d, iOptInt6, iOptInt4, 1.0f, iOptInt7, arrayListParseGoodsList, zBooleanValue, strOptString4, strOptString8, listParseVideoLessons, iOptInt8, i2, size, iOptInt10, iOptInt11, jOptLong4);
        bookInfo.periodGoods = firstValidItem;
        bookInfo.purchaseSet = (Set) pairCollectPurchaseInfo.second;
        bookInfo.displayDetail = iOptInt9;
        return bookInfo;
    }

    public static BookDetail parseBookDetail(DbConnection dbConnection, DbConnection2 dbConnection2, String str, boolean z) throws JSONException {
        JSONObject jsonObject = toJsonObject(str);
        // z decides both the 1215 handling in checkStatus and the refresh broadcast further down.
        int iCheckStatus = checkStatus(dbConnection, jsonObject, z);
        JSONObject jSONObjectOptJSONObject;
        BookInfo bookInfo;
        BookDetail bookDetail;
        if (iCheckStatus == 1 && (jSONObjectOptJSONObject = jsonObject.optJSONObject("book")) != null && (bookInfo = parseBook(dbConnection, jSONObjectOptJSONObject)) != null) {
            // The base book info is saved before the detail fields are read. A JSONException
            // thrown later still leaves this row written.
            PurchaseDao.getInstance().saveBookInfo(dbConnection, bookInfo.rowId, bookInfo);
            String strOptString = jSONObjectOptJSONObject.optString("book_isbn");
            String strOptString2 = jSONObjectOptJSONObject.optString("book_label");
            long jOptLong = jSONObjectOptJSONObject.optLong("book_open_time");
            int iOptInt = jSONObjectOptJSONObject.optInt("category_id");
            String strOptString3 = jSONObjectOptJSONObject.optString("book_size");
            int iOptInt2 = jSONObjectOptJSONObject.optInt("saled");
            int iOptInt3 = jSONObjectOptJSONObject.optInt("visited");
            int iOptInt4 = jSONObjectOptJSONObject.optInt("book_word_count");
            String strOptString4 = jSONObjectOptJSONObject.optString("category_text");
            ArrayList<BookInfo> arrayListRelevantBooks = parseRelevantBooks(dbConnection, dbConnection2, jsonObject.optJSONArray("relevant"));
            setSeriesBuyFlag(bookInfo, jSONObjectOptJSONObject.optInt("is_exist_buy_series"));
            BookMultimedia bookMultimedia = parseMultimedia(dbConnection, dbConnection2, bookInfo, jSONObjectOptJSONObject);
            // Page size is read from local storage only for types that need it.
            if (BookTypeUtil.needsPageSize(bookInfo.bookType)) {
                PageSize pageSize = PageSizeDao.getInstance().getPageSize(dbConnection2, bookInfo.bookId);
                bookInfo.pageWidth = pageSize.width;
                bookInfo.pageHeight = pageSize.height;
            }
            // displayDetail keeps the server's display_detail, not the i2 value forced for
            // detail-display types.
            int displayDetail = bookInfo.displayDetail;
            List<CustomField> listCustomFields = parseCustomFields(jSONObjectOptJSONObject);
            JSONObject jSONObjectExtendField = jSONObjectOptJSONObject.optJSONObject("book_extend_field");
            String strIntro3;
            String strIntro2;
            String strIntro5;
            String strIntro6;
            String strIntro4;
            String strBackgroundUrl;
            if (jSONObjectExtendField != null) {
                strIntro2 = jSONObjectExtendField.optString("book_intr2");
                strIntro3 = jSONObjectExtendField.optString("book_intr3");
                strIntro4 = jSONObjectExtendField.optString("book_intr4");
                strIntro5 = jSONObjectExtendField.optString("book_intr5");
                strIntro6 = jSONObjectExtendField.optString("book_intr6");
                strBackgroundUrl = jSONObjectExtendField.optString("display_backgroud_url");
                bookInfo.trialInfo = parseTrialInfo(jSONObjectExtendField, bookInfo.bookId, null);
                String strCustomFieldValue = jSONObjectExtendField.optString("book_custom_field_value");
                // The literal string "null" counts as absent. Any other text must be valid JSON,
                // or the JSONObject constructor throws.
                if (!TextUtils.isEmpty(strCustomFieldValue) && !strCustomFieldValue.equals("null")) {
                    JSONObject jSONObjectCustomFields = new JSONObject(strCustomFieldValue);
                    for (CustomField customField : listCustomFields) {
                        // A key missing from the JSON gives the field an empty value, not null.
                        customField.value = jSONObjectCustomFields.optString(customField.key);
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
            bookDetail = new BookDetail(bookInfo, strOptString, strOptString2, jOptLong, strOptString3, iOptInt, strOptString4, iOptInt2, iOptInt3, arrayListRelevantBooks, 0, iCheckStatus, iOptInt4, bookMultimedia, displayDetail, strBackgroundUrl, strIntro2, listCustomFields, strIntro3, strIntro4, strIntro5, strIntro6);
            // Only book_intr2 is stored; the other intro fields reach BookDetail alone.
            BookExtraDao.getInstance().saveIntro(dbConnection, bookInfo.bookId, bookInfo.bookIdentifier, strIntro2);
            Object[] objArrBookState = BookDataRepository.getInstance().queryBookState(dbConnection, dbConnection2, bookInfo.bookId, bookInfo.bookType);
            // Element 0 of the state array must be an Integer, or the cast throws.
            bookDetail.book.state = (Integer) objArrBookState[0];
            if (z) {
                BroadcastHelper.sendRefreshBroadcast();
            }
        } else {
            bookDetail = null;
        }
        // Never returns null. On a failed status, a missing "book" or an unsupported book, the
        // placeholder carries only the status with a null book. A status of 1 can still come back
        // with a null book.
        return bookDetail == null
                ? new BookDetail(null, null, null, 0L, null, 0, null, 0, 0, null, 0, iCheckStatus, 0, null, 0, null, null, null, null, null, null, null)
                : bookDetail;
    }

    private static BookInfo2 parseBookOrSeries(DbConnection dbConnection, DbConnection2 dbConnection2, JSONObject jSONObject, int i, HashMap<String, String> map, HashMap<String, String> map2) throws JSONException {
        BookInfo2 bookInfo2 = null;
        // 1 reads "book" and 2 reads "series"; any other value returns null.
        if (i == 1) {
            JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("book");
            if (jSONObjectOptJSONObject != null && (bookInfo2 = parseBook(dbConnection, jSONObjectOptJSONObject)) != null) {
                BookInfo bookInfo = (BookInfo) bookInfo2;
                // trialInfo comes from the trial cache, not from this response.
                bookInfo.trialInfo = TrialCache.getInstance().getByBookId(bookInfo2.bookId);
                PurchaseDao.getInstance().saveBookInfo(dbConnection, bookInfo2.rowId, bookInfo2);
                applySeriesBuyFlag(jSONObjectOptJSONObject, bookInfo2);
                BookDataRepository.getInstance().saveBookData(dbConnection, dbConnection2, bookInfo);
            }
        } else if (i == 2) {
            JSONObject jSONObjectOptJSONObject2 = jSONObject.optJSONObject("series");
            if (jSONObjectOptJSONObject2 != null) {
                bookInfo2 = parseSeries(dbConnection, dbConnection2, jSONObjectOptJSONObject2);
                PurchaseDao.getInstance().saveBookInfo(dbConnection, bookInfo2.rowId, bookInfo2);
                SeriesInfo seriesInfo = (SeriesInfo) bookInfo2;
                BookDataRepository.getInstance().saveSeriesInfo(dbConnection, seriesInfo, false);
                resolveImageUrl(seriesInfo);
                // The maps get id to subId and id to subKey entries only after the series is
                // confirmed saved.
                if (BookDataRepository.getInstance().checkSeriesSaved(dbConnection, seriesInfo, false)) {
                    map.put(String.valueOf(bookInfo2.bookId), String.valueOf(bookInfo2.subId));
                    map2.put(String.valueOf(bookInfo2.bookId), String.valueOf(bookInfo2.subKey));
                }
            }
        }
        return bookInfo2;
    }

    public static ChannelInfo parseUser(DbConnection dbConnection, String str, Map<String, String> map) throws IOException {
        JSONObject jsonObject = toJsonObject(decodeResponse(map, str));
        int iCheckStatusOf = checkStatusOf(jsonObject, dbConnection);
        // The stored server time is read before parsing and passed to the user record.
        long serverTime = AppPrefs.getServerTime();
        // null on any status other than 1 and when "user" is missing; the user is saved only in
        // the success case.
        if (iCheckStatusOf == 1) {
            JSONObject jSONObjectOptJSONObject = jsonObject.optJSONObject("user");
            if (jSONObjectOptJSONObject != null) {
                ChannelInfo channelInfoBuildUser = buildUser(jSONObjectOptJSONObject, serverTime);
                ChannelDao.getInstance().saveUser(dbConnection, channelInfoBuildUser);
                return channelInfoBuildUser;
            }
            return null;
        }
        return null;
    }

    private static ChannelInfo buildUser(JSONObject jSONObject, long j) {
        // The JSON boolean is stored as 1 or 0; it is false when absent.
        int iOptBoolean = jSONObject.optBoolean("isCanvasser", false) ? 1 : 0;
        // Birthday seconds become milliseconds, and balance defaults to 0.0.
        return new ChannelInfo(jSONObject.optInt("user_id"), jSONObject.optInt("user_type"), jSONObject.optInt("user_sex"), jSONObject.optLong("user_birthday") * 1000, jSONObject.optDouble("balance", 0.0d), jSONObject.optString("user_identifier"), jSONObject.optString("user_login_token"), TextBinder.normalize(jSONObject.optString("user_nickname")), TextBinder.normalize(jSONObject.optString("user_account")), TextBinder.normalize(jSONObject.optString("user_pn")), TextBinder.normalize(jSONObject.optString("user_mail")), TextBinder.normalize(jSONObject.optString("user_logo_url")), jSONObject.optInt("user_province_id"), 1, j, iOptBoolean);
    }

}
