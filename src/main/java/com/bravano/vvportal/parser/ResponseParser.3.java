package com.bravano.vvportal.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.bean.CategoryItem;
import com.bravano.vvportal.bean.Channel;
import com.bravano.vvportal.bean.ChannelCategory;
import com.bravano.vvportal.bean.ChannelPage;
import com.bravano.vvportal.bean.ChannelStyle;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.microlib.data.MicroLibDao;
import com.bravano.vvportal.microlib.model.ExtendFieldContent;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.multimedia.data.MediaCatalogUtil;
import com.bravano.vvportal.multimedia.model.MediaCatalog;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.util.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses server JSON into beans and stores many of them through the DAOs and repositories as a
 * side effect. Most fields are read with opt* calls, so missing keys become 0, "" or the given
 * default rather than errors.
 */
public final class ResponseParser {

    /**
     * Builds one MediaItem from a lesson object and appends it to playlist. It returns null
     * without touching playlist when the lesson type is unsupported. cal is reused across calls
     * and overwritten here when flagRemote is false.
     */
    private static MediaItem parseLesson(int bookId, int bookUnityType, List<MediaItem> playlist,
            List<VideoItem> childList, JSONObject course, int lessonId, Calendar cal, int bid, int sbid, boolean flagRemote
            , boolean vodEnable, String templateUrl, int index) throws JSONException {
        String originalName = getLessonName(course);
        String name = HexUtils.decode(originalName);
        String remark = vodEnable ? course.optString("name") : "";
        int subBookId = course.optInt("sub_book_id", -1);
        String bookIdentifier = course.optString("book_identifier");
        int suffix = course.optInt("has_subtitle", -1);
        long courseSize = course.optLong("lesson_size", -1);
        // The value is in seconds and stored in milliseconds: 90 becomes 90000. A missing key
        // gives -1 * 1000 = -1000.
        int playTime = course.optInt("lesson_play_time", -1) * 1000;
        int lessonHeight = course.optInt("lesson_height", -1);
        int lessonWidth = course.optInt("lesson_width", -1);
        int lessonType = course.optInt("lesson_type", -1);
        long createTime = course.optLong("create_time", -1);

        //不在解析列表的类型
        if (MediaItem.isUnsupportedType(lessonType)) {
            return null;
        }

        // When the caller passes -1, the lesson's order_num supplies both ordering ids, so bid and
        // sbid end up equal.
        if (bid == -1) {
            bid = course.optInt("order_num");
            sbid = bid;
        }

        //websit
        int webId;
        int webServiceId;
        int web_servise_type;
        String webTitle;
        String webAccessURL ;
        JSONObject webJSON = course.optJSONObject("web");
        // The two layouts default differently. In the flat layout the service id and type default
        // to -1 and the title falls back to the lesson name. In the nested layout they default to
        // 0 and the title may stay empty.
        if (webJSON == null) {
            //没有web对象时，web字段直接放在course对象中
            webId = course.optInt("web_id", -1);
            webServiceId = course.optInt("web_service_id", -1);
            web_servise_type = course.optInt("web_service_type", -1);
            webAccessURL = course.optString("web_access_url");
            webTitle = pickWebTitle(course, name);
        } else {
            webId = webJSON.optInt("id", -1);
            webServiceId = webJSON.optInt("web_service_id");
            web_servise_type = webJSON.optInt("web_service_type");
            webTitle = webJSON.optString("cmn_title");
            webAccessURL = webJSON.optString("web_access_url");
        }

        //修改websitAccessURL
        if (flagRemote && !TextUtils.isEmpty(templateUrl)) {
            String subBookIdStr = new String(Base64.encode(String.valueOf(subBookId).getBytes(), Base64.DEFAULT));
            // The text encoded is "bookId_lessonId", so book 5 and lesson 7 give "5_7" before
            // Base64.
            String courseStr = new String(Base64.encode(String.valueOf(bookId + "_" + lessonId).getBytes(), Base64.DEFAULT));
            webAccessURL = templateUrl.replace("{app_id}", String.valueOf(1490604340));
            webAccessURL = webAccessURL.replace("{b64-sub_book_id}", subBookIdStr);
            webAccessURL = webAccessURL.replace("{web_service_id}", String.valueOf(webServiceId));
            webAccessURL = webAccessURL.replace("{b64-course_id_lesson_id}", courseStr);
            // The placeholder lists values per platform, and this code always substitutes 2.
            webAccessURL = webAccessURL.replace("{ios:1 a:2}", "2");
        }

        //音频／视频资源地址
        String fileUrl = "";
        String subtitleUrl = "";
        String videoId = "";
        String videoImageUrl = "";
        int resourceState = 0;

        // lesson_file_url may arrive as an object or as a JSON string. If the string does not
        // parse, the URLs below stay empty and resourceState stays 0.
        JSONObject lessonFileUrl = course.optJSONObject("lesson_file_url");
        if (lessonFileUrl == null) {
            String lessonFileUrlStr = course.optString("lesson_file_url");
            try {
                lessonFileUrl = new JSONObject(lessonFileUrlStr);
            } catch (Exception ignored) {
            }
        }
        if (lessonFileUrl != null) {
            if (MediaItem.isCloudVideo(bookUnityType)) {  //云视频课程

                videoId = lessonFileUrl.optString("vid");
                videoImageUrl = lessonFileUrl.optString("vidio_image_url");
                subtitleUrl = suffix == 1 ? lessonFileUrl.optString("audio_subtitle_url") : "";

                JSONArray videoInfoArray = lessonFileUrl.optJSONArray("info");

                // parseVideoItems fills the caller's list in place. After sorting, the recommended
                // variant's size replaces lesson_size. When childList is null, lesson_size is
                // kept.
                if (childList != null) {

                    List<VideoItem> videoItemList = childList;
                    parseVideoItems(videoItemList, videoInfoArray, bookUnityType, bookId, videoId, playTime);

                    VideoItem.sort(videoItemList);
                    VideoItem recommendedVideoItem = VideoItem.pickRecommended(videoItemList);
                    //推荐的视频信息
                    courseSize = recommendedVideoItem.size;
                }
            } else {

                //非云视频的音频资源
                if (lessonType == 2) {
                    // Key names here, including "vidio" and "vidia", are matched exactly as the
                    // server sends them.
                    fileUrl = lessonFileUrl.optString("audio_file_url");
                    subtitleUrl = suffix == 1 ? lessonFileUrl.optString("audio_subtitle_url") : "";
                    // Only the non-cloud audio branch sets resourceState to 4. The video and cloud
                    // paths leave it at 0.
                    resourceState = 4;
                    //非云视频资源
                } else if (lessonType == 3) {
                    fileUrl = lessonFileUrl.optString("vidio_file_url");
                    videoImageUrl = lessonFileUrl.optString("vidio_image_url");
                    subtitleUrl = suffix == 1 ? lessonFileUrl.optString("vidia_subtitle_url") : "";
                }
            }
        }

        int lessonYear = 0;
        int lessonMonth = 0;

        // Year and month are filled only for local data; remote lessons keep 0 for both.
        // create_time is in seconds, hence the * 1000. Calendar.MONTH is zero-based, so January is
        // 0.
        if (!flagRemote) {
            Date lessonDate = new Date(createTime * 1000);
            cal.setTime(lessonDate);
            lessonYear = cal.get(Calendar.YEAR);
            lessonMonth = cal.get(Calendar.MONTH);
        }

        String videoTimeStamp = null;

        MediaItem item = new MediaItem(lessonId, bookId, lessonType, bid, name, fileUrl, subtitleUrl, suffix, playTime, courseSize, 0, resourceState, 0, 0, lessonWidth, lessonHeight, bookUnityType, videoId, videoTimeStamp, null, videoImageUrl, createTime, webId, webServiceId, web_servise_type, webTitle, webAccessURL, lessonYear, lessonMonth, subBookId, bookIdentifier, sbid, remark, index);

        //音频／视频资源插入到list中
        playlist.add(item);
        return item;
    }

