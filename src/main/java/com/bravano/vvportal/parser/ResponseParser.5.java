package com.bravano.vvportal.parser;

import a.a.b_2;
import a.a.c_2;
import a.a.g.a_2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.course.CourseLoadedEvent;
import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.content.BookDbWriter;
import com.bravano.vvportal.data.dao.content.CourseWriter;
import com.bravano.vvportal.data.dao.content.MediaWriter;
import com.bravano.vvportal.data.dao.content.PathResolver;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.model.ActivationCallback;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.entity.PageStyle;
import com.bravano.vvportal.entity.PurchaseRecord;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.event.ChannelLoadEvent;
import com.bravano.vvportal.microlib.event.ItemContentEvent;
import com.bravano.vvportal.microlib.event.LoadEvent;
import com.bravano.vvportal.microlib.event.PageListEvent;
import com.bravano.vvportal.microlib.model.ItemContent;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryPage;
import com.bravano.vvportal.microlib.storage.dao.LibChannelDao;
import com.bravano.vvportal.microlib.storage.dao.LibItemDao;
import com.bravano.vvportal.microlib.storage.dao.LibPageDao;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.response.BaseResponse;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.KeywordUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.c;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * Looks only at the last record of the list. The position stored in idsMap is always
     * value.size() - 1. An empty list does nothing.
     */
    static private void processLastPurchaseRecord(DbConnection dbConnection, ArrayList<PurchaseRecord> value, HashMap<String, String> normalItemIds, HashMap<String, String> normalSeriesIds, HashMap<String, String> categoryItemIds, HashMap<String, String> categorySeriesIds, int mode, boolean isFirstLoadPage, StringBuilder ids, HashMap<String, Integer> idsMap) {

        if (!value.isEmpty()) {
            // only the last record of the list is checked
            int position = value.size() - 1;
            PurchaseRecord purchaseRecord = value.get(position);
            if ((purchaseRecord.type == 1 || purchaseRecord.type == 2) && purchaseRecord.item != null) {
                // Only on the first page, and only for an order with status 1. Every id is
                // followed by a comma, so ids ends with a trailing ','.
                if (isFirstLoadPage && purchaseRecord.order != null && purchaseRecord.order.status == 1) {
                    ids.append(purchaseRecord.orderId).append(",");
                    idsMap.put(purchaseRecord.orderId, position);
                }

                if (isFirstLoadPage || mode == 1) {
                    // Only types 1 and 2 reach this line, so type 1 gives 1 and type 2 gives 2.
                    int bookType = (purchaseRecord.type == 1) ? 1 : 2;
                    long result = DbTaskRunner.syncItem(dbConnection, VVPApplication.instance.user.memberId, purchaseRecord.item.id, bookType, purchaseRecord.item.companyId, purchaseRecord.item.companyIdentifier, purchaseRecord.item.identifier, null, false);

                    // Only the -66666 result from syncItem queues the item. Maps are keyed by the
                    // item id as a string, so a repeated id keeps the last identifier.
                    if (result == -66666) {
                        if (BookTypeUtil.isCategoryType(bookType)) {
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
     * A null array adds nothing. Null results are dropped, and records already in the list are
     * skipped by equals(), so a repeated record is added once.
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

    private static void updateBuyRecords(DbConnection dbConnection, JSONArray boughtArray, int mode) throws JSONException {
        ArrayList<BuyRecord> records = new ArrayList<>();
        parseBuyRecords(dbConnection, records, boughtArray, mode, false);

        HashMap<String, String> normalItemIds1 = new HashMap<>();
        HashMap<String, String> normalSeriesIds1 = new HashMap<>();
        HashMap<String, String> normalItemIds2 = new HashMap<>();
        HashMap<String, String> normalSeriesIds2 = new HashMap<>();
        BookDataRepository.getInstance().collectItemIds(dbConnection, normalItemIds1, normalItemIds2, normalSeriesIds1, normalSeriesIds2, records);
        // The book and series loads run only when both maps of the pair are non-empty.
        if (!normalItemIds1.isEmpty() && !normalItemIds2.isEmpty())
            BookDetailLoader.loadBookMapAsync(normalItemIds1, normalItemIds2);
        if (!normalSeriesIds1.isEmpty() && !normalSeriesIds2.isEmpty())
            BookDetailLoader.loadSeriesMapAsync(normalSeriesIds1, normalSeriesIds2);

        // Records are saved before deleteAlipayByMember and before the broadcast, so listeners see
        // the stored records.
        PurchaseDao.getInstance().saveBuyRecords(dbConnection, records);

        PurchaseDao.getInstance().deleteAlipayByMember(dbConnection, mode);

        BroadcastHelper.sendGotPurchase();
    }

    /**
     * Media states and videos are deleted for bid before inserting. A rerun therefore replaces
     * rows, and an empty list leaves none for that book.
     */
    private static void insertMediaDataFromContentDB(DbConnection2 dbConnection2, int bid, ArrayList<MediaControlState> stateArrayList, ArrayList<VideoItem> viArrayList, List<MediaItem> locationMediaList, List<CourseTemplate> cArrayList, List<MediaItem> gMediaList) {
        BookDbWriter.getInstance().deleteMediaStates(dbConnection2, bid);

        if (!stateArrayList.isEmpty())
            BookDbWriter.getInstance().insertMediaStates(dbConnection2, stateArrayList);
        PathResolver.saveLocationMedia(dbConnection2, bid, locationMediaList, gMediaList);
        MediaWriter.getInstance().deleteVideos(dbConnection2, bid);
        if (!viArrayList.isEmpty())
            MediaWriter.getInstance().insertVideos(dbConnection2, viArrayList);
        CourseWriter.saveCourseTemplates(dbConnection2, bid, cArrayList);
    }

    private static void updateMediaCoverFromImageLoader(ContentResponse.MediaFile mediaFile) {
        // get() blocks until each download ends. A failed or interrupted main cover is only
        // printed, and the extra cover is then not fetched.
        String downloadURL = ImageLoader2.getImageUrl(ImageLoader2.getCoverPath(mediaFile));
        try {
            ImageLoader.with(VVPApplication.instance).load(downloadURL).submit().get();

            if (mediaFile.hasExtraCover()) {
                downloadURL = ImageLoader2.getImageUrl(mediaFile.extraCover);
                ImageLoader.with(VVPApplication.instance).load(downloadURL).submit().get();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void setContentResponsePublisherIfNull(ContentResponse r) {
        // An empty publisher is replaced as well as a null one.
        if (TextUtils.isEmpty(r.publisher)) r.publisher = VVPApplication.instance.getString(R.string.sts_19008);
    }

    private static void refreshServerTime(BaseResponse r) {
        // A zero timestamp leaves both the stored and the in-memory server time unchanged.
        if (r.timestamp != 0) {
            AppPrefs.setServerTime(r.timestamp);
            VVPApplication.instance.serverTime = r.timestamp;
        }
    }

    private static void refreshBookTokenAndForceLoadBook(BaseResponse r, boolean canSelectBook, DbConnection dbConnection) {
        // The device-blocked broadcast is sent only when selectBook was not called.
        if (canSelectBook && r.isTokenExpired()) {
            selectBook(dbConnection);
        } else {
            if (r.isDeviceBlocked()) {
                Intent broadIntent = new Intent("book_invalid");
                BroadcastHelper.sendLocalBroadcast(broadIntent);
            }
        }
    }

    private static void updateBookIsTryout(BookInfo2 book, int articleType) {
        // Only sets tryout. Other article types never reset it to false.
        if (articleType == 2) {
            book.tryout = true;
        }
    }

    private static void safeSetCurrentUser(ChannelInfo channelInfo) {
        long now;
        // A null channel info is replaced by a default, so the application never stores null. The
        // same timestamp fills both time fields.
        if (channelInfo == null) {
            channelInfo = new ChannelInfo(0, 2, 1, now =
                    System.currentTimeMillis(), 0.0, "", "", "", "", "", "",
                    "", 1, 1, now, 0);
        }

        VVPApplication.instance.user = channelInfo;
        VVPApplication.instance.saveChannelInfo();
    }

    /**
     * Keeps the first record whose item id equals ctlgItemId and never overwrites a selectedItem
     * already set by the caller. Every record.item is read, so a record with a null item fails
     * here.
     */
    private static void updateSeletedItem(ActivationCallback v, ArrayList<BuyRecord> purchaseRecordList, int ctlgItemId, int purchasePhase) {
        if (v != null) {
            ArrayList tempList = new ArrayList<>();
            for (BuyRecord record : purchaseRecordList) {
                tempList.add(record.item);
                if (v.selectedItem == null && record.item.id == ctlgItemId)
                    v.selectedItem = record.item;
            }
            // A category type in purchasePhase 2 counts as purchased without calling
            // collectPurchaseInfo. Otherwise the answer comes from the items of all records, not
            // only the selected one.
            if (v.selectedItem != null)
                v.selectedItemPurchased = (BookTypeUtil.isCategoryType(v.type) && purchasePhase == 2) || ((Boolean) PayFlow.collectPurchaseInfo(tempList).first);
        }
    }

    private static void resolveSeriesCoverImagesList(SeriesInfo seriesInfo) {
        // coverUrls wins. coverList is joined only when coverUrls is empty. coverUrlList is left
        // as is when both are empty.
        if (TextUtils.isEmpty(seriesInfo.coverUrls) && !seriesInfo.coverList.isEmpty()) {
            seriesInfo.coverUrls = listToString(seriesInfo.coverList);
        }
        if (!TextUtils.isEmpty(seriesInfo.coverUrls)) {
            seriesInfo.coverUrlList = PurchaseDao.getInstance().splitToList(seriesInfo.coverUrls);
        }
    }

    /**
     * Title and description always get span builders, even with no match. "*" colours both texts
     * in full. Any other value is split on single spaces, and each term is matched
     * case-insensitively.
     */
    private static void setHighLightTitleDesc(LibraryItem item, String searchValues, int color) {
        SpannableStringBuilder tSpanBld = new SpannableStringBuilder(item.title);
        SpannableStringBuilder dSpanBld = new SpannableStringBuilder(item.description);

        if (searchValues.equals("*")) {
            int tLength = item.title.length();
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either end of a span is
            // not coloured.
            tSpanBld.setSpan(new ForegroundColorSpan(color), 0, tLength, 33);

            int dLength = item.description.length();
            dSpanBld.setSpan(new ForegroundColorSpan(color), 0, dLength, 33);
        } else {

            String[] sValArray = searchValues.split(" ");

            for (String sVal : sValArray) {
                // Escaping runs before the wildcard rewrite, so the '.' tokens added below stay
                // regex tokens.
                sVal = KeywordUtil.escape(sVal);
                if (sVal.contains("*")) {
                    // '*' becomes a greedy ".*". For example, "ab*" in "ab cd ab" colours
                    // everything from the first "ab" to the end.
                    sVal = sVal.replace("*", ".*");
                }
                if (sVal.contains("?")) {
                    sVal = sVal.replace("?", ".?");
                }

                // Each term is its own pattern, so spans from different terms may overlap.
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

    private static void fetchChannelData(String json, int page_type, int page_order, int pageId, String pageNameEn, int library_id, c_2 emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dbConnection2 = ContentDbPool.getInstance().openDatabase();

        try {
            JSONObject result = parseResponse(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                // Channels are reset before parsing. A later parse failure is logged with no event
                // posted.
                LibChannelDao.getInstance().resetChannels(page_type, page_order, pageId, pageNameEn, library_id);
                JSONArray baseInfoArray = result.optJSONArray("baseInfo");
                String themeColor = "";
                // themeColor comes from the last non-null baseInfo entry.
                if (baseInfoArray != null) {
                    for (int i = 0; i < baseInfoArray.length(); i++) {
                        JSONObject baseInfoObj = baseInfoArray.optJSONObject(i);
                        if (baseInfoObj != null) {
                            themeColor = baseInfoObj.optString("theme_color");
                        }
                    }
                }

                ArrayList<Channel> channels = parseChannels(dbConnection, dbConnection2, result.optJSONArray("channel"), page_type, 1490604340, true, pageId, pageNameEn, themeColor);
                PageStyle pageStyle = parsePageStyle(result, pageId, themeColor);

                ChannelLoadEvent event = new ChannelLoadEvent(true, code);
                event.channels = channels;
                event.pageStyle = pageStyle;
                c.a().c(event);
            } else {
                c.a().c(new ChannelLoadEvent(false, code));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            // Both pools are closed in finally, on success or failure.
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    @SuppressLint("CheckResult")
    public static void loadChannelsAsync(String json, int libId, String action) {

        b_2.a(emitter -> loadGroupItems(json, libId, action, emitter)).b(a_2.b()).a(() -> onGroupItemsLoaded(), ErrorLogger::log);
    }

    @SuppressLint("CheckResult")
    public static void loadPagesAsync(String json, int libId, String action, int companyId) {

        b_2.a(emitter -> fetchPageList(json, libId, action, emitter)).b(a_2.b()).a(() -> onPageListLoaded(), ErrorLogger::log);
    }

    @SuppressLint("CheckResult")
    public static void loadCourseListAsync(String json, int pageId, String pageNameEn, int library_id, int page_type, int page_order) {

        b_2.a(emitter -> fetchChannelData(json, page_type, page_order, pageId, pageNameEn, library_id, emitter)).b(a_2.b()).a(() -> onChannelsLoaded(), ErrorLogger::log);
    }

    private static void fetchPageList(String json, int libId, String action, c_2 emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = parseResponse(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                List<LibraryPage> pages = new ArrayList<>();
                JSONArray jsonArray = result.optJSONArray("pageInfo");
                // A missing or empty pageInfo still saves an empty list and posts success. A null
                // entry throws, which is logged with no event posted.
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
                // Pages are sorted by LibraryPage's own ordering before saving and posting.
                Collections.sort(pages);

                LibPageDao.getInstance().savePages(libId, action, pages);

                c.a().c(new PageListEvent(true, pages));
            } else {
                c.a().c(new PageListEvent(false));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    @SuppressLint("CheckResult")
    public static void searchAsync(String json, int libId, String searchValues, String typeCode, String action, String pageTitle) {

        // Errors here go to postError with the action. The other loaders only log them.
        b_2.a(emitter -> fetchSearchResults(json, libId, searchValues, typeCode, action, pageTitle, emitter)).b(a_2.b()).a(() -> onSearchFinished(), e -> postError(action, e));
    }

    private static void fetchSearchResults(String json, int libId, String searchValues, String typeCode, String action, String pageTitle, c_2 emitter) {
        // The colour is read before the database is opened, so a failure here leaves no connection
        // to close.
        int highLightColor = VVPApplication.instance.getResources().getColor(R.color.search_list_highlight);
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = parseResponse(json);
            int code = checkStatusOf(result, dbConnection);
            if (code == 1) {
                JSONArray jsonArray = result.optJSONArray("searchResult");
                int totalPage = result.optInt("totalPage");

                List<LibraryItem> itemList = parseMicrolibItems(jsonArray, 0, libId, searchValues, true, typeCode, highLightColor);

                LoadEvent event = new LoadEvent(true, code, action);
                event.items = itemList;
                event.totalPage = totalPage;
                event.pageTitle = pageTitle;
                c.a().c(event);
            } else {
                c.a().c(new LoadEvent(false, code, action));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Exceptions still post a failed LoadEvent with code 0, so the listener for this
            // action always gets a reply.
            c.a().c(new LoadEvent(false, 0, action));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void fetchCourseContent(String json, c_2 emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dbConnection2 = ContentDbPool.getInstance().openDatabase();

        try {
            JSONObject result = parseResponse(json);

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

                    // Index 0 holds the location media and index 1 the list passed as gMediaList.
                    List<List<MediaItem>> gLocationMediaList = parseRelatedLessons(cid, relatedLessons, examInfo, viewUrl, 1, mediaControlStateList, videoItemArrayList);

                    List<MediaItem> locationMediaList = gLocationMediaList.get(0);

                    // A missing sidebar throws here. Nothing is written, since the database writes
                    // happen only at the end of this block.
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

                    // Runs only after every sidebar entry has parsed, so a bad entry writes
                    // nothing.
                    insertMediaDataFromContentDB(dbConnection2, cid, mediaControlStateList, videoItemArrayList, locationMediaList, cArrayList, gMediaList);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }

        // Posted after the finally block, so it is sent on success, failure and any status code.
        c.a().c(new CourseLoadedEvent());
    }

    @SuppressLint("CheckResult")
    public static void loadItemsAsync(String json, LibraryItem item, int libId, int itemLibType, String action) {
        b_2.a(emitter -> fetchItemContents(json, item, libId, itemLibType, action, emitter)).b(a_2.b()).a(() -> onItemContentsLoaded(), ErrorLogger::log);
    }

    private static void fetchItemContents(String json, LibraryItem item, int libId, int itemLibType, String action, c_2 emitter) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            JSONObject result = parseResponse(json);
            int code = checkStatusOf(result, dbConnection);

            if (code == 1) {
                JSONArray jsonArray = result.optJSONArray("item_contents");
                List<ItemContent> itemContentList = parseExtendFields(item.id, jsonArray);
                ItemContentEvent event = new ItemContentEvent(true, code);

                // The caller's item is changed in place before the event is posted. collected
                // becomes 1 or 0.
                item.contents = itemContentList;

                event.item = item;
                item.collected = LibItemDao.getInstance().isCollected(item.groupId, item.id, libId, itemLibType, action) ? 1 : 0;

                c.a().c(event);
            } else {
                c.a().c(new ItemContentEvent(false, code));
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
