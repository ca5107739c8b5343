package com.bravano.vvportal.parser;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.dao.media.BookDbWriter;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.dao.DownloadInfoDao;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookTrialInfo;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.microlib.data.cache.TrialCache;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryItemConfig;
import com.bravano.vvportal.microlib.model.LibraryItemSection;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.recharge.RechargeInfo;
import com.bravano.vvportal.bookui.BookTypeUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON into entities. Several of them also write to the database
 * or cache as they parse.
 */
public final class ResponseParser {

    /**
     * Returns null when "book_trial_info" is absent. Otherwise the info is also stored in
     * TrialCache under id before being returned.
     */
    private static BookTrialInfo parseBookTrialInfo(final JSONObject infoObj, final int id, final String identifier) {
        final JSONObject bookTrialInfoObj = infoObj.optJSONObject("book_trial_info");
        if (bookTrialInfoObj != null) {
            // The kind is read from the outer book object, not from the trial object.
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
     * Returns null when no user is logged in or the status is not a success. payFinish is passed
     * through unchanged, apart from the finish state derived from the response.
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

            // Only statuses 1 and 4005 build an order. Any other status returns null.
            if (status == 1 || status == 4005) {
                int iid = itemId;
                int iType = itemType;
                int iCompanyId = itemCompanyId;

                // When the caller does not know the item (id or type is -1), the item id, type and
                // company id come from the response instead. If the response lacks them, optInt
                // gives 0.
                if (itemId == -1 || itemType == -1) {
                    iid = jsonObject.optInt("itemId");
                    iType = jsonObject.optInt("itemType");
                    iCompanyId = jsonObject.optInt("companyId");
                }

                // The order counts as finished (2) when the server reports "payed" as 2, or when
                // the status is 4005. Otherwise it is 0.
                int iPayFinish = (jsonObject.optInt("payed") == 2 || status == 4005) ? 2 : 0;

                // A missing price or wallet amount is kept as -1.0, so it can be told apart from a
                // real zero.
                double iTotalPrice = jsonObject.optDouble("totalPrice", -1.0);
                double iPrice = jsonObject.optDouble("price", -1.0);
                double iPayWallet = jsonObject.optDouble("payWallet", -1.0);

                String iOrderNo = jsonObject.optString("orderNo");
                // A 4005 response carries its purchase time under "buy_time". Other successful
                // responses carry it under "timeStamp". The result is -1 when the chosen key is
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
                // These are the same "userId", "companyId", "itemType" and "itemId" keys read
                // above, kept here in their string form.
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
                        periodBuyId, iPayFinish, iTotalPrice, iOrderNo, buyTime, 0, 0, iPayMethod, iPartnerId, iSignStr, iSubject, iBody,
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
     * The user and company must be non-null here, because both are read before parsePayOrder makes
     * its own user check. Since itemId is -1, parsePayOrder replaces the item id, the type 99 and
     * the company id with the values in the response. Only the company identifier passed here
     * survives.
     */
    public static PayOrder parseRechargeOrder(final DbConnection conn, final String response, final Map<String, String> params, final RechargeInfo rechargeInfo) throws IOException {
        return parsePayOrder(
                conn, response, -1, rechargeInfo.identifier, 99,
                VVPApplication.instance.company.id, VVPApplication.instance.company.identifier, VVPApplication.instance.user.id, null, null, null, null, null,
                -1, params, "", 1, false);
    }

    private static BuyRecord parsePurchasedItem(final DbConnection conn, final JSONObject dataObj, int kind, boolean validBuyCompany) {
        int buyCompanyId = dataObj.optInt("item_buy_company_id");
        // When validBuyCompany is set, records bought under another company are dropped as null
        // and nothing is saved.
        if (validBuyCompany && buyCompanyId != VVPApplication.instance.company.id) {
            return null;
        }
        String itemIdentifier = dataObj.optString("item_identifier");
        int itemCompanyId = dataObj.optInt("item_company_id");
        String itemCompanyIdentifier = dataObj.optString("item_company_identifier");
        int itemId = dataObj.optInt("item_id");
        int itemType = BookTypeUtil.convertItemType(dataObj.optInt("item_type"));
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
        // With no "item_buy_part_param" object the lesson id is an empty string.
        String youWeExtra = youWeParamObj != null ? youWeParamObj.optString("lesson_id") : "";
        int item_team_buying_status = dataObj.optInt("buy_team_buying_status");
        int item_team_status = dataObj.optInt("buy_team_status");
        final JSONObject itemTeamBuyingParamObj = dataObj.optJSONObject("buy_team_buying_param");
        // The team buying fields stay -1 unless "buy_team_buying_param" is present.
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
        // The period goods are written to the database for every record that passes the company
        // filter, before validity is worked out.
        PurchaseDao.getInstance().savePeriodGoods(conn, new ContentValues(), miniPeriodGoods);
        // Validity combines the buy time, the original period window, and the team buying end and
        // statuses.
        boolean isValid = PayFlow.isWithinValidPeriod(itemTimeStamp, originBuyPeriodStartTime, originBuyPeriodEndTime, teamBuyingEndTime, item_team_status, item_team_buying_status);
        return new BuyRecord(itemId, itemIdentifier, itemCompanyId, itemCompanyIdentifier, buyCompanyId,
                itemType, kind, itemBookType, itemTitle, 0.0, itemCoverUrl, itemAuthor, itemCategory,
                0, null, itemTimeStamp, originBuyPeriodStartTime, originBuyPeriodEndTime, miniPeriodGoods, isValid, provider,
                youWeExtra, payYouWeType, youWePrice, item_team_buying_status, item_team_status, teamBuyingPrice, teamBuyingTimes, teamBuyingTotal, teamBuyingEndTime, teamBuyingId, teamBuyingCnt
        );
    }

    private static SeriesInfo parseSeries(DbConnection conn, final DbConnection2 conn2, JSONObject jsonObject) throws JSONException {
        // Books are always parsed, and a fixed series kind is passed.
        return parseSeriesDetail(conn, conn2, jsonObject, true, 1490604340);
    }

    private static SeriesInfo parseSeriesDetail(DbConnection conn, final DbConnection2 conn2, JSONObject jsonObject, boolean parseBook, int seriesKind) throws JSONException {
        int iId = jsonObject.optInt("series_id");
        String iIdentifier = jsonObject.optString("series_identifier");
        int iCompanyId = jsonObject.optInt("company_id");
        String iCompanyIdentifier = jsonObject.optString("company_identifier");
        String iTitle = jsonObject.optString("series_name");
        int iType = jsonObject.optInt("series_type_id");
        String iShortTitle = jsonObject.optString("series_short_name");
        // The cover URL depends on the device orientation at parse time. It uses the pad x cover
        // in landscape and the pad y cover otherwise.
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
        ArrayList<BookInfo> bookInfoList = parseBookListCached(conn, conn2, booksObj, parseBook);
        // without a "web" array the "book" array is parsed instead
        JSONArray itemArray = jsonObject.optJSONArray("web");
        ArrayList<News> newsList = parseItemList(conn, itemArray == null ? booksObj : itemArray);
        //series's ebook array
        ArrayList<PeriodGoods> list = parseGoodsList(conn, ebooksObj);
        for (PeriodGoods buyPeriodItem : list) {
            //是否需要加载数据库数据
            if (buyPeriodItem.buyState == Integer.MIN_VALUE) {
                PurchaseDao.getInstance().loadBuyRecordItems(conn, buyPeriodItem);
                PayFlow.refreshItemStatus(buyPeriodItem);
            }
        }
        PeriodGoods miniPeriodGoods = PayFlow.findFirstValidItem(list);
        Pair pair = PayFlow.collectPurchaseInfo(list);
        // When a valid period item exists, its price and base price replace the series' own
        // prices.
        SeriesInfo seriesInfo = new SeriesInfo(
                iId, iIdentifier, iCompanyId, iCompanyIdentifier, iTitle, iType, iCover, iThumbnail, iOnline,
                miniPeriodGoods == null ? iPrice : miniPeriodGoods.price,
                miniPeriodGoods == null ? iPrintPrice : miniPeriodGoods.basePrice, iSeriesUrl, iCoverUrl, iBookCount,
                bookInfoList, 0, null, 0,
                0, iUpdateTime, iDes, iNewContentPageId, newsList, list, (Boolean) pair.first, iShortTitle, seriesKind,
                iSeriesBookType
        );
        // The pair's parts are cast without checks. first must be a Boolean and second a Set.
        seriesInfo.purchaseSet = (Set) pair.second;
        seriesInfo.validPeriodGoods = miniPeriodGoods;
        return seriesInfo;
    }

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

        // The business title, description and cover default to null rather than an empty string
        // when absent.
        String businessTitle = jsonObject.optString("group_intr1",null);
        String businessDesc = jsonObject.optString("group_intr2",null);
        String businessCover = jsonObject.optString("channel_cover_url",null);
        // itemList stays null when no items object is given, which is distinct from an empty item
        // list.
        List<LibraryItem> itemList=null;
        if(itemsJSONObj!=null) {
            final JSONArray jsonArray = itemsJSONObj.optJSONArray("item");
            itemList = parseMicrolibItems(jsonArray,0, libraryId, businessIdentifier, true, null, 0);
        }
        LibraryGroup group = new LibraryGroup(groupId, groupIdentify, sublibId, groupName, groupDescription, groupOnline, groupDeleted, createdTime, updateTime, groupFilterType, groupParam, groupCover, groupPadXCover, groupPadYCover, companyId, subChannelId,groupOrder, businessCover,businessTitle,businessDesc, itemList);
        return group;
    }

    private static LibraryItem parseLibraryItem(int businessType, JSONObject jsonObject) {
        // Missing ids and flags default to -1. Missing times default to 0.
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
        // Section configs exist only when "mix_conf" is present. Codes 1, 2 and 3 pair the
        // introduction, word head and history configs with the matching sections below.
        if(mixConfJSONObj!=null){

            final JSONObject introSectionJSONObj=mixConfJSONObj.optJSONObject("intr");
            final JSONObject wordHeadJSONObj=mixConfJSONObj.optJSONObject("word_head");
            final JSONObject histroySectionJSONObj=mixConfJSONObj.optJSONObject("history");

            introducationSection=parseMicroLibType(introSectionJSONObj,1);
            wordHeadSection=parseMicroLibType(wordHeadJSONObj,2);
            historySection=parseMicroLibType(histroySectionJSONObj,3);
        }

        // The sections are always built. A missing array gives an empty list, not null.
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
     * Never returns null. A null array yields a section holding an empty list.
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

    static BookMultimedia parseBookMedia(
            DbConnection conn, final DbConnection2 conn2, int bookId, int bookType, boolean needRefresh,
            JSONObject bookObj, long newTimeStamp, int categoryId, String categoryName,
            List<MediaItem> chapterBookMarkList) throws JSONException {
        String authorName = bookObj.optString("book_author");
        String bookCover = bookObj.optString("book_cover_url");
        int mediaProvider = bookObj.optInt("media_provider_id");
        // A non-empty cover becomes a relative path. For example, categoryName "c" and cover "x"
        // give "c/x/t1.jpg". With an empty categoryName the same cover gives "/x/t1.jpg". An empty
        // cover is left empty.
        if (!TextUtils.isEmpty(bookCover)) bookCover = categoryName + "/" + bookObj.optString("book_cover_url") + "/t1.jpg";

        String bookName = bookObj.optString("book_name");

        ArrayList<MediaControlState> mediaList = new ArrayList<>();
        ArrayList<VideoItem> videoList = new ArrayList<>();

        List<MediaItem> groupList = null;

        boolean isCourse = BookTypeUtil.isCourse(bookType);

        if (BookTypeUtil.isColumn(bookType)) {
            groupList = parseColumnLessons(bookId, bookType, bookObj, chapterBookMarkList, videoList);
        } else if (isCourse) {
            //课程解析
            final JSONObject courseJSONObj = bookObj.optJSONObject("course");
            // A course without a "course" object leaves groupList null, which is stored as a count
            // of 0.
            if (courseJSONObj != null) {
                final String audioViewUrl = courseJSONObj.optString("view_url");
                final JSONArray examArr = courseJSONObj.optJSONArray("exam_info");
                final List mixList = parseRelatedLessons(bookId, courseJSONObj, examArr, audioViewUrl, mediaProvider, mediaList, videoList);
                groupList = (List<MediaItem>) mixList.get(0);
                // For courses the categoryId argument is replaced by the value from
                // findMaxIndexByType over the parsed groups.
                categoryId = findMaxIndexByType(categoryId, groupList);
            }
        }
        else
            groupList = parseLessonGroup(bookId, bookType, bookObj, mediaProvider, mediaList, videoList);

        BookMultimedia bookMedia = new BookMultimedia(bookId, bookType, bookName, authorName, bookCover, "", newTimeStamp, categoryId, groupList == null ? 0 : groupList.size(), 0, null, null, 0, 0);

        // Rows are written through both connections before the reload below, which depends on
        // them.
        saveMultimediaBundle(conn, conn2, bookId, needRefresh, mediaList, videoList, groupList, bookMedia);

        // The caller gets the media as reloaded from conn2 after saving, not the bookMedia object
        // built above.
        return BookDbWriter.getInstance().loadBookMultimedia(conn2, bookId, bookType, !isCourse, false);
    }

    private static BookMultimedia parseBookMediaFromInfo(DbConnection conn, final DbConnection2 conn2, BookInfo bookInfo, JSONObject mediaObj) throws JSONException {
        // Only media, column and course books have media to parse. Any other type returns null.
        if (!BookTypeUtil.isMediaBook(bookInfo.type) && !BookTypeUtil.isColumn(bookInfo.type) && !BookTypeUtil.isCourse(bookInfo.type))
            return null;

        long timeStamp = BookDbWriter.getInstance().getTimeStamp(conn2, bookInfo.id);
        // Refresh happens when no timestamp is stored (0 or less) or when the server copy is
        // newer. For example, stored 100 and updateTime 150 trigger a refresh. Stored 150 and
        // updateTime 150 do not.
        boolean needRefresh = (timeStamp <= 0 || bookInfo.updateTime > timeStamp);
        // Download records for the book are cleared before it is reparsed.
        if (needRefresh) DownloadInfoDao.getInstance().clearBook(conn2, bookInfo.id);
        // There is no new timestamp (-1) and an empty category name, so a cover becomes
        // "/<cover>/t1.jpg".
        return parseBookMedia(conn, conn2, bookInfo.id, bookInfo.type, needRefresh, mediaObj, -1, bookInfo.categoryId, "", bookInfo.mediaItems);
    }

    private static MediaItem parseCourseMedia(int bookId, int bookType, List<MediaItem> groupList, List<VideoItem> videoList, JSONObject courseObj, int categoryId, Calendar cal, int unitIndex, int lessonIndex, int visibleOrder) throws JSONException {
        return parseLesson(bookId, bookType, groupList, videoList, courseObj, categoryId, cal, unitIndex, lessonIndex, false, false, null, visibleOrder);
    }

}
