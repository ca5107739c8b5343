package com.bravano.vvportal.parser;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BookSyncItem;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.model.SeriesResult;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.event.LoadEvent;
import com.bravano.vvportal.microlib.event.SearchResult;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryItemSection;
import com.bravano.vvportal.microlib.model.MicroLibKind;
import com.bravano.vvportal.microlib.model.MicroLibKindChild;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.response.ContentResponse.MediaFile;
import com.bravano.vvportal.bookui.BookTypeUtil;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    private static void postError(String tag, Throwable e) {
        // The error is logged first, then a LoadEvent marked as failed is posted with the tag.
        ErrorLogger.log(e);
        org.greenrobot.eventbus.c.a().c(new LoadEvent(false, 0, tag));
    }

    private static void batchSync(final ArrayList<BookSyncItem> itemList,
                                  boolean needChangeView,
                                  StringBuilder buyType,
                                  final HashMap<String, Integer> indexMap,
                                  HashMap<String, String> advance,
                                  HashMap<String, String> freeAdvance,
                                  HashMap<String, String> whiteFreeAh,
                                  HashMap<String, String> whiteFreeBxap) throws JSONException {
        if (!whiteFreeAh.isEmpty() && !whiteFreeBxap.isEmpty()) {
            // Both series maps must be non-empty. If only one holds entries, nothing is loaded,
            // and the same applies to the book maps below.
            BookDetailLoader.loadSeriesMapAsync(whiteFreeAh, whiteFreeBxap);
        }
        if (!advance.isEmpty() && !freeAdvance.isEmpty()) {
            BookDetailLoader.loadBookMapAsync(advance, freeAdvance);
        }
        if (needChangeView) {
            BroadcastHelper.sendItemListNotRefresh();
        }
        if (buyType.length() > 0) {
            // This drops the last character of the caller's builder in place, so the builder no
            // longer holds the full text after this call.
            buyType.deleteCharAt(buyType.length() - 1);

            try {
                ServerApi.loadActiveAccount(buyType.toString(), new RequestCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> params) {
                        DbConnection conn = DbConnectionManager.getInstance().openDatabase();
                        try {
                            int r = parseBuyStatus(conn, response, null, false, itemList, indexMap, params);
                            // Only the -11111 result from parseBuyStatus starts a query of the
                            // session's pending order. Any other result ends here.
                            if (r == -11111) {
                                String orderId = VVPApplication.instance.session.pendingOrderId;
                                PayFlow.queryOrderAsync(orderId);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } finally {
                            // The release must pair with the getConnection above, so it runs even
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

    private static void scheduleDownloads(List<MediaFile> dList) {
        if (!dList.isEmpty()) {
            // The first item's covers are preloaded on the calling thread. The whole list is then
            // applied on the executor, and an empty list does neither.
            preloadCoverImages(dList.get(0));
            VVPApplication.instance.executor.execute(() -> applyItems(dList));
        }
    }

    private static void parseVideoItems(List<VideoItem> items,
                                        JSONArray sources,
                                        int problem,
                                        int article,
                                        String manifestUrl,
                                        long i) throws JSONException {
        // A null array adds nothing. A non-object element makes getJSONObject throw JSONException,
        // and entries parsed before it stay in items.
        if (sources == null) return;
        int n = sources.length();
        for (int phase1done = 0; phase1done < n; phase1done++) {
            JSONObject obj = sources.getJSONObject(phase1done);
            String title = obj.optString("fm");
            long id = obj.optLong("sz");
            String f = obj.optString("df");
            int w = obj.optInt("w");
            int h = obj.optInt("h");
            int duration = obj.optInt("enc");
            // optInt returns 0 for a missing width or height, so an entry without both is treated
            // as audio only.
            boolean audioOnly = w == 0 && h == 0;
            // A "fm" of "m3u8" in any letter case gives format 1. Everything else, including a
            // missing "fm", gives 2.
            int format = title.equalsIgnoreCase("m3u8") ? 1 : 2;
            int codec = VideoItem.parseFormat(f);
            VideoItem phase2done = new VideoItem(problem, article, manifestUrl, audioOnly, format, id, codec, i, w, h, 1, duration);
            items.add(phase2done);
        }
    }

    private static void syncServerTime(JSONObject json) {
        long t = json.optLong("time");
        // optLong returns 0 when "time" is missing, so the stored server time is kept in that
        // case. Preferences and the in-memory value are updated together.
        if (t != 0) {
            AppPrefs.setServerTime(t);
            VVPApplication.instance.serverTime = t;
        }
    }

    private static void applySeriesBuyFlag(JSONObject json, BookInfo2 node) {
        int seriesOwned = json.optInt("is_exist_buy_series");
        // The flag is only ever set to true, never cleared. It needs a series-type book and a
        // value of exactly 2.
        if (node != null && BookTypeUtil.isSeriesBook(node.bookType) && seriesOwned == 2) {
            node.existBuySeries = true;
        }
    }

    private static boolean isBuyStatusValid(int status, BookInfo2 node) {
        // Statuses 1 and 2 need a book node. Every other status is accepted without one.
        switch (status) {
            case 1:
            case 2:
                return node != null;
            default:
                return true;
        }
    }

    private static boolean isFlaggedOrPresent(boolean flag, BookInfo2 node) {
        return flag || node != null;
    }

    public static Object[] parseUserResult(DbConnection conn, Map<String, String> params,
                                           String responseStr) throws IOException {
        Object[] o = new Object[2];

        String content = decodeResponse(params, responseStr);

        JSONObject mJsonObj = toJsonObject(content);

        int status = parseResultCode(mJsonObj);

        ChannelInfo user = null;

        // Only statuses 1 and 1216 build a user. Otherwise the first slot stays null.
        if (status == 1 || status == 1216) {
            JSONObject userObj = mJsonObj.optJSONObject("user");
            user = buildUser(userObj, System.currentTimeMillis());
            // The account id is overwritten with the guest account id.
            user.accountId = user.guestAccountId;
        }
        // The result holds the user (or null) in slot 0 and the status as an Integer in slot 1.
        o[0] = user;
        o[1] = status;
        return o;
    }

    public static int saveServiceList(DbConnection conn, String result, int userId) throws JSONException {
        JSONObject mJsonObj = toJsonObject(result);

        int status = checkStatusOf(mJsonObj, conn);

        if (status == 1) {
            // Channels of kind 9 are cleared before the list is read. A status of 1 with a missing
            // or empty "list" leaves them cleared and saves nothing.
            ChannelDao.getInstance().clearChannels(conn, 9);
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

    public static int fetchResultCode(DbConnection conn, String responseStr, Map<String, String> params) throws IOException {

        String content = decodeResponse(params, responseStr);

        JSONObject mJsonObj = toJsonObject(content);

        int status = checkStatusOf(mJsonObj, conn);

        // Any status other than 1 is replaced by the response's error code.
        if (status != 1) status = getErrorCode(mJsonObj);

        return status;
    }

    private static int parseResultCode(JSONObject mJsonObj) {
        return checkStatus(null, mJsonObj, false);
    }

    public static a.a.b.b_2 loadDataAsync(String jsonString) {
        return a.a.b_2.a(emitter -> fetchCourseContent(jsonString, emitter))
                .b(a.a.g.a_2.b()).a(() -> doNothing(), e -> ErrorLogger.log(e));
    }

    private static News parseWebItem(DbConnection conn, JSONObject obj) {
        int id = obj.optInt("id");
        int seriesId = obj.optInt("series_id");
        int order = obj.optInt("web_order");
        int type = obj.optInt("web_service_type");
        int sourceId = obj.optInt("web_service_id");
        int wstyle = obj.optInt("web_style");
        int expend = obj.optInt("web_expand_status");
        // This runs one permission lookup per item against conn.
        boolean owned = BookDataRepository.getInstance().hasServicePermission(conn, sourceId, type);
        String title = obj.optString("cmn_title");
        String desc = obj.optString("cmn_describe");
        String brief = obj.optString("cmn_source");
        int cs = obj.optInt("cmn_cover_style");
        String cover = obj.optString("cmn_news_cover");
        String niceCv = obj.optString("cmn_daily_cover");
        int showTitle = obj.optInt("cmn_title_show_in_client");
        // Server times are in seconds and are scaled to milliseconds. For example, a "web_create"
        // of 1500 becomes 1500000.
        long createTime = obj.optLong("web_create") * 1000;
        long start;
        long end = 0;
        String idw = "";
        int pageMode = 1;
        // Type 6 takes its start from "web_create" and leaves end at 0. Its link comes from
        // "web_news_url" or "web_access_url", depending on the page mode.
        if (type == 6) {
            start = obj.optLong("web_create") * 1000;
            pageMode = obj.optInt("web_news_type", 1);

            if (News.isNewsType(pageMode)) {
                idw = obj.optString("web_news_url");
            } else {
                idw = obj.optString("web_access_url");
            }
        } else {
            // Other types read an explicit start and end window and take their page mode from
            // "web_type".
            start = obj.optLong("web_start") * 1000;
            end = obj.optLong("web_end") * 1000;
            pageMode = obj.optInt("web_type", 1);
            idw = obj.optString("web_access_url");
        }
        JSONObject socialObj = obj.optJSONObject("cmn_fun");
        // When "cmn_fun" is absent, all social counters stay 0.
        int likes = 0, comments = 0, shares = 0;
        int likesCount = 0, commentsCount = 0, sharesCount = 0;
        int privatePC = 0, privatePU = 0, privateRC = 0;

        if (socialObj != null) {
            likes = socialObj.optInt("likes");
            comments = socialObj.optInt("comment");
            shares = socialObj.optInt("share");
            likesCount = socialObj.optInt("likes_cnt");
            commentsCount = socialObj.optInt("comment_cnt");
            sharesCount = socialObj.optInt("share_cnt");

            privatePC = socialObj.optInt("read");
            privatePU = socialObj.optInt("time");
            privateRC = socialObj.optInt("source");
        }

        int asm = obj.optInt("read_cnt");
        String[] audioCfg = parseBgm(obj);
        String audioId = audioCfg[0];
        String audioUrl = audioCfg[1];
        String wtype = audioCfg[2];
        return new News(id, seriesId, title, desc, order, type, sourceId, pageMode, wstyle,
                expend, idw, cover, owned, brief, likesCount, start, "",
                end, "", showTitle, likes, comments, shares, cs,
                commentsCount, sharesCount, niceCv, createTime, -1, audioId, audioUrl, wtype,
                privatePC, privatePU, privateRC, asm);
    }

    public static SeriesResult parseSeriesResult(DbConnection conn, DbConnection2 conn2, String result, boolean needChannelUpdate) {
        JSONObject mJsonObj = toJsonObject(result);
        int status = checkStatus(conn, mJsonObj, needChannelUpdate);

        SeriesResult sr = null;
        if (status == 1) {
            JSONObject series = mJsonObj.optJSONObject("series");
            if (series != null) {
                // open the shared connection; it is released in finally
                DbConnectionManager.getInstance().openDatabase();
                try {
                    SeriesInfo sb = parseSeries(conn, conn2, series);
                    JSONArray book = mJsonObj.optJSONArray("book");
                    ArrayList<News> newsList;
                    if (BookTypeUtil.hasWebContent(sb.seriesType)) {
                        JSONArray web = mJsonObj.optJSONArray("web");
                        if (web != null) {
                            newsList = parseItemList(conn, web);
                        } else {
                            // When a web-content series has no "web" array, its items are built
                            // from the "book" array instead.
                            newsList = parseItemList(conn, book);
                        }
                    } else {
                        newsList = new ArrayList<>();
                    }

                    sb.newsList = newsList;

                    sb.bookInfos = parseBookList(conn, conn2, book);
                    resolveImageUrl(sb);
                    int defaultId = 0;
                    sr = new SeriesResult(sb, defaultId, sb.seriesName, status);

                    if (needChannelUpdate) {
                        BroadcastHelper.broadcastItemUpdate();
                    }
                    PurchaseDao.getInstance().saveSeriesPurchase(conn, sb.seriesId, sb);
                    BookDataRepository.getInstance().saveSeriesInfo(conn, sb, false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }
        } else {
            // A non-1 status yields a result with no series info, which lets callers read the
            // status.
            sr = new SeriesResult(null, 0, null, status);
        }
        return sr;
    }

    private static LibraryItemSection parseMicroLibType(JSONObject section, int sectionPosition) {
        int type = 1;
        int style = 1;
        // The defaults of 1 apply only to a null section. A section that lacks "type" or "style"
        // gets 0 from optInt.
        if (section != null) {
            type = section.optInt("type");
            style = section.optInt("style");
        }
        return new LibraryItemSection(type, style, sectionPosition);
    }

    public static SearchResult parseSearchResult(String result, int categoryId, String searchParam) {
        JSONObject mJsonObj = toJsonObject(result);

        int status = parseResultCode(mJsonObj);

        SearchResult searchResult;
        // A non-1 status gives a failed result with no items and a count of 0.
        if (status == 1) {
            JSONArray array = mJsonObj.optJSONArray("searchResult");
            int count = mJsonObj.optInt("totalPage");
            List<LibraryItem> items = parseMicrolibItems(array, 0, categoryId, searchParam, true, null, 0);
            searchResult = new SearchResult(true, items, count);
        } else {
            searchResult = new SearchResult(false, null, 0);
        }
        return searchResult;
    }

    public static String getShareUrl(DbConnection conn, String result) {
        JSONObject obj = toJsonObject(result);

        int status = checkStatusOf(obj, conn);

        if (status == 1) {
            // optString returns an empty string when "share_url" is missing. A non-1 status
            // returns null instead.
            return obj.optString("share_url");
        }
        return null;
    }

    public static String requestRaw(String result, Map<String, String> params) throws IOException {
        return decodeResponse(params, result);
    }

    private static ArrayList<PeriodGoods> parseGoodsList(DbConnection conn, JSONArray array) {

        ArrayList<PeriodGoods> goodsList = new ArrayList<>();

        // Null or empty input returns an empty list, never null.
        if (array == null) return goodsList;

        int len = array.length();

        if (len == 0) return goodsList;

        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            int id = obj.optInt("id");
            int itemId = obj.optInt("item_id");
            int itemType = obj.optInt("item_type");

            // The raw server item type is converted before it is stored.
            itemType = BookTypeUtil.toItemType(itemType);

            int isActive = obj.optInt("is_active");

            int usePeriodStatus = obj.optInt("use_period_status");
            int usePeriod = obj.optInt("use_period");

            long preSaleStart = obj.optLong("pre_sale_start");
            long preSaleEnd = obj.optLong("pre_sale_end");

            // The MIN_VALUE and -1 defaults mark a field as absent, so they are not confused with
            // a real 0 from the server.
            int payed = obj.optInt("payed", Integer.MIN_VALUE);
            long buyTime = obj.optLong("buy_time", -1L);
            long buyPeriodStart = obj.optLong("buy_period_start", -1L);
            long buyPeriod = obj.optLong("buy_period", -1L);
            // Any value other than 1 counts as frozen, including a missing "is_active".
            boolean isFreezed = isActive != 1;
            int discountStatus = obj.optInt("discount_status");
            long discountEnd = obj.optLong("discount_end");
            long discountStart = obj.optLong("discount_start");

            // A missing key gives NaN from optDouble, not 0.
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

            // The part-sale values stay 0 only when "sale_part_param" is absent. If it is present
            // but lacks a price key, that price becomes NaN.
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
                    // The -1 values remain when "buy_team_buying_param" is absent.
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
                    isActive, discountStart, discountEnd, discountPrice, realPrice, basePrice, payed, isFreezed,
                    charge, discountStatus, memo, itemSource, itemTrial, saleChannel, salePartStatus, saleWholeStatus, updateTime,
                    partPeriodStatus, partPeriodDays, partPeriodStart, partPeriodEnd, partRealPrice, partDiscountPrice,
                    partDiscountStatus, partDiscountStart, partDiscountEnd, listBuyItem, buyTime, buyPeriodStart, buyPeriod,
                    teamBuyingStatus, teamBuyingPrice, teamBuyingTimes, teamBuyingTotal);
            // Status is refreshed from the parsed fields before the goods enter the list.
            PayFlow.refreshItemStatus(gg);
            goodsList.add(gg);
        }

        return goodsList;
    }

    private static List<MicroLibKind> parseKindsList(JSONArray kindsArray) throws JSONException {
        List<MicroLibKind> kindList = new ArrayList<>();
        // A null array yields an empty list, never null.
        if (kindsArray == null) return kindList;
        int len = kindsArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject objKind = kindsArray.getJSONObject(i);
            int kindId = objKind.optInt("kinds_id");
            String kindCode = objKind.optString("kinds_code");
            String kindsName = objKind.optString("kinds_name");
            long kindsDate = objKind.optLong("update_time");
            JSONArray childArray = objKind.optJSONArray("child");
            List<MicroLibKindChild> childList = parseCategories(childArray, kindId);
            // The loop index is stored as the kind's position, so the order of the array is kept.
            MicroLibKind microLibKind = new MicroLibKind(kindId, kindCode, kindsName, kindsDate, childList, i);
            kindList.add(microLibKind);
        }
        return kindList;
    }
}
