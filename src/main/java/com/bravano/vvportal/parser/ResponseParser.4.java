package com.bravano.vvportal.parser;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.data.dao.media.MultimediaApiDao;
import com.bravano.vvportal.data.dao.media.MultimediaDao;
import com.bravano.vvportal.data.dao.media.MultimediaFilesDao;
import com.bravano.vvportal.data.dao.media.VideoPlaylistDao;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.dao.portal.PageFetcher;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.entity.PageInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.event.ResultEvent;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.data.store.LibraryItemStore;
import com.bravano.vvportal.microlib.data.store.LibraryKindCache;
import com.bravano.vvportal.microlib.data.store.LibraryUpdater;
import com.bravano.vvportal.microlib.event.CateResultEvent;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.model.LibraryKind;
import com.bravano.vvportal.multimedia.model.MicroCategory;
import com.bravano.vvportal.multimedia.model.MultimediaItem;
import com.bravano.vvportal.multimedia.model.MultimediaRoot;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.promo.manager.PromoManager;
import com.bravano.vvportal.promo.model.PromoResult;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.Md5Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.SneakyThrows;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn server JSON replies into entities, write them to the local stores and
 * post the matching events or broadcasts.
 */
public final class ResponseParser {

    /**
     * A null or empty array gives an empty list. Non-object entries are skipped, and each series
     * has its image URL resolved before it is added.
     */
    private static List<SeriesInfo> parseBookList(DbConnection db, DbConnection2 db2, JSONArray resultArray, int magic) throws JSONException {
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
            SeriesInfo s = parseSeriesDetail(db, db2, obj, false, magic);
            resolveImageUrl(s);
            out.add(s);
        }
        return out;
    }

    /**
     * Returns null, not an empty list, when the result code is not 1. On success the baby record
     * is updated or inserted depending on updated, and then the full stored list is returned.
     */
    public static List<BabyProfile> loadBabyList(DbConnection db, String uid, Map<String,String> params, boolean updated) throws IOException {
        JSONObject resp = toJsonObject(decodeResponse(params, uid));
        if (parseResultCode(resp) != 1) {
            return null;
        }
        BabyProfile baby = parseBabyRecord(resp);
        if (updated) {
            GrowthRecordDao.getInstance().updateGrowthRecord(db, baby);
        }
        else {
            GrowthRecordDao.getInstance().insertGrowthRecord(db, baby);
        }
        return GrowthRecordDao.getInstance().getAllGrowthRecords(db);
    }

    /**
     * Missing keys fall back to 0 or an empty string. Without name_conf the four name fields stay
     * empty strings.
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
                String gradeName = "";
                String patternDesc = "";
                String historyMark = "";
                String trend = "";
                JSONObject nameConf = o.optJSONObject("name_conf");
                if (nameConf != null) {
                    gradeName = nameConf.optString("name");
                    patternDesc = nameConf.optString("desc");
                    historyMark = nameConf.optString("content");
                    trend = nameConf.optString("tag");
                }
                out.add(new LibraryComponent(cid, ident, name, comment, placeHolder, type, searchType, searchScope, searchCfg, createTime, updateTime, libraryId, companyId, channelId, groupId, cOrder, cover, gradeName, patternDesc, historyMark, trend));
            }
        }
        return out;
    }

    /**
     * index counts every object entry, folders and files alike. serialNum counts only parsed
     * files. A file that fails to parse keeps its index, so positions can skip a number while
     * serial numbers stay continuous.
     */
    private static List<MultimediaItem> parseMultimediaFiles(JSONArray resultArray, int bookId, int channelId, ArrayList<MicroCategory> categories, ArrayList<VideoItem> playlist) throws JSONException {
        ArrayList<MultimediaItem> fileList = new ArrayList<>();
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
            // optString gives an empty string for a missing is_type, so such an entry becomes type
            // 2. Only "file" entries are parsed, and other non-folder entries take the serial
            // number of the last file.
            if (isType.equals("folder")) {
                type = 1;
                cateId = obj.optInt("id");
                cateName = obj.optString("name");
            }
            else {
                type = 2;
                fileId = getIdOrLessonId(obj);
            }

            if (isType.equals("file")) {
                serialNum++;
                MultimediaItem item = parseCourseMedia(bookId, channelId, fileList, playlist, obj, fileId, cal, serialNum, serialNum, cateId);
                // a file that cannot be parsed gives back its serial number and gets no category entry
                if (item == null) {
                    serialNum--;
                    continue;
                }
            }
            categories.add(new MicroCategory(bookId, pid, cateId, cateName, levelNum, index, type, fileId, serialNum, null));
        }
        return fileList;
    }

    private static List<LibraryGroup> parseItems(JSONArray array, int libId, String uid) {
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
     * Matches are highlighted only for a non-empty query. The result always reaches the store, and
     * a null list passes an empty result to replace or append.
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
                    highlightMatches(item, query, category);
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
     * Unlike the other parsers, getJSONObject throws on a non-object entry. The global index is
     * applied only after all lessons are parsed.
     */
    private static List<MultimediaItem> parseVideoLessons(JSONArray lessons, List<VideoItem> playlist, int bookId, int globalIndex) throws JSONException {
        ArrayList<MultimediaItem> files = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        if (lessons != null) {
            int n = lessons.length();
            for (int i = 0; i < n; i++) {
                JSONObject obj = lessons.getJSONObject(i);
                parseCourseMedia(bookId, -1, files, playlist, obj, getIdOrLessonId(obj), cal, -1, -1, -1);
            }
        }
        MultimediaItem.applyGlobalIndex(files, globalIndex, false);
        return files;
    }

    /**
     * A null data object returns early without upgrading the category type. The upgrade runs only
     * after parsing completes without throwing.
     */
    private static List<Category> parseHomeItems(JSONObject data, int lessonSort, int bookId, String uid, int libId, String libTag) throws JSONException {
        ArrayList<Category> out = new ArrayList<>();
        if (data == null) {
            return out;
        }
        parseCategories(data, out, lessonSort, bookId, uid, libId, libTag);
        AppPrefs.upgradeCategoryType(2);
        return out;
    }

    /**
     * Every reply parsed through here also syncs the server time from the JSON. SneakyThrows lets
     * a JSONException from bad input escape without being declared.
     */
    @SneakyThrows
    static JSONObject toJsonObject(String raw) {
        String payload = echo(raw);
        JSONObject json = new JSONObject(payload);
        syncServerTime(json);
        return json;
    }

    /**
     * Runs only until the flag is set. The flag is written after both files, so if either write
     * fails, both files are written again on the next call. Each file holds the MD5 of a fresh
     * random UUID.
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
     * content. index counts folders and lessons together, lm counts lessons across all folders,
     * and folderIndex counts only type 2 folders. For example, folder A with keys "3,5" followed
     * by folder B gives A index 1, its lessons index 2 and 3 with lm 1 and 2, then B index 4.
     */
    private static void fillCategoryLessons(int bookId, int channelId, ArrayList<MicroCategory> categories,
                                            ArrayList<VideoItem> playlist, JSONArray data, JSONObject content,
                                            List<MultimediaItem> files, String uid) throws JSONException {
        if (data == null) {
            return;
        }
        int n = data.length();
        if (n <= 0) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        int index = 0;
        int lm = 0;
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
                categories.add(new MicroCategory(bookId, pid, id, name, levelNum, index, 1, -1, -1, null, false));

                String[] lessons = lessonIds.split(",");
                for (String lessonKey : lessons) {
                    // A key that is missing from content, or any key when content is null, still
                    // uses up an index and an lm value. Only a lesson that fails to parse gives
                    // them back.
                    index++;
                    lm++;
                    if (content != null) {
                        JSONObject lesson = content.optJSONObject(lessonKey);
                        if (lesson == null) {
                            continue;
                        }
                        int lessonId = getIdOrLessonId(lesson);
                        MultimediaItem mic = parseLesson(bookId, channelId, files, playlist, lesson, lessonId, cal, lm, folderIndex, true, false, uid, id);

                        if (mic == null) {
                            lm--;
                            index--;
                            continue;
                        }
                        int parentId = id;
                        // a standalone lesson takes the place of its folder entry
                        if (mic.isStandalone() && !categories.isEmpty()) {
                            categories.remove(categories.size() - 1);
                            parentId = pid;
                        }
                        categories.add(new MicroCategory(bookId, parentId, -1, name, levelNum, index, 2, lessonId, lm, mic, false));
                    }
                }
                continue;
            }
            // A plain folder stores the lesson count reached so far, not -1.
            categories.add(new MicroCategory(bookId, pid, id, name, levelNum, index, 1, -1, lm, null, false));
        }
    }

    /**
     * An event is posted either way. A null kinds list tells listeners the request failed.
     */
    public static void handleCateResult(int libraryId, String uid, String raw) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (parseResultCode(out) == 1) {
            JSONArray arr = out.optJSONArray("cateResult");
            List<LibraryKind> kinds = parseKindsList(arr);
            LibraryKindCache.getInstance().saveKinds(libraryId, uid, kinds);
            LibraryUpdater.getInstance().markUpdated(0, 1490604340, libraryId, uid, 4);
            EventBus.getDefault().post(new CateResultEvent(kinds));
        }
        else {
            EventBus.getDefault().post(new CateResultEvent(null));
        }
    }

    /**
     * Result codes 1 and 4005 both count as success. The shelf position is bounds-checked before
     * use, and the purchase state is set to 2 before choosing the path: a course book with target
     * state 2 is only flagged for refresh, and every other book completes the purchase.
     */
    private static void updateItemState(int resultCode, String bookUid, ArrayList<ShelfItem> shelf, HashMap<String,Integer> uidIndex, int targetState) {
        if (shelf != null && uidIndex != null && (resultCode == 1 || resultCode == 4005)) {
            Integer position = uidIndex.get(bookUid);
            if (position != null && position >= 0 && position < shelf.size()) {
                ShelfItem item = shelf.get(position);
                if (item.book != null && item.purchase != null) {
                    item.purchase.state = 2;
                    if (BookTypeUtil.isCourseType(item.book.type) && targetState == 2)
                        item.book.needsRefresh = true;
                    else {
                        PayFlow.completePurchase(item.book, item.purchase);
                    }
                }
            }
        }
    }

    private static void applyLessonOrder(int bookId, JSONArray resultArray,
                                         List<MultimediaItem> files, String uid) throws JSONException {
        if (resultArray == null) {
            return;
        }
        int n = resultArray.length();
        if (n <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            JSONObject obj = resultArray.getJSONObject(i);
            // Each lesson is parsed with channel 0, no playlist and no calendar. The loop position
            // serves as both its serial number and its folder index.
            MultimediaItem mic = parseLesson(bookId, 0, files, null, obj, obj.optInt("lesson_id", -1), null, i, i, true, true, uid, obj.optInt("id", -1));
            if (mic != null) {
                mic.sortOrder = 9999;
            }
        }
    }

    /**
     * The refresh broadcast is sent whether or not applying the result throws. A failure is logged
     * and the category release runs with null.
     */
    private static void selectBook(DbConnection db) {
        try {
            applyResult(db);
        } catch (Exception e) {
            ErrorLogger.log(e);
            handleCateRelease(null);
        }
        BroadcastHelper.notifyRefresh();
    }

    /**
     * States -1 and 6 skip the read record, but the page itself is always saved. A read record
     * with channel -1 marks records as pending sync.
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

    private static void savePromoRecord(DbConnection db, int languageId, int index, String name, String cover, String createdAt, String updatedAt, String promoText) {
        ChannelDao.getInstance().saveChannel(db, languageId, cover, index, name, createdAt, updatedAt, promoText);
    }

    /**
     * Nothing is written when access is denied. Old rows for the lesson are deleted before the new
     * ones are inserted. The rank update reads the current member's id, so a member must be set.
     */
    private static void saveMultimediaBundle(DbConnection db, DbConnection2 db2, int lessonId, boolean canAccess, ArrayList<MicroCategory> categories, ArrayList<VideoItem> playlist, List<MultimediaItem> files, MultimediaRoot root) {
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
     * The broadcast is sent only when at least one book was parsed.
     */
    public static void syncBookList(DbConnection db, DbConnection2 db2, String raw) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (checkStatusOf(out, db) == 1) {
            JSONArray bookArr = out.optJSONArray("book");
            List<SeriesInfo> list = parseBooks(db, db2, bookArr);

            if (!list.isEmpty())
                BroadcastHelper.notifyBookListChanged();
        }
    }

    /**
     * The primary label is always saved, even when empty. Secondary and tertiary are saved only
     * when non-empty, so an empty value leaves the previous one in place.
     */
    private static void saveResourceUrls(DbConnection db, ContentResponse r) {
        ChannelDao.getInstance().savePrimary(db, r.labels.primary);
        VVPApplication.instance.labelConfig.setPrimary(r.labels.primary);
        if (!TextUtils.isEmpty(r.labels.secondary))
        {
            ChannelDao.getInstance().saveSecondary(db, r.labels.secondary);
            VVPApplication.instance.labelConfig.setSecondary(r.labels.secondary);
        }
        if (!TextUtils.isEmpty(r.labels.tertiary)) {
            ChannelDao.getInstance().saveTertiary(db, r.labels.tertiary);
            VVPApplication.instance.labelConfig.setTertiary(r.labels.tertiary);
        }
    }

    /**
     * The type update runs as soon as the status check passes, even when the result list is
     * missing or empty.
     */
    public static void syncSeriesList(DbConnection db, String raw, SparseArray<SeriesInfo> bookMap) throws JSONException {
        JSONObject out = toJsonObject(raw);
        if (checkStatusOf(out, db) != 1)
            return;
        ChannelDao.getInstance().updateType(db, 7);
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
            JSONArray arr = obj.getJSONArray("book_ids");
            SeriesInfo local = bookMap.get(seriesId);

            // newCount and ids track only books the local series lacks. With no local series both
            // stay empty while allIds still lists every id.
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

            // The trailing comma is dropped, so ids 12 and 15 become "12,15". An empty list gives
            // "".
            String allIds = "";
            int len = idsBuilder.length();
            if (len > 0) {
                idsBuilder.deleteCharAt(len - 1);
                allIds = idsBuilder.toString();
            }
            if (PageFetcher.getInstance().updateSeries(db, seriesId, url, false, allIds, newCount, ids)) {
                if (local != null) {
                    bookDownloadCountChangeMap.put(String.valueOf(seriesId), String.valueOf(local.downloadCount));
                    booksPickTimeChangeMap.put(String.valueOf(seriesId), String.valueOf(local.pickTime));
                }
            }
        }
        // Both maps are filled together, so the async load runs only when at least one known
        // series was updated.
        if (!bookDownloadCountChangeMap.isEmpty() && !booksPickTimeChangeMap.isEmpty()) {
            BookDetailLoader.loadSeriesMapAsync(bookDownloadCountChangeMap, booksPickTimeChangeMap);
        }
    }

    /**
     * On success the promo price is reset to 0 before the result is saved. The event carries the
     * success flag in both cases.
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
}
