/*
 * Checks the statistics DAO and export against rows the helpers write straight into the tables,
 * bypassing the DAO's own inserts. The database opens before each test and closes after it. The
 * logged-in user is a global on the application object, so each test sets it first. Every helper
 * row carries user_id 5, the id each test logs in with. The tests cover which users get rows
 * written, which rows the export deletes, and how a timer's rows merge into one span.
 */
package com.bravano.vvportal.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.data.local.db.DbHelper;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.statistic.db.StatisticDao;
import com.bravano.vvportal.statistic.model.AddToShelfRecord;
import com.bravano.vvportal.statistic.model.FlowDownloadRecord;
import com.bravano.vvportal.statistic.model.OpenCloseBookRecord;
import com.bravano.vvportal.statistic.model.TimerStudyRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The statistics' rules: a row is written only for a user; the export deletes the rows it wrote and no
 * other, so no row is sent twice; a timer's rows merge into one span.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticRulesTest {

    private final StatisticDao dao = StatisticDao.getInstance();
    private DbHelper helper;

    @Before
    public void open() {
        helper = DbHelper.openDatabase();
    }

    @After
    public void close() {
        DbHelper.closeDatabase();
    }

    @Test
    public void rowsAreWrittenOnlyForAUser() {
        // With no user, this insert must write nothing, so the read below is empty.
        VVPApplication.instance.user = null;
        dao.insertOpenCloseBook(helper, 7, 42, 3, 1000L, 1, 2);
        assertTrue(dao.getOpenCloseBooks(helper).isEmpty());

        logIn(5);
        // The app's open id becomes the row's userAction, as checked below.
        VVPApplication.instance.appInfo.openAppId = "open-app";
        dao.insertOpenCloseBook(helper, 7, 42, 3, 1000L, 1, 2);
        List<OpenCloseBookRecord> records = dao.getOpenCloseBooks(helper);
        assertEquals(1, records.size());
        OpenCloseBookRecord r = records.get(0);
        assertEquals("open-app", r.userAction);
        assertEquals(5, r.userID);
        assertEquals(7, r.tableCode);
        assertEquals(42, r.bookID);
        assertEquals(3, r.pageNum);
        assertEquals(1000L, r.parentID);
        assertEquals(1, r.innerType);
        assertEquals(2, r.operation);
    }

    @Test
    public void theExportDeletesOnlyWhatItWrote() throws Exception {
        logIn(5);
        // Two flow rows of 100 and 250 come back as one record of 100 + 250 = 350, so
        // getFlowDownloads sums the sizes.
        flow(1000, 100);
        flow(1100, 250);
        row("add_to_shelf", 1000);
        List<FlowDownloadRecord> flows = dao.getFlowDownloads(helper);
        List<AddToShelfRecord> shelf = dao.getAddToShelfRecords(helper);
        assertEquals(1, flows.size());
        assertEquals(350, flows.get(0).dataSize);
        // recorded after the read: neither is in the files, both stay
        flow(System.currentTimeMillis() / 1000 + 100, 40);
        row("add_to_shelf", 2000);

        // Only the shelf and flow lists are passed; the others are null, and the names below show
        // that a null list gives no .sta file.
        File dir = StatsFileManager.buildStatsArchive(helper, null, null, shelf, null, null, null, null, null, null,
                null, null, null, flows);

        assertEquals(Arrays.asList("addToShelf", "usedBand"), names(dir));
        assertEquals(350, staFile(dir, "usedBand").getJSONObject(0).getLong("SZ"));
        // Of the two shelf rows, the one at 1000 was exported and deleted; the one at 2000 stays.
        assertEquals(1, dao.getAddToShelfRecords(helper).size());
        assertEquals(2000, dao.getAddToShelfRecords(helper).get(0).addDate);
        // Of the flow sizes 100, 250 and 40, only the 40 written after the read may remain.
        Cursor left = helper.rawQuery("SELECT SUM(book_file_size) FROM flow_download", null);
        left.moveToNext();
        assertEquals(40, left.getLong(0));
        helper.closeCursor(left);
    }

    @Test
    public void aTimersRowsMergeIntoOneSpan() {
        logIn(5);
        // The t1 rows go in out of order (1300, 1000, 1100) to show that the merge orders by time
        // and not by insertion.
        timer("t1", 1300);
        timer("t1", 1000);
        timer("t1", 1100);
        timer("t2", 2000);

        // Four rows hold two distinct ids, which come back once each, in this order.
        List<String> timers = dao.queryColumnValues(helper, "viewerStudy", "timer_id");
        assertEquals(Arrays.asList("t1", "t2"), timers);
        // The merged list follows the order of the ids given. For t1 the first time is 1000 and
        // the last is 1300, so the span is 1300 - 1000 = 300. t2 has one row, so its span is 0.
        List<TimerStudyRecord> merged = dao.buildTimerRecords(helper, timers);
        assertEquals("300", merged.get(0).til);
        assertEquals("1000", merged.get(0).fat);
        assertEquals("1300", merged.get(0).lat);
        assertEquals(1000, merged.get(0).actionTime);
        assertEquals("0", merged.get(1).til);
    }

    private static void logIn(int id) {
        // Only the id is set; it is all the statistics rows need here.
        ChannelInfo user = new ChannelInfo();
        user.id = id;
        VVPApplication.instance.user = user;
    }

    private void flow(long time, long size) {
        ContentValues cv = values(time);
        cv.put("book_id", 42);
        cv.put("flow_log_type", 1);
        cv.put("book_file_size", size);
        helper.insert("flow_download", null, cv);
    }

    private void row(String table, long time) {
        helper.insert(table, null, values(time));
    }

    private void timer(String id, long time) {
        ContentValues cv = values(time);
        cv.put("timer_id", id);
        helper.insert("viewerStudy", null, cv);
    }

    private static ContentValues values(long time) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", 5);
        cv.put("action_time", time);
        return cv;
    }

    /** The event names of the .sta files, sorted. */
    private static List<String> names(File dir) {
        // File.list gives no set order, hence the sort. A name without "_and" would make substring
        // throw.
        String[] names = dir.list();
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], names[i].endsWith(".sta"));
            names[i] = names[i].substring(0, names[i].indexOf("_and"));
        }
        return Arrays.asList(names);
    }

    /**
     * Returns the first file whose name starts with the event and "_and", read as a UTF-8 JSON
     * array, or null if there is none.
     */
    private static JSONArray staFile(File dir, String event) throws Exception {
        for (File f : dir.listFiles()) {
            if (f.getName().startsWith(event + "_and")) {
                return new JSONArray(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            }
        }
        return null;
    }
}
