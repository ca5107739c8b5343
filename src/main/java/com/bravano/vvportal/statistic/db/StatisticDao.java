/*
 * Stores user-activity statistics in local tables through a DbHelper, reads them back as record
 * objects and deletes the rows that have been exported. The insert methods write one row per
 * event, only while a user is logged in, stamping it with the app's open id, the user id and, in
 * most cases, the current time in seconds. The getters turn table rows into record lists;
 * flow_download rows are summed per book, user and log type instead of being returned one by one.
 * deleteEventRecords maps an event code to its table and removes the rows named in an exported
 * JSON array, so a table is normally read with its getter first and cleared through
 * deleteEventRecords afterwards. Timer rows in viewerStudy and lessonStudy take a separate path:
 * queryColumnValues lists the distinct timer ids, buildTimerRecords or buildLessonRecords collapse
 * each timer's rows into one span record, and clearLessonAndViewerStudy empties both tables.
 */
package com.bravano.vvportal.statistic.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.statistic.model.AddToShelfRecord;
import com.bravano.vvportal.statistic.model.BookmarkRecord;
import com.bravano.vvportal.statistic.model.BrowseDetailRecord;
import com.bravano.vvportal.statistic.model.ClickAudioRecord;
import com.bravano.vvportal.statistic.model.ClickLinkRecord;
import com.bravano.vvportal.statistic.model.ClickVideoRecord;
import com.bravano.vvportal.statistic.model.FirstWakeSleepRecord;
import com.bravano.vvportal.statistic.model.FlowDownloadRecord;
import com.bravano.vvportal.statistic.model.LessonStudyRecord;
import com.bravano.vvportal.statistic.model.OpenCloseBookRecord;
import com.bravano.vvportal.statistic.model.ShareRecord;
import com.bravano.vvportal.statistic.model.TimerStudyRecord;
import com.bravano.vvportal.statistic.model.ViewContentsRecord;
import com.bravano.vvportal.statistic.model.ViewPageRecord;
import com.bravano.vvportal.statistic.model.ViewerStudyRecord;
import com.bravano.vvportal.statistic.model.WakeSleepRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own besides the shared instance; every method works only on the DbHelper
 * passed in, so one instance can serve all callers.
 */
public class StatisticDao {
    /**
     * volatile makes the write in getInstance visible to other threads, so a thread that sees a
     * non-null reference in the unlocked check also sees the finished object.
     */
    private static volatile StatisticDao instance;

    /**
     * Private, so the only way to obtain the object is getInstance.
     */
    private StatisticDao() {
    }