    /**
     * Returns null unless the decoded result code is 1 and a "Credentials" object is present.
     * Absent fields inside it become empty strings.
     */
    public static PlaybackCredentials parseCredentials(DbConnection connection, String json, Map<String, String> headers, String sourceId) throws IOException {
        // The body is decoded with the response headers before any JSON parsing, and
        // decodeResponse throws IOException when the body is an HTML page.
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

    public static String requestAndDecode(String request, Map<String, String> headers) throws IOException {
        request = decodeResponse(headers, request);
        return request;
    }

    /**
     * Joins the book codes with commas and drops the trailing comma. Codes A and B give "A,B", and
     * an empty list gives "".
     */
    private static String joinCodes(ArrayList<BookInfo> l) {
        StringBuilder sb = new StringBuilder();
        for (BookInfo s : l) {
            sb.append(s.code);
            sb.append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    // 传输数据解密
    static String decodeResponse(Map<String, String> resHeaders, String json) throws IOException {

        // An HTML fragment means the server returned an error page instead of an encoded payload,
        // so decoding stops here.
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
        String ret = "";

        // Type 3 returns the service type and accessory URL joined by the literal separator shown.
        // It returns "" when there is no "service" object. Other types use code_str.
        if (lessonType == 3) {
            JSONObject user = meta.optJSONObject("service");
            if (user != null) {
                String cmnSerType = user.optString("service_type");
                String cmnSerUrl = user.optString("accessory_url");
                ret = cmnSerType + "&qiuheti&" + cmnSerUrl;
            }
        } else {
            ret = meta.optString("code_str");
        }
        return ret;
    }

    // 获取课程名称
    private static String pickWebTitle(JSONObject item, String courseName) {

        // Both a missing and an empty web_title fall back to the lesson name.
        String ret = item.optString("web_title");
        if (TextUtils.isEmpty(ret)) {
            ret = courseName;
        }
        return ret;
    }

    // 解压数据
    private static String inflate(byte[] b) throws IOException {
        byte[] tempBuf = new byte[b.length + 1];
        System.arraycopy(b, 0, tempBuf, 0, b.length);
        tempBuf[b.length] = 0x00;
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
     * storage untouched.
     */
    public static ArrayList<ChannelPage> loadChannels(DbConnection c, DbConnection2 c2, String msg, boolean flagMap, int channelId, int unityId) throws JSONException {
        ArrayList<ChannelPage> msgList = parseMessages(c, c2, msg, flagMap, channelId, unityId);
        BookDataRepository.getInstance().savePages(c, msgList, unityId);

        return msgList;
    }


    private static ArrayList<BookInfo> parseBookList(DbConnection dbConn,
                                                     DbConnection2 dbConn2, JSONArray seriesArray) throws JSONException {
        return parseBookList(dbConn, dbConn2, seriesArray, true);
    }

    private static ArrayList<Channel> parseChannels(DbConnection dbConn,
                                                    DbConnection2 dbConn2, JSONArray array, int companyIndex, int type, int channelIndex, String logo) throws JSONException {
        return parseChannels(dbConn, dbConn2, array, companyIndex, type, false, channelIndex, logo, "");
    }

    /**
     * Returns null for a null array. An empty array still yields an empty list and still goes
     * through the save call below. flagMicro chooses both the code source and the store.
     */
    private static ArrayList<Channel> parseChannels(DbConnection dbConn,
                                                    DbConnection2 dbConn2, JSONArray array, int companyIndex, int type, boolean flagMicro, int channelIndex, String logo, String customBackgroundUrl) throws JSONException {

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
                        // A channel without channel_show_num counts as showing 1.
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
                        List<ChannelCategory> catList = ResponseParser.parseHomeItems(catJsonObject, channelId, type, appIdentifier, companyId, companyIdentifier);

                        JSONArray seriesArray = channelJsonObject.optJSONArray("series");
                        List<SeriesInfo> seriesList = parseSeriesList(dbConn, dbConn2, seriesArray, type);

                        int channelInPage = channelJsonObject.optInt("channel_in_page");
                        int topSplit = channelJsonObject.optInt("top_split");
                        int modelPC = channelJsonObject.optInt("model_pc");
                        int modelPhone = channelJsonObject.optInt("model_phone");
                        String colorPhone = channelJsonObject.optString("color_phone");
                        int originalPhoneColor = 0;
                        // Only values starting with "#" are parsed; anything else gives colour 0.
                        // A malformed "#" value makes Color.parseColor throw
                        // IllegalArgumentException, which ends the whole parse.
                        if (colorPhone.startsWith("#")) {
                            originalPhoneColor = Color.parseColor(colorPhone);
                        }
                        String logoPhone = channelJsonObject.optString("logo_phone");

                        int backgroundColorType;
                        String backgroundColor;
                        int navIconColorPhone;
                        String navTextColorPhone;

                        JSONObject backgroundColorPhoneObj = channelJsonObject.optJSONObject("background_color_phone");
                        // The navigation colours are read only alongside background_color_phone.
                        // Without it, -1 and null mark every style field as unset.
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

                        ChannelStyle style = new ChannelStyle(customBackgroundUrl, colorPhone, logoPhone, navIconColorPhone, backgroundColorType, backgroundColor, navTextColorPhone, channelId, type, channelIndex);

                        JSONArray groupArray = channelJsonObject.optJSONArray("group");
                        List<LibraryGroup> libGroupList = ResponseParser.parseItems(groupArray, channelIndex, logo);
                        JSONArray comps = channelJsonObject.optJSONArray("comp");
                        List<LibraryComponent> components = parseComponents(comps);

                        Channel channel = new Channel(channelId, companyId, companyIdentifier, appIdentifier, channelTypeId, channelName, channelShowType, channelShowInClient, channelOrder, serialAll, channelIdentifier, channelShowNum, phoneTopSplit, sPadTopSplit, hPadTopSplit, phoneInsideSplit, sPadInsideSplit, hPadInsideSplit, secondChannelName, viewCount, viewCountStatus, showStyle, seriesList, catList, channelInPage, topSplit, modelPC, modelPhone, originalPhoneColor, logoPhone, libGroupList, components, type, companyIndex, null, style, picturePosition);

                        channels.add(channel);
                    }
                }
            }

            // Codes are collected after all channels are built: library group codes for micro
            // channels, series codes otherwise. They are then saved together with the channel.
            for (Channel channel : channels) {
                List<String> codeList = new ArrayList<>();

                if (flagMicro) {
                    for (LibraryGroup group : channel.libraryGroups) {
                        codeList.add(group.code);
                    }
                } else {
                    for (SeriesInfo seriesInfo : channel.seriesList) {
                        codeList.add(seriesInfo.code);
                    }
                }
                channel.codeList = codeList;
            }

            if (flagMicro) {
                MicroLibDao.getInstance().saveChannels(channelIndex, logo, channels, companyIndex, type);
            } else {
                BookDataRepository.getInstance().saveChannels(dbConn, dbConn2, channels, companyIndex, type);
            }
        }
        return channels;
    }

