/*
 * Runs the app's start and then lists the tables of its three databases, each reached through its
 * own opener: the main pool, the content pool for viewer.db and the statistics helper. Each
 * database is opened, read and closed before the next one opens. Every expected table name must be
 * present, and extra tables do not fail the test.
 */
package com.bravano.vvportal.data;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.local.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The start opens the main database, viewer.db and statistic.db with all their tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseStartTest {

    @Test
    public void startLeavesTheThreeDatabasesWithTheirTables() throws Exception {
        // Nothing else in this test creates tables, so the assertions rest on what the start
        // leaves behind.
        AppHost.start();

        Set<String> main = tables(DbConnectionManager.getInstance().openDatabase());
        DbConnectionManager.getInstance().closeDatabase();
        Set<String> viewer = tables(ContentDbPool.getInstance().openDatabase());
        ContentDbPool.getInstance().closeDatabase();
        Set<String> statistic = tables(DbHelper.openDatabase());
        DbHelper.closeDatabase();

        for (String t : new String[]{"book", "series", "book_shelf", "buy_record", "api_request", "web_url",
                "page_column", "point_record", "growth_record", "period_goods", "alipay"}) {
            assertTrue(t, main.contains(t));
        }
        for (String t : new String[]{"download_info", "book_info", "viewer_state", "epub_mark", "question"}) {
            assertTrue(t, viewer.contains(t));
        }
        for (String t : new String[]{"open_close_book", "view_page", "flow_download", "viewContents", "lessonStudy"}) {
            assertTrue(t, statistic.contains(t));
        }
    }

    private static Set<String> tables(DbConnection db) {
        Set<String> names = new HashSet<>();
        // sqlite_master holds one row per schema object; filtering on type 'table' leaves out
        // indexes, views and triggers.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        // The cursor is released through the connection that made it, rather than with its own
        // close.
        db.closeCursor(c);
        return names;
    }
}