    /**
     * Creates the instance on first use with double-checked locking; after that the outer check
     * returns it without taking the lock.
     */
    public static StatisticDao getInstance() {
        if (null == instance) {
            synchronized (StatisticDao.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // without this second test each of them would build its own instance.
                if (null == instance) {
                    instance = new StatisticDao();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the first viewerStudy row that matches where and params under the given ordering,
     * with the query limited to one row, or null when nothing matches or the query gives no
     * cursor. buildTimerRecords calls it twice per timer, ordering by action_time ascending for
     * the earliest row and descending for the latest.
     */
    private ViewerStudyRecord loadViewerStudy(DbHelper dbHelper, String where, String[] params, String orderBy) {
        // A null column list selects every column, so each name read below must exist in the
        // viewerStudy table or getColumnIndex will not find it.
        Cursor c = dbHelper.query("viewerStudy", null, where, params, null, null, orderBy, "1");

        ViewerStudyRecord record = null;
        // A fresh cursor sits before its first row, so one moveToNext reaches the single row
        // allowed by the limit; false means no row matched and record stays null.
        if (c != null && c.moveToNext()) {
            record = new ViewerStudyRecord(
                    c.getString(c.getColumnIndex("open_app_id")),
                    c.getInt(c.getColumnIndex("user_id")),
                    c.getLong(c.getColumnIndex("action_time")),
                    c.getString(c.getColumnIndex("target_company_id")),
                    c.getString(c.getColumnIndex("target_id")),
                    c.getString(c.getColumnIndex("target_type_id")),
                    c.getString(c.getColumnIndex("book_view_serial_no")),
                    c.getString(c.getColumnIndex("til")),
                    c.getString(c.getColumnIndex("fat")),
                    c.getString(c.getColumnIndex("lat")),
                    c.getString(c.getColumnIndex("timer_id")));
        }
        // The cursor goes to closeCursor whether or not the query returned one.
        dbHelper.closeCursor(c);
        return record;
    }

    /**
     * Same lookup as loadViewerStudy, but for lessonStudy, and it also reads the content type,
     * content id and sub-content fields; returns null when no row matches.
     */
    private LessonStudyRecord loadLessonStudy(DbHelper dbHelper, String where, String[] params, String orderBy) {
        Cursor c = dbHelper.query("lessonStudy", null, where, params, null, null, orderBy, "1");

        LessonStudyRecord record = null;
        if (c != null) {
            if (c.moveToNext()) {
                record = new LessonStudyRecord(
                        c.getString(c.getColumnIndex("open_app_id")),
                        c.getInt(c.getColumnIndex("user_id")),
                        c.getLong(c.getColumnIndex("action_time")),
                        c.getString(c.getColumnIndex("target_company_id")),
                        c.getString(c.getColumnIndex("target_id")),
                        c.getString(c.getColumnIndex("target_type_id")),
                        c.getString(c.getColumnIndex("book_view_serial_no")),
                        c.getString(c.getColumnIndex("til")),
                        c.getString(c.getColumnIndex("fat")),
                        c.getString(c.getColumnIndex("lat")),
                        c.getString(c.getColumnIndex("content_type")),
                        c.getString(c.getColumnIndex("content_id")),
                        c.getString(c.getColumnIndex("sub_content_type")),
                        c.getString(c.getColumnIndex("sub_content_id")),
                        c.getString(c.getColumnIndex("timer_id"))
                );
            }
            // Unlike loadViewerStudy, closeCursor is called here only when a cursor exists.
            dbHelper.closeCursor(c);
        }
        return record;
    }

    /**
     * Reads every bookmark row into a BookmarkRecord, in the order the query returns them; the
     * list is empty when the table is empty or the query gives no cursor.
     */
    public List<BookmarkRecord> getBookmarks(DbHelper dbHelper) {
        List<BookmarkRecord> list = new ArrayList<>();

        // The column names, including "aciont_page_no", must match the ones insertBookmark writes,
        // because getColumnIndex looks each of them up by exact name.
        Cursor cursor = dbHelper.query("bookmark", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "aciont_page_no",
                        "action_status"},
                null, null, null, null, null);

        // A null cursor skips the loop and an empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                // insertBookmark stores the company id as an int, so it is read back with getInt.
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                int actionStatus = cursor.getInt(cursor.getColumnIndex("action_status"));
                // Arguments follow the constructor's order, which here is the same as the column
                // order of the query.
                BookmarkRecord bookmarkRecord = new BookmarkRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, actionPageNo, actionStatus);
                list.add(bookmarkRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Returns the distinct values of column keyName in tableName, with a side effect: when the
     * table holds exactly one row, that row is deleted and an empty list is returned. With no rows
     * the grouped query finds nothing and the list is also empty. With rows whose keyName values
     * are a, a and b, the result holds a and b once each.
     */
    public List<String> queryColumnValues(DbHelper dbHelper, String tableName, String keyName) {
        List<String> list = new ArrayList<>();
        // 先查询表中是否有此字段得记录
        String[] columns = new String[]{keyName};
        // The first query fetches only the keyName column of every row; its row count decides
        // which branch runs.
        Cursor c = dbHelper.query(tableName, columns, null, null, null, null, null);
        if (c != null) {
            // 只有一条记录时，直接删除表中的记录
            if (c.getCount() == 1) {
                // "1=1" matches every row, so the whole table is cleared; with a count of one that
                // is exactly the single row found above.
                dbHelper.delete(tableName, "1=1", null);
            } else {
                // 按此字段分组，查询所有不同的值
                Cursor groupCursor = dbHelper.query(tableName, columns, null, null,
                        keyName, null, null);
                // The second query groups by keyName, so each distinct value, including a single
                // group for NULL values, comes back as one row.
                if (groupCursor != null) {
                    while (groupCursor.moveToNext()) {
                        String value = groupCursor.getString(groupCursor.getColumnIndex(keyName));
                        list.add(value);
                    }
                }
                // The grouped cursor is closed here, inside its branch, before the outer cursor is
                // closed below.
                dbHelper.closeCursor(groupCursor);
            }
        }
        dbHelper.closeCursor(c);
        return list;
    }

    /**
     * Turns each timer id into one ViewerStudyRecord covering the whole timing span: earliest and
     * latest rows of that timer give the start, the end and their difference. For rows with
     * action_time 100, 160 and 220 the record gets til "120", fat "100" and lat "220". A timer
     * with a single row gives til "0", with fat and lat equal. The ids normally come from
     * queryColumnValues over the timer_id column.
     */
    public List<TimerStudyRecord> buildTimerRecords(DbHelper dbHelper, List<String> timerIdList) {

        List<TimerStudyRecord> updateList = new ArrayList<>();

        for (String timerId : timerIdList) {
            String where = "timer_id =?";
            String[] params = {timerId};

            // 获取最早和最新一条计时
            ViewerStudyRecord oldestTimeRecord = loadViewerStudy(dbHelper, where, params, "action_time");
            // The descending order puts the newest row first, so the one-row limit in
            // loadViewerStudy returns the latest entry; the trailing space in the string is
            // harmless to SQL.
            ViewerStudyRecord latestTimeRecord = loadViewerStudy(dbHelper, where, params, "action_time DESC ");

            // Both times are the action_time values written by insertViewerStudy, which are in
            // seconds, so the study time is in seconds too.
            long studyTime = latestTimeRecord.actionTime - oldestTimeRecord.actionTime;

            // Identity fields and the record's own action time come from the earliest row; the
            // til, fat and lat values passed when the rows were inserted are replaced by the
            // computed span.
            ViewerStudyRecord record = new ViewerStudyRecord(
                    oldestTimeRecord.openAppId,
                    oldestTimeRecord.userId,
                    oldestTimeRecord.actionTime,
                    oldestTimeRecord.targetCompanyId,
                    oldestTimeRecord.targetId,
                    oldestTimeRecord.targetTypeId,
                    oldestTimeRecord.bookViewSerialNo,
                    String.valueOf(studyTime),
                    String.valueOf(oldestTimeRecord.actionTime),
                    String.valueOf(latestTimeRecord.actionTime),
                    timerId
            );

            // Each id in the input gives one record, so a repeated id in timerIdList produces the
            // same span twice.
            updateList.add(record);
        }

        return updateList;
    }

    /**
     * Writes one browse_detail row for a viewed target; getBrowseDetails reads it back and the
     * viewDetail event code deletes it.
     */
    public void insertBrowseDetail(DbHelper dbHelper, int targetCompanyId, int targetId, int targetTypeId) {

        // With no logged-in user nothing is recorded; the same guard opens every insert method in
        // this class, so events before login are dropped, not queued.
        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            // The open app id comes from the application's app info, so the same value is stamped
            // on every row written while the app runs.
            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            // Dividing the millisecond clock by 1000 stores whole seconds; a click at 1,234,567 ms
            // is stored as 1234, so events in the same second share a time.
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("target_id", targetId);
            values.put("target_type_id", targetTypeId);

            // The second argument is the column name the helper receives along with the table and
            // values.
            dbHelper.insert("browse_detail", "open_app_id", values);
        }
    }

    /**
     * Records the opening or closing of a book, with the page, view serial number and purchase
     * flag; getOpenCloseBooks reads these rows back.
     */
    public void insertOpenCloseBook(DbHelper dbHelper, int targetCompanyId, int bookId, int actionPageNo, long bookViewSerialNo, int isPurchase, int openOrClose) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("aciont_page_no", actionPageNo);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("is_purchase", isPurchase);
            values.put("open_or_close", openOrClose);

            // Stored in open_close_book, which the openCloseBook event code deletes by user id and
            // action time.
            dbHelper.insert("open_close_book", "open_app_id", values);
        }
    }

    /**
     * Writes one row per downloaded file with its size in book_file_size; getFlowDownloads later
     * sums these rows per book, user and flow log type rather than returning them one by one.
     */
    public void insertFlowDownload(DbHelper dbHelper, int targetCompanyId, int bookId, int bookFileType, long bookFileSize, int bookMediaId, int bookItemType, int flowLogType) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_file_type", bookFileType);
            // This is the column that the export query adds up into its size value.
            values.put("book_file_size", bookFileSize);
            values.put("book_media_id", bookMediaId);
            values.put("book_item_type", bookItemType);
            values.put("flow_log_type", flowLogType);

            // These rows are removed only through deleteFlowDownloadsByJson, which deletes whole
            // groups up to a cutoff time instead of matching a single row.
            dbHelper.insert("flow_download", "open_app_id", values);
        }

    }

    /**
     * Records one bookmark action on a page of a book; action_status is stored as given and read
     * back by getBookmarks.
     */
    public void insertBookmark(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int actionPageNo, int actionStatus) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("aciont_page_no", actionPageNo);
            values.put("action_status", actionStatus);

            // The column name passed with the values here is aciont_page_no rather than
            // open_app_id.
            dbHelper.insert("bookmark", "aciont_page_no", values);

        }
    }

    /**
     * Records a click on a video item; click_audio uses the same columns, so the two differ only
     * by table and by the event code that deletes them.
     */
    public void insertClickVideo(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int actionPageNo, int actionMp3MovId, int bookItemType) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("aciont_page_no", actionPageNo);
            values.put("action_mp3_mov_id", actionMp3MovId);
            values.put("book_item_type", bookItemType);

            dbHelper.insert("click_video", "aciont_page_no", values);

        }

    }

    /**
     * Unlike most inserts, the action time comes from the caller, so its unit and value are
     * whatever the caller passes, and getWakeSleepApps returns it unchanged.
     */
    public void insertWakeSleepApp(DbHelper dbHelper, int openOrClose, long actionTime) {
        if (VVPApplication.instance.user != null) {
            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", actionTime);
            values.put("open_or_close", openOrClose);

            // Deleted through the wakeSleepApp event code by matching user id and this action
            // time.
            dbHelper.insert("wake_sleep_app", "open_app_id", values);
        }
    }

    /**
     * Records a view of a table-of-contents entry; all ids arrive as strings and getViewContents
     * reads them back with getString.
     */
    public void insertViewContents(DbHelper dbHelper, String targetCompanyId, String targetId, String targetTypeId, String contentType, String contentId, String subContentType, String subContentId, String catalogId) {
        if (VVPApplication.instance.user != null) {
            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("target_type_id", targetTypeId);
            values.put("target_id", targetId);
            values.put("content_type", contentType);
            values.put("content_id", contentId);
            values.put("sub_content_type", subContentType);
            values.put("sub_content_id", subContentId);
            // The catalog id is stored under the column name catelog_id, the same name
            // getViewContents reads.
            values.put("catelog_id", catalogId);

            dbHelper.insert("viewContents", "open_app_id", values);
        }
    }

    /**
     * Stores one timing row for a lesson; rows sharing a timerId are later collapsed by
     * buildLessonRecords, which measures the span from these rows' action_time values rather than
     * from the til, fat and lat passed here. Note the parameter order puts targetTypeId before
     * targetId.
     */
    public void insertLessonStudy(DbHelper dbHelper, String targetCompanyId, String targetTypeId, String targetId, String bookViewSerialNo, String til, String fat, String lat, String contentType, String contentId, String subContentType, String subContentId, String timerId) {
        if (VVPApplication.instance.user != null) {
            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            // This clock-based time is what buildLessonRecords subtracts, so the computed study
            // time is in seconds.
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("target_type_id", targetTypeId);
            values.put("target_id", targetId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("til", til);
            values.put("fat", fat);
            values.put("lat", lat);
            values.put("content_type", contentType);
            values.put("content_id", contentId);
            values.put("sub_content_type", subContentType);
            values.put("sub_content_id", subContentId);
            values.put("timer_id", timerId);

            // lessonStudy rows are not covered by deleteEventRecords; clearLessonAndViewerStudy
            // empties the table.
            dbHelper.insert("lessonStudy", "open_app_id", values);
        }
    }

    /**
     * Deletes rows of tableName named by an exported JSON array whose objects carry a user id
     * under "UI" and an action time under "AT". For {"UI":7,"AT":1234} it deletes rows with
     * user_id 7 and action_time 1234.
     */
    public void deleteStatisticsByJson(DbHelper dbHelper, String tableName, JSONArray array) {

        // A null array deletes nothing; an empty array runs no iterations.
        if (array == null) return;

        for (int i = 0, len = array.length(); i < len; i++) {
            // Elements that are not JSON objects come back as null and are skipped without
            // deleting anything.
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            // optInt and optLong return 0 for missing or non-numeric keys, which the test below
            // treats as no filter.
            int userId = json.optInt("UI");
            long actionTime = json.optLong("AT");

            // The default where clause matches every row, so it applies unless both keys are
            // present and non-zero.
            String where = "1=1";
            String[] params = null;

            // If either value is 0, for example an object without "AT", the condition fails and
            // the whole table is deleted.
            if (userId != 0 && actionTime != 0) {
                where = "user_id =? AND action_time =?";
                params = new String[]{String.valueOf(userId), String.valueOf(actionTime)};
            }

            // One delete runs per array element, so duplicate elements just repeat a delete that
            // matches nothing the second time.
            dbHelper.delete(tableName, where, params);
        }
    }

    /**
     * Reads every share row into a ShareRecord; an empty table or a null cursor gives an empty
     * list.
     */
    public List<ShareRecord> getShares(DbHelper dbHelper) {
        List<ShareRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("share", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "aciont_page_no",
                        "share_id"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                // share_id is read as an int, the type insertShare stores.
                int shareId = cursor.getInt(cursor.getColumnIndex("share_id"));
                ShareRecord bookmarkRecord = new ShareRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, actionPageNo, shareId);

                list.add(bookmarkRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Collapses each timer's lessonStudy rows into one LessonStudyRecord, in the same way
     * buildTimerRecords does for viewerStudy; for rows at 300 and 420 the record carries til
     * "120", fat "300" and lat "420".
     */
    public List<TimerStudyRecord> buildLessonRecords(DbHelper dbHelper, List<String> timerIdList) {

        List<TimerStudyRecord> updateList = new ArrayList<>();

        for (String timerId : timerIdList) {
            String where = "timer_id =?";
            String[] params = {timerId};

            // 获取最早和最新一条计时
            LessonStudyRecord oldestTimeRecord = loadLessonStudy(dbHelper, where, params, "action_time");
            // The descending order makes the one-row query in loadLessonStudy return the timer's
            // latest row.
            LessonStudyRecord latestTimeRecord = loadLessonStudy(dbHelper, where, params, "action_time DESC ");

            // Seconds, because insertLessonStudy stamps action_time from the clock divided by
            // 1000.
            long studyTime = latestTimeRecord.actionTime - oldestTimeRecord.actionTime;

            // Content type, content id and sub-content fields are taken from the earliest row; a
            // timer whose rows differ in these fields keeps only the first one's.
            TimerStudyRecord record = new LessonStudyRecord(
                    oldestTimeRecord.openAppId,
                    oldestTimeRecord.userId,
                    oldestTimeRecord.actionTime,
                    oldestTimeRecord.targetCompanyId,
                    oldestTimeRecord.targetId,
                    oldestTimeRecord.targetTypeId,
                    oldestTimeRecord.bookViewSerialNo,
                    String.valueOf(studyTime),
                    String.valueOf(oldestTimeRecord.actionTime),
                    String.valueOf(latestTimeRecord.actionTime),
                    oldestTimeRecord.contentType,
                    oldestTimeRecord.contentId,
                    oldestTimeRecord.subContentType,
                    oldestTimeRecord.subContentId,
                    timerId
            );

            updateList.add(record);
        }

        return updateList;
    }

    /**
     * Records a target added to the shelf; getAddToShelfRecords reads it and the addToShelf event
     * code deletes it by user and action time.
     */
    public void insertAddToShelf(DbHelper dbHelper, int targetCompanyId, int targetId, int targetTypeId) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("target_id", targetId);
            values.put("target_type_id", targetTypeId);

            dbHelper.insert("add_to_shelf", "open_app_id", values);
        }
    }

    /**
     * Records a share action on a book page; share_id is stored as the given int and read back by
     * getShares.
     */
    public void insertShare(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int actionPageNo, int shareId) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("aciont_page_no", actionPageNo);
            values.put("share_id", shareId);

            dbHelper.insert("share", "aciont_page_no", values);

        }
    }

    /**
     * Records a click on an audio item with the same columns as insertClickVideo; the rows go to
     * click_audio, which the mediaMp3 event code deletes.
     */
    public void insertClickAudio(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int actionPageNo, int actionMp3MovId, int bookItemType) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("aciont_page_no", actionPageNo);
            values.put("action_mp3_mov_id", actionMp3MovId);
            values.put("book_item_type", bookItemType);

            dbHelper.insert("click_audio", "aciont_page_no", values);

        }
    }

    /**
     * Like insertWakeSleepApp, but for first_wake_sleep_app, and it also stores the app version
     * from app info under old_version.
     */
    public void insertFirstWakeSleepApp(DbHelper dbHelper, int openOrClose, long actionTime) {
        if (VVPApplication.instance.user != null) {
            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", actionTime);
            values.put("open_or_close", openOrClose);
            // The version is read when this method runs, so the row carries whatever version the
            // app reports at that moment.
            values.put("old_version", VVPApplication.instance.appInfo.appVersion);

            dbHelper.insert("first_wake_sleep_app", "open_app_id", values);
        }
    }

    /**
     * Stores one viewer timing row; rows sharing a timerId are later collapsed by
     * buildTimerRecords, which uses their action_time values to compute the span.
     */
    public void insertViewerStudy(DbHelper dbHelper, String targetCompanyId, String targetTypeId, String targetId, String bookViewSerialNo, String til, String fat, String lat, String timerId) {
        if (VVPApplication.instance.user != null) {
            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            // buildTimerRecords subtracts these clock-based seconds, not the til, fat and lat
            // strings passed in.
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("target_type_id", targetTypeId);
            values.put("target_id", targetId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("til", til);
            values.put("fat", fat);
            values.put("lat", lat);
            values.put("timer_id", timerId);

            dbHelper.insert("viewerStudy", "open_app_id", values);
        }
    }

    /**
     * Maps an event code to its table and deletes the exported rows listed in records. usedBand
     * goes through deleteFlowDownloadsByJson, which removes whole summed groups; every other known
     * code deletes rows matching each object's user id and action time.
     */
    public void deleteEventRecords(DbHelper dbHelper, String eventCode, JSONArray records) {
        String tableName = null;
        // A code with no case leaves tableName null, and that null is passed on unchanged to
        // deleteStatisticsByJson.
        switch (eventCode) {
            case "firstWakeSleepApp":
                tableName = "first_wake_sleep_app";
                break;
            case "wakeSleepApp":
                tableName = "wake_sleep_app";
                break;
            case "addToShelf":
                tableName = "add_to_shelf";
                break;
            case "viewDetail":
                tableName = "browse_detail";
                break;
            case "viewPage":
                tableName = "view_page";
                break;
            case "mediaMp3":
                tableName = "click_audio";
                break;
            case "clickLink":
                tableName = "click_link";
                break;
            case "mediaMov":
                tableName = "click_video";
                break;
            case "share":
                tableName = "share";
                break;
            case "bookmark":
                tableName = "bookmark";
                break;
            case "openCloseBook":
                tableName = "open_close_book";
                break;
            // The usedBand event code is the one stored in the flow_download table.
            case "usedBand":
                tableName = "flow_download";
                break;
            case "viewContents":
                tableName = "viewContents";
                break;
        }
        // Flow rows were exported as sums, so matching one user and time would leave the group's
        // older rows behind; this branch deletes by group and cutoff instead.
        if ("flow_download".equals(tableName)) {
            deleteFlowDownloadsByJson(dbHelper, records);
            return;
        }
        // Goes through getInstance, which returns this same shared object.
        StatisticDao.getInstance().deleteStatisticsByJson(dbHelper, tableName, records);
    }

    /**
     * An exported usedBand record is the sum of its book's, user's and log type's rows up to its
     * time (getFlowDownloads): all of them are deleted, so that none is summed again.
     */
    private void deleteFlowDownloadsByJson(DbHelper dbHelper, JSONArray array) {
        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            // Missing keys become 0 through optInt and optLong. For
            // {"UI":7,"BI":3,"ET":1,"AT":500} it deletes user 7's rows for book 3 with flow log
            // type 1 recorded at second 500 or earlier, the same rows getFlowDownloads summed for
            // that group.
            dbHelper.delete("flow_download", "user_id =? AND book_id =? AND flow_log_type =? AND action_time <=?",
                    new String[]{String.valueOf(json.optInt("UI")), String.valueOf(json.optInt("BI")),
                            String.valueOf(json.optInt("ET")), String.valueOf(json.optLong("AT"))});
        }
    }

    /**
     * Reads every viewContents row into a ViewContentsRecord; a null column list selects all
     * columns, so each name read below must exist in the table.
     */
    public List<ViewContentsRecord> getViewContents(DbHelper dbHelper) {
        List<ViewContentsRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query(
                "viewContents",
                null,
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Every id field is read as a string, matching the strings insertViewContents
                // stores.
                list.add(new ViewContentsRecord(
                        cursor.getString(cursor.getColumnIndex("open_app_id")),
                        cursor.getInt(cursor.getColumnIndex("user_id")),
                        cursor.getLong(cursor.getColumnIndex("action_time")),
                        cursor.getString(cursor.getColumnIndex("target_company_id")),
                        cursor.getString(cursor.getColumnIndex("target_id")),
                        cursor.getString(cursor.getColumnIndex("target_type_id")),
                        cursor.getString(cursor.getColumnIndex("content_type")),
                        cursor.getString(cursor.getColumnIndex("content_id")),
                        cursor.getString(cursor.getColumnIndex("sub_content_type")),
                        cursor.getString(cursor.getColumnIndex("sub_content_id")),
                        cursor.getString(cursor.getColumnIndex("catelog_id"))
                ));
            }
        }

        dbHelper.closeCursor(cursor);

        return list;
    }

    /**
     * Records a click on a link on a book page; action_link_id is stored as given and read back by
     * getClickLinks.
     */
    public void insertClickLink(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int actionPageNo, int actionLinkId) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("aciont_page_no", actionPageNo);
            values.put("action_link_id", actionLinkId);

            dbHelper.insert("click_link", "aciont_page_no", values);

        }
    }

    /**
     * Reads every click_video row into a ClickVideoRecord; an empty table or a null cursor gives
     * an empty list.
     */
    public List<ClickVideoRecord> getClickVideos(DbHelper dbHelper) {
        List<ClickVideoRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("click_video", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "aciont_page_no",
                        "action_mp3_mov_id",
                        "book_item_type"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                // The same action_mp3_mov_id column that click_audio uses holds the video item id
                // here.
                int actionMp3OrMovId = cursor.getInt(cursor.getColumnIndex("action_mp3_mov_id"));
                int bookItemType = cursor.getInt(cursor.getColumnIndex("book_item_type"));
                ClickVideoRecord clickVideoRecord = new ClickVideoRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, actionPageNo, actionMp3OrMovId, bookItemType);

                list.add(clickVideoRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Records a page view; the page goes into page_no, not the aciont_page_no column the other
     * book-page tables use.
     */
    public void insertViewPage(DbHelper dbHelper, int targetCompanyId, int bookId, long bookViewSerialNo, int isPurchase, int pageNo) {

        if (VVPApplication.instance.user != null) {

            ContentValues values = new ContentValues();

            values.put("open_app_id", VVPApplication.instance.appInfo.openAppId);
            values.put("user_id", VVPApplication.instance.user.id);
            values.put("action_time", System.currentTimeMillis() / 1000);
            values.put("target_company_id", targetCompanyId);
            values.put("book_id", bookId);
            values.put("book_view_serial_no", bookViewSerialNo);
            values.put("is_purchase", isPurchase);
            values.put("page_no", pageNo);

            dbHelper.insert("view_page", "open_app_id", values);

        }
    }

    /**
     * Reads every click_audio row into a ClickAudioRecord, with the same columns and reads as
     * getClickVideos.
     */
    public List<ClickAudioRecord> getClickAudios(DbHelper dbHelper) {
        List<ClickAudioRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("click_audio", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "aciont_page_no",
                        "action_mp3_mov_id",
                        "book_item_type"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                int actionMp3OrMovId = cursor.getInt(cursor.getColumnIndex("action_mp3_mov_id"));
                int bookItemType = cursor.getInt(cursor.getColumnIndex("book_item_type"));
                ClickAudioRecord clickAudioRecord = new ClickAudioRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, actionPageNo, actionMp3OrMovId, bookItemType);

                list.add(clickAudioRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every click_link row into a ClickLinkRecord; an empty table or a null cursor gives an
     * empty list.
     */
    public List<ClickLinkRecord> getClickLinks(DbHelper dbHelper) {
        List<ClickLinkRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("click_link", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "aciont_page_no",
                        "action_link_id"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                int actionLinkId = cursor.getInt(cursor.getColumnIndex("action_link_id"));
                ClickLinkRecord clickLinkRecord = new ClickLinkRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, actionPageNo, actionLinkId);

                list.add(clickLinkRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every view_page row into a ViewPageRecord, taking the page from page_no.
     */
    public List<ViewPageRecord> getViewPages(DbHelper dbHelper) {
        List<ViewPageRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("view_page", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "is_purchase",
                        "page_no"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int isPurchase = cursor.getInt(cursor.getColumnIndex("is_purchase"));
                int pageNo = cursor.getInt(cursor.getColumnIndex("page_no"));
                ViewPageRecord viewPageRecord = new ViewPageRecord(openAppId, userId, actionTime,
                        targetCompanyId, bookId, bookViewSerialNo, isPurchase, pageNo);

                list.add(viewPageRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every open_close_book row into an OpenCloseBookRecord; an empty table or a null cursor
     * gives an empty list.
     */
    public List<OpenCloseBookRecord> getOpenCloseBooks(DbHelper dbHelper) {
        List<OpenCloseBookRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("open_close_book", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "book_id",
                        "book_view_serial_no",
                        "is_purchase",
                        "open_or_close",
                        "aciont_page_no"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                long bookViewSerialNo = cursor.getLong(cursor.getColumnIndex("book_view_serial_no"));
                int isPurchase = cursor.getInt(cursor.getColumnIndex("is_purchase"));
                int openOrClose = cursor.getInt(cursor.getColumnIndex("open_or_close"));
                int actionPageNo = cursor.getInt(cursor.getColumnIndex("aciont_page_no"));
                // The constructor takes the page number before the purchase and open-or-close
                // flags, which differs from the order of the selected columns; the values are
                // passed by variable, so the column order does not matter.
                OpenCloseBookRecord openCloseBookRecord = new OpenCloseBookRecord(openAppId, userId,
                        actionTime, targetCompanyId, bookId, bookViewSerialNo, actionPageNo, isPurchase, openOrClose);

                list.add(openCloseBookRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Returns one FlowDownloadRecord per book, user and flow log type, with the file sizes of that
     * group added up; rows recorded at or after the current second are left out of this read.
     */
    public List<FlowDownloadRecord> getFlowDownloads(DbHelper dbHelper) {
        List<FlowDownloadRecord> list = new ArrayList<>();

        // Rows are summed per book, user and log type, so two rows of 100 and 250 bytes for the
        // same trio come back as one record of size 350. action_time is the group's latest, so
        // that deleteEventRecords removes every row that went into the sum (and none recorded
        // after this read). The other selected columns are not aggregated, so SQLite takes them
        // from one row of each group.
        String sql = "SELECT open_app_id,user_id,MAX(action_time) AS action_time,target_company_id,book_id,book_item_type,flow_log_type, SUM (book_file_size) AS size" + " FROM flow_download" + " WHERE action_time <?" + " GROUP BY book_id,user_id,flow_log_type";

        // The cutoff is the current second and the comparison is strict, so a row stamped in the
        // same second as this read is neither summed now nor deleted with the group later.
        Cursor cursor = dbHelper.rawQuery(sql,
                new String[]{String.valueOf(System.currentTimeMillis() / 1000)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
                int bookItemType = cursor.getInt(cursor.getColumnIndex("book_item_type"));
                int flowType = cursor.getInt(cursor.getColumnIndex("flow_log_type"));
                // The summed total is read through the size alias, not the book_file_size column.
                long bookFileSize = cursor.getLong(cursor.getColumnIndex("size"));
                FlowDownloadRecord flowDownloadRecord = new FlowDownloadRecord(openAppId, userId,
                        actionTime, targetCompanyId, bookId, bookItemType, flowType, bookFileSize);

                list.add(flowDownloadRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every browse_detail row into a BrowseDetailRecord; the ids are read as ints, matching
     * insertBrowseDetail.
     */
    public List<BrowseDetailRecord> getBrowseDetails(DbHelper dbHelper) {
        List<BrowseDetailRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("browse_detail", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "target_id",
                        "target_type_id"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int targetId = cursor.getInt(cursor.getColumnIndex("target_id"));
                int targetTypeId = cursor.getInt(cursor.getColumnIndex("target_type_id"));
                BrowseDetailRecord browseDetailRecord = new BrowseDetailRecord(openAppId, userId,
                        actionTime, targetCompanyId, targetId, targetTypeId);

                list.add(browseDetailRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every add_to_shelf row into an AddToShelfRecord, with the same columns and int reads
     * as getBrowseDetails.
     */
    public List<AddToShelfRecord> getAddToShelfRecords(DbHelper dbHelper) {
        List<AddToShelfRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("add_to_shelf", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "target_company_id",
                        "target_id",
                        "target_type_id"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int targetCompanyId = cursor.getInt(cursor.getColumnIndex("target_company_id"));
                int targetId = cursor.getInt(cursor.getColumnIndex("target_id"));
                int targetTypeId = cursor.getInt(cursor.getColumnIndex("target_type_id"));
                AddToShelfRecord addToShelfRecord = new AddToShelfRecord(openAppId, userId,
                        actionTime, targetCompanyId, targetId, targetTypeId);

                list.add(addToShelfRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every wake_sleep_app row into a WakeSleepRecord; the action time is whatever
     * insertWakeSleepApp's caller supplied.
     */
    public List<WakeSleepRecord> getWakeSleepApps(DbHelper dbHelper) {
        List<WakeSleepRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("wake_sleep_app", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "open_or_close"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int openOrClose = cursor.getInt(cursor.getColumnIndex("open_or_close"));
                WakeSleepRecord wakeSleepRecord = new WakeSleepRecord(openAppId, userId,
                        actionTime, openOrClose);

                list.add(wakeSleepRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Reads every first_wake_sleep_app row into a FirstWakeSleepRecord, including the stored
     * old_version string.
     */
    public List<FirstWakeSleepRecord> getFirstWakeSleepApps(DbHelper dbHelper) {
        List<FirstWakeSleepRecord> list = new ArrayList<>();

        Cursor cursor = dbHelper.query("first_wake_sleep_app", new String[]{
                        "open_app_id",
                        "user_id",
                        "action_time",
                        "open_or_close",
                        "old_version"},
                null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String openAppId = cursor.getString(cursor.getColumnIndex("open_app_id"));
                int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                long actionTime = cursor.getLong(cursor.getColumnIndex("action_time"));
                int openOrClose = cursor.getInt(cursor.getColumnIndex("open_or_close"));
                String oldVersion = cursor.getString(cursor.getColumnIndex("old_version"));
                FirstWakeSleepRecord firstWakeSleepRecord = new FirstWakeSleepRecord(openAppId, userId,
                        actionTime, openOrClose, oldVersion);

                list.add(firstWakeSleepRecord);
            }
        }
        dbHelper.closeCursor(cursor);
        return list;
    }

    /**
     * Empties both timer tables with match-all deletes; once this runs, queryColumnValues finds no
     * timer ids in them.
     */
    public void clearLessonAndViewerStudy(DbHelper dbHelper) {
        dbHelper.delete("lessonStudy", "1=1", null);
        dbHelper.delete("viewerStudy", "1=1", null);
    }
}