    /**
     * getJSONObject throws on an element that is not an object, so one bad entry fails the whole
     * list. Storage happens only for a non-empty array when updateFlag is true.
     */
    private static ArrayList<BookInfo> parseBookList(DbConnection dbConn,
                                                     DbConnection2 dbConn2, JSONArray array, boolean updateFlag) throws JSONException {

        ArrayList<BookInfo> bookList = new ArrayList<>();

        if (array != null) {
            int arrayLength = array.length();
            if (arrayLength != 0) {

                for (int i = 0; i < arrayLength; i++) {
                    JSONObject series = array.getJSONObject(i);
                    if (series != null) {
                        BookInfo book = parseBook(dbConn, series);
                        if (book != null) {
                            bookList.add(book);
                        }
                    }
                }

                if (updateFlag) {
                    // Books are saved before the transaction, so they stay stored even if a
                    // purchase save fails.
                    BookDataRepository.getInstance().saveBooks(dbConn, dbConn2, bookList);

                    try {
                        dbConn.beginTransaction();

                        for (BookInfo book : bookList) {
                            PurchaseDao.getInstance().savePurchase(dbConn, book.purchaseRecord, book);
                        }
                        // The success mark is reached only when every purchase saved.
                        // endTransaction in finally closes the transaction either way.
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
     * Type 6 channel rows are deleted only when the status check returns 1.
     */
    public static ArrayList<String> parseKeywords(DbConnection dbConn, String json) throws JSONException {
        JSONObject root = toJsonObject(json);
        int result = checkStatusOf(root, dbConn);
        ArrayList<String> ret = new ArrayList<>();

        boolean flagSuccess = result == 1;
        if (flagSuccess) {
            ChannelDao.getInstance().deleteByType(dbConn, 6);

            JSONArray response = root.optJSONArray("keyword");

            if (response != null) {
                int len = response.length();
                for (int i = 0; i < len; i++) {
                    JSONObject q = response.getJSONObject(i);
                    String keyword = q.optString("keyword_text");
                    ret.add(keyword);
                }
            }
        }
        // This runs whatever the result was; on failure it receives an empty list.
        com.bravano.vvportal.data.DbTaskRunner.deleteKeywordsAsync(ret);
        return ret;
    }

    private static ArrayList<News> parseNewsList(DbConnection dbConn, JSONArray array) throws JSONException {
        ArrayList<News> newsList = new ArrayList<>();

        if (array != null) {
            int arrayLength = array.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    // A non-object element throws JSONException here rather than being skipped.
                    JSONObject item = array.getJSONObject(i);
                    if (item != null) {
                        newsList.add(parseWebItem(dbConn, item));
                    }
                }
            }
        }
        return newsList;
    }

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

    private static List<MediaItem> parseLessonList(int bookId, int unityType, JSONObject json, int index,
                                                   ArrayList<MediaCatalog> catalogs, ArrayList<VideoItem> videoList) throws JSONException {
        // Lessons and catalogs are both sorted after parsing, and catalogs is sorted in place.
        List<MediaItem> lessons = parseLessons(json.optJSONArray("lesson"), bookId, index, catalogs, videoList);
        MediaItem.sortLessons(lessons, unityType, false);
        MediaCatalogUtil.sortCatalogs((List) catalogs);
        return lessons;
    }

    private static List<MediaItem> resolveLessons(int bookId, int unityType, JSONObject json, List<MediaItem> lessons,
                                                  ArrayList<VideoItem> videoList) throws JSONException {
        // Existing lessons are sorted in place and returned as the same list object.
        if (lessons != null && !lessons.isEmpty()) {
            MediaItem.sortLessons(lessons, unityType, false);
        } else {
            // 没有课程时从column中解析
            lessons = parseColumns(json.optJSONArray("column"), videoList, bookId, unityType);
        }
        return lessons;
    }

    /**
     * Returns null, not an empty list, when the array is missing or empty, so callers must check
     * for null.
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
                                                        int unityType, ArrayList<MediaCatalog> catalogs,
                                                        ArrayList<VideoItem> videoList) throws JSONException {
        List<List<MediaItem>> result = new ArrayList<>();
        JSONArray relationArray = json.optJSONArray("relation");
        JSONObject details = json.optJSONObject("details");
        ArrayList<MediaItem> relationLessons = new ArrayList<>();
        parseRelationLessons(bookId, unityType, catalogs, videoList, relationArray, details, relationLessons, templateUrl);
        ArrayList<MediaItem> otherLessons = new ArrayList<>();
        parseExtraLessons(bookId, array, otherLessons, templateUrl);
        result.add(relationLessons);
        result.add(otherLessons);
        return result;
    }
}
