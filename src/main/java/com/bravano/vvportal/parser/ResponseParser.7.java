package com.bravano.vvportal.parser;

import a.a.c_2;
import android.graphics.Color;
import android.text.TextUtils;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.response.BaseResponse;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.bean.BookShelf;
import com.bravano.vvportal.bean.Message;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.common.AppUtil;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.config.FunctionPrefs;
import com.bravano.vvportal.course.CourseInfo;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.dao.WebUrlSeriesDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.data.dao.LibraryGroupDao;
import com.bravano.vvportal.microlib.event.LibraryGroupEvent;
import com.bravano.vvportal.microlib.model.LibraryItemSection;
import com.bravano.vvportal.microlib.model.MicroLibKindChild;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.recharge.RechargeInfo;
import com.bravano.vvportal.recharge.RechargeResult;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    private static void applyBaseStatus(BaseResponse response) {
        handleBookStatus(response, false, null);
    }

    private static void cacheBookShelf(BookShelf bookShelf) {
        // A null shelf leaves the previously cached shelf in place.
        if (bookShelf != null) {
            VVPApplication.instance.bookShelf = bookShelf;
        }
    }

    private static void emptyStep() {
    }

    private static void emptyHook() {
    }

    private static List<MicroLibKindChild> parseCategories(JSONArray kindList, int categoryLevel) throws JSONException {
        List<MicroLibKindChild> subKinds = new ArrayList<>();
        if (kindList != null) {
            for (int i = 0; i < kindList.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole tree rather than skipping that entry.
                JSONObject categoryJson = kindList.getJSONObject(i);

                int id = categoryJson.optInt("category_id");
                int upId = categoryJson.optInt("parent_category_id");
                String kindId = categoryJson.optString("category_code");
                String kindName = categoryJson.optString("category_name");
                long updateTime = categoryJson.optLong("update_time");

                JSONArray subKindArray = categoryJson.optJSONArray("child");

                List<MicroLibKindChild> subKindList;

                boolean hasChild;

                if (subKindArray != null && subKindArray.length() != 0) {
                    // Children get the same categoryLevel as their parent, not a deeper one. Their
                    // position index counts only within their own sibling array. An empty "child"
                    // array makes the entry a leaf, just as a missing one does.
                    subKindList = parseCategories(subKindArray, categoryLevel);
                    hasChild = true;
                } else {
                    subKindList = new ArrayList<>();
                    hasChild = false;
                }

                subKinds.add(new MicroLibKindChild(id, upId, categoryLevel, kindId, kindName, updateTime, subKindList, i, hasChild ? MicroLibKindChild.TYPE_PARENT : MicroLibKindChild.TYPE_LEAF));
            }
        }
        return subKinds;
    }

    public static void saveBookSeries(DbConnection dbConnection, DbConnection2 dbConnection2, String response) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);
        if (checkStatusOf(result, dbConnection) == 1) {
            JSONArray bookSeriesJsonArr = result.optJSONArray("list");
            // A missing or empty list returns before any database write and before sendItemList.
            if (bookSeriesJsonArr == null)
                return;
            int bookSeriesTotal = bookSeriesJsonArr.length();
            if (bookSeriesTotal == 0)
                return;
            ArrayList<SeriesInfo> seriesInfoList = new ArrayList<>();
            for (int bookSeriesIdx = 0; bookSeriesIdx < bookSeriesTotal; bookSeriesIdx++) {
                JSONObject o1 = bookSeriesJsonArr.optJSONObject(bookSeriesIdx);

                // Entries without a "series" object are skipped and never reach the database.
                JSONObject seriesJson = o1.optJSONObject("series");
                // 书系
                if (seriesJson != null) {
                    SeriesInfo seriesInfo = getSeriesInfoFromJsonObject(dbConnection, dbConnection2, seriesJson);

                    JSONArray bookJsonArr = o1.optJSONArray("book");
                    ArrayList<News> newsList = new ArrayList<>();

                    //网页 赋值给网页列表
                    if (BookTypeUtil.isWebType(seriesInfo.seriesType)) {
                        JSONArray webJsonArr = result.optJSONArray("web");
                        // Only web-type series get a news list; all others keep the empty list.
                        // "web" is read from the top-level result, not from the entry, so when it
                        // is present every web series in this response gets the same list.
                        newsList = (webJsonArr != null) ? getListFromItemJsonArray(dbConnection, webJsonArr) : getListFromItemJsonArray(dbConnection, bookJsonArr);
                    }
                    seriesInfo.newsList = newsList;

                    seriesInfo.bookList = getListFromJsonArray(dbConnection, dbConnection2, bookJsonArr);

                    getRealUrlPro(seriesInfo);

                    seriesInfoList.add(seriesInfo);
                }
            }
            // Each series list is written in two passes, each wrapped in b() before and d() in a
            // finally block. c() is reached only when every save in that pass returns without
            // throwing, and d() runs either way. The second pass starts only after the first
            // pass's d() has run.
            dbConnection.b();
            try {
                for (SeriesInfo seriesInfo : seriesInfoList) {
                    PurchaseDao.getInstance().saveSeries(dbConnection, seriesInfo.seriesId, seriesInfo);
                }
                dbConnection.c();
            } finally {
                dbConnection.d();
            }
            dbConnection.b();
            try {
                for (SeriesInfo seriesInfo : seriesInfoList) {
                    BookDataRepository.getInstance().saveSeriesInfo(dbConnection, seriesInfo, false);
                }
                dbConnection.c();
            } finally {
                dbConnection.d();
            }
            // This call sits outside both bracketed passes and gets the whole list even when it is
            // empty. sendItemList fires only when at least one entry held a "series" object.
            BookDataRepository.getInstance().saveSeriesList(dbConnection, (List) seriesInfoList);
            if (!seriesInfoList.isEmpty()) {
                AppUtil.sendItemList();
            }
        }

    }

    /**
     * 保存消息
     */
    public static void saveMessages(DbConnection dbConnection, DbConnection2 dbConnection2, String response, boolean isBaby, int babyId, int babyCompanyId) throws JSONException {

        ArrayList<Message> list = ResponseParser.parseMessages(dbConnection, dbConnection2, response, isBaby, babyId, babyCompanyId);

        BookDataRepository.getInstance().saveMessages(dbConnection, list, babyId);
    }


    private static void checkAndSetQuestionLabel(ContentResponse contentResponse) {
        // Each exercise kind writes its text to one preference. A later exercise of the same kind
        // overwrites an earlier one.
        if (contentResponse.exercises != null && !contentResponse.exercises.isEmpty()) {
            for (ContentResponse.Exercise exercise : contentResponse.exercises) {
                if (exercise.isSingleChoice()) {
                    AppPrefs.setPageRecName(exercise.text);
                } else if (exercise.isMultipleChoice()) {
                    AppPrefs.setPageDisName(exercise.text);
                } else if (exercise.isEssay()) {
                    AppPrefs.setPageBsName(exercise.text);
                } else if (exercise.isTrueFalse()) {
                    AppPrefs.setPagePerName(exercise.text);
                }
            }
        }
    }

    private static void parseLibraryGroup(String response, int libId, String libIdentifier, c_2 emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            JSONObject result = ResponseParser.toJsonObject(response);
            int resultCode = checkStatusOf(result, dbConnection);
            // On success the group is saved before the event is posted. A failing status posts an
            // event carrying the code. An exception is only logged and posts no event. The
            // database is closed in every case.
            if (resultCode == 1) {
                JSONObject groupJson = result.optJSONObject("group");
                JSONObject groupItemsJson = result.optJSONObject("group_items");
                int pageTotal = result.optInt("pageTotal");
                LibraryItemSection section = buildLibraryGroup(groupJson, groupItemsJson, libId, libIdentifier);
                LibraryGroupEvent event = new LibraryGroupEvent(true, resultCode);
                event.section = section;
                event.pageTotal = pageTotal;
                ArrayList<LibraryItemSection> sections = new ArrayList<>();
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

    private static void cacheCoversForRead(List items) {
        // 跳过第一个
        for (int i = 1; i < items.size(); i++) {
            ContentResponse.MediaFile item = (ContentResponse.MediaFile) items.get(i);
            precacheCovers(item);
        }

    }

    private static List<BabyProfile> parseBabyProfiles(JSONArray array) throws JSONException {
        List<BabyProfile> babies = new ArrayList<>();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // A non-object element throws JSONException and discards every profile parsed so
                // far.
                babies.add(parseBabyProfile(array.getJSONObject(i)));
            }
        }
        return babies;
    }

    private static int parseThemeColor(ContentResponse contentResponse) {
        int parseColor;
        try {
            parseColor = Color.parseColor(contentResponse.color);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, including a null color string, yields -1. -1 is also the int
            // value of opaque white, so an unparsable color looks the same as white to the caller.
            parseColor = -1;
        }
        return parseColor;
    }

    public static News getNewsItem(DbConnection dbConnection, String content, int pageRecord) {
        JSONObject result = ResponseParser.toJsonObject(content);

        if (checkStatusOf(result, dbConnection) != 1) {
            return null;
        }

        int serviceType = result.optInt("service_type");
        int serviceID = result.optInt("service_id");

        JSONObject newsItem = result.optJSONObject("info");
        // signed defaults to -1 when absent, which keeps a missing flag distinct from an explicit
        // 0.
        int sign = newsItem.optInt("signed", -1);
        long smpSignTime = newsItem.optLong("signed_time");

        // A missing or zero signed_time falls back to the current time in seconds, not
        // milliseconds. For example, 1,500,000 ms becomes 1,500. The begin and end times below are
        // converted the other way.
        long signTime = smpSignTime == 0 ? System.currentTimeMillis() / 1000 : smpSignTime;

        boolean subscribed = BookDataRepository.getInstance().checkSubscribed(dbConnection, serviceID, serviceType);

        String atlTitle = newsItem.optString("cmn_title");
        String atlIntro = newsItem.optString("cmn_describe");
        String newsSource = newsItem.optString("cmn_source");
        int coverStyle = newsItem.optInt("cmn_cover_style");
        String newsCover = newsItem.optString("cmn_news_cover");
        String dailyCover = newsItem.optString("cmn_daily_cover");
        int titleVisibility = newsItem.optInt("cmn_title_show_in_client");
        // create_time defaults to -1 when absent, not 0.
        long createdAt = newsItem.optLong("create_time", -1);

        long beginTime;
        long endTime;
        String atlUrl;

        int newsType = 1;

        if (serviceType == 6) {
            // Server dates arrive in seconds and are stored in milliseconds, so createdate 1,200
            // becomes 1,200,000. Type 6 has no end time, so endTime stays 0.
            beginTime = newsItem.optLong("createdate") * 1000;
            endTime = 0;

            newsType = newsItem.optInt("news_type", 1);

            String key;

            // The link is read from "news_url" only for news types that isValidNewsType accepts.
            // Every other type reads "url".
            if (News.isValidNewsType(newsType)) {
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

        JSONObject newsFolder = newsItem.optJSONObject("cmn_fun");

        int attachmentType = 0;
        int likeSwitch = 0;
        int commentSwitch = 0;
        int shareSwitch = 0;
        int likeCount = 0;
        int commentCount = 0;
        int shareCount = 0;
        int readSwitch = 0;
        int readSource = 0;

        if (newsFolder != null) {
            likeSwitch = newsFolder.optInt("likes");
            commentSwitch = newsFolder.optInt("comment");
            shareSwitch = newsFolder.optInt("share");
            likeCount = newsFolder.optInt("likes_cnt");
            commentCount = newsFolder.optInt("comment_cnt");
            shareCount = newsFolder.optInt("share_cnt");

            readSwitch = newsFolder.optInt("read");
            attachmentType = newsFolder.optInt("time");
            readSource = newsFolder.optInt("source");
        }

        int realReadNum = newsItem.optInt("read_cnt");

        // Indexes 0 to 2 are read, so the returned array must hold at least three entries.
        String[] bgUrlAndColor = getBGUrlAndColor(newsItem);

        News news = new News(
                -10086, -10086, atlTitle,
                atlIntro, -10086, serviceType, serviceID, newsType, -10086, -10086,
                atlUrl, newsCover, subscribed, newsSource, likeCount, beginTime,
                "", endTime, "", titleVisibility, likeSwitch, commentSwitch,
                shareSwitch, coverStyle, commentCount, shareCount, dailyCover,
                createdAt, -1, bgUrlAndColor[0], bgUrlAndColor[1], bgUrlAndColor[2],
                readSwitch, attachmentType, readSource, realReadNum);

        saveNews(dbConnection, pageRecord, sign, signTime, news);

        return news;
    }

    public static String getPrivateFolderUrl(DbConnection dbConnection, String content) {
        JSONObject result = ResponseParser.toJsonObject(content);

        // Any result code other than 1 returns null, so callers must handle null.
        if (getRecResultCode(result) == 1) {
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
            list = getListFromJsonArray(dbConnection, dbConnection2, bookJsonArr);
        }

        // An empty list is returned when the status check fails, and sendItemList is skipped. A
        // non-null list, even an empty one, triggers sendItemList.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            AppUtil.sendItemList();
        }
        return list;
    }

    private static List<ContentResponse.Assignment> parseAssignments(JSONArray array) {
        List<ContentResponse.Assignment> assignments = new ArrayList<>();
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
                    // An assignment is dropped entirely unless all three nested objects are
                    // present. Entries that are not objects are skipped without error.
                    if (limitTimeJson != null && finishedBpJson != null && limitBpJson != null) {
                        ContentResponse.Assignment.TimeLimit timeLimit = new ContentResponse.Assignment.TimeLimit(limitTimeJson.optInt("status"),
                                limitTimeJson.optLong("start"), limitTimeJson.optLong("end"));
                        ContentResponse.Assignment.Reward reward = new ContentResponse.Assignment.Reward(finishedBpJson.optInt("bp"),
                                finishedBpJson.optInt("freq"));
                        ContentResponse.Assignment.RewardLimit rewardLimit = new ContentResponse.Assignment.RewardLimit(limitBpJson.optInt("status"),
                                limitBpJson.optInt("upper_limit"));
                        assignments.add(new ContentResponse.Assignment(assignmentId, assignmentName, assignmentAction, assignmentType,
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
    public static CourseInfo parseGroupInfo(String decryptByFactory) {
        CourseInfo courseInfo = null;
        // Null or empty input returns null, not an empty CourseInfo. Any non-empty input gives an
        // object, even when the result code is not 1. The group fields keep their defaults when
        // "info" is absent.
        if (!TextUtils.isEmpty(decryptByFactory)) {
            JSONObject courseJson = toJsonObject(decryptByFactory);
            //返回结果
            int resultCode = getRecResultCode(courseJson);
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

    public static ArrayList<BookInfo> parseBookShelf(DbConnection dbConnection, DbConnection2 dbConnection2, String response) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);

        ArrayList<BookInfo> list = null;

        if (checkStatusOf(result, dbConnection) == 1) {
            JSONArray bookJsonArr = result.optJSONArray("book");
            list = getListFromJsonArray(dbConnection, dbConnection2, bookJsonArr);
        }

        // Same rule as getBookList: a failed status gives an empty list with no notification, and
        // any non-null list sends the item list.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            AppUtil.sendItemList();
        }

        return list;
    }

    private static ArrayList<Message> parseMessages(DbConnection dbConnection, DbConnection2 dbConnection2, String response, boolean isBaby, int babyId, int babyCompanyId) throws JSONException {
        JSONObject result = ResponseParser.toJsonObject(response);

        int resultCode = analyzeStatus(dbConnection, result, isBaby);
        ArrayList<Message> list = new ArrayList<>();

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
                BookInfo2 mBookInfo = parseBookOrSeries(dbConnection, dbConnection2, messageObj, messageType, bookMap, enrollMap);

                // This flag carries over between iterations, so each message sees the value left
                // by the earlier ones. The value after the last message is what the batch step
                // receives.
                bookshelfHasBook = isFlaggedOrPresent(bookshelfHasBook, mBookInfo);

                PeriodGoods orderItemById = PayFlow.findOrderItemById(mBookInfo, periodId);

                boolean hasRecTypeId = !TextUtils.isEmpty(messageTypeId);
                //判定消息类型
                if (isBuyStatusValid(messageType, mBookInfo)) {
                    list.add(new Message(messageId, messageContent, messageTitle, messageTime, messageType, messageLink, messageTypeId, mBookInfo, 1, babyId, babyCompanyId, orderItemById));
                }

                checkBookshelfAndRegister(dbConnection, list, bookMap, enrollMap, recordMap, addressBMap, bookshelfStatus, hasRecTypeId, idArray, typeMap);
            }

            // This runs once, after the loop, with the maps and idArray collected across all
            // messages.
            analyzeBatchSyncResult(list, bookshelfHasBook, idArray, typeMap, bookMap, enrollMap, recordMap, addressBMap);

        }
        return list;
    }

    /**
     * 更新渠道列表
     */
    private static void updateChannelList(DbConnection dbConnection) {
        // The channels are read before deleteChannels runs, so the cache clear still sees the rows
        // about to be removed. Swapping these two steps would leave the cache uncleared.
        clearChannelCache(ChannelDao.getInstance().getChannels(dbConnection));
        // 删除当前旧数据
        ChannelDao.getInstance().deleteChannels(dbConnection);
        // 删除二级网址列表
        WebUrlSeriesDao.getInstance().clearSecondaryWebUrlSeries(dbConnection);
        // The current channel is cleared only after the old rows and secondary web URL series are
        // deleted.
        VVPApplication.instance.currentChannel = null;
    }

    public static int parseRegisterResult(DbConnection dbConnection, String response, Map<String, String> mapKeyValue) throws IOException {
        String content = decryptByFactory(mapKeyValue, response);
        JSONObject jsonObject = toJsonObject(content);

        int resultCode = checkStatusOf(jsonObject, dbConnection);
        // Callers receive either 1 or the server error code, never the raw failing status.
        if (resultCode != 1) {
            resultCode = getErrorCode(jsonObject);
        }
        return resultCode;
    }

    public static int parseChannelResetResult(DbConnection dbConnection, String response, Map<String, String> mapKeyValue) throws IOException {
        JSONObject result = toJsonObject(decryptByFactory(mapKeyValue, response));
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
        return getRecResultCode(toJsonObject(decryptByFactory(mapKeyValue, response)));
    }

    public static int sendPayResult(String response, Map<String, String> mapKeyValue) throws IOException {
        String decrypted = decryptByFactory(mapKeyValue, response);
        JSONObject result = ResponseParser.toJsonObject(decrypted);
        int resultCode = getRecResultCode(result);

        // Only success posts a RechargeResult here. A failure just returns the code.
        if (resultCode == 1) {
            saveChargeUserInfo(result);
            EventBus.getDefault().post(new RechargeResult(true, null));
        }
        return resultCode;
    }

    public static void parseRechargeResponse(String response) {
        List<RechargeInfo> rechargeInfoList = new ArrayList<>();
        try {
            JSONObject result = ResponseParser.toJsonObject(response);
            int resultCode = getRecResultCode(result);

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
                // Success posts the list even when "coin" is missing, in which case it is empty.
                // Any exception, including a null row, posts a failure event instead.
                saveChargeUserInfo(result);
                EventBus.getDefault().post(new RechargeResult(true, rechargeInfoList));
            } else {
                EventBus.getDefault().post(new RechargeResult(false, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new RechargeResult(false, null));
        }
    }


    private static void applySeriesIdAtomicBook(JSONObject result) {
        // When either object is absent, -1 and an empty identifier are saved for it, so both pairs
        // are overwritten on every call.
        int ATLAS_WALL = -1, TOPIC_WALL = -1;
        String ATLAS_WALL_IDENTIFIER = "", TOPIC_WALL_IDENTIFIER = "";
        JSONObject ability = result.optJSONObject("ability_series");
        JSONObject topic = result.optJSONObject("growth_series");
        if (ability != null) {
            ATLAS_WALL = ability.optInt("series_id");
            ATLAS_WALL_IDENTIFIER = ability.optString("series_identifier");
        }

        if (topic != null) {
            TOPIC_WALL = topic.optInt("series_id");
            TOPIC_WALL_IDENTIFIER = topic.optString("series_identifier");
        }

        FunctionPrefs.savePairs(ATLAS_WALL, ATLAS_WALL_IDENTIFIER, TOPIC_WALL, TOPIC_WALL_IDENTIFIER);
    }
}
