package com.bravano.vvportal.database.migration;

import a.a.b_2;
import a.a.c_2;
import a.a.g.a_2;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.config.ThemePrefs;
import com.bravano.vvportal.data.sqlite.connection.DbConnection;
import com.bravano.vvportal.data.sqlite.connection.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;

public class SeriesChannelNameTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_name(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,name_text TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name(page_id,target_app_id)");
    }

    /**
     * Lint's CheckResult warning is suppressed because the value returned by the final call is not
     * kept.
     */
    @SuppressLint("CheckResult")
    public static void fetchChannelNamesAsync() {
        b_2.a(SeriesChannelNameTable::fetchChannelNames)
                .b(a_2.b())
                .a(SeriesChannelNameTable::onFetchComplete, ErrorLogger::logError);
    }

    /**
     * Database errors are caught and logged here, and the connection is closed in finally on every
     * path.
     */
    private static void fetchChannelNames(c_2 emitter) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // The app id passed here is the same constant used as a column default in the series
            // tables.
            ThemePrefs.updateChannelNames(connection, 1490604340);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void onFetchComplete() {
    }
}
