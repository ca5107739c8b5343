package com.bravano.vvportal.data.local.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.database.StatisticDatabaseHelper;

/**
 * The connection to the statistics database (statistic.db), through which StatisticDao records
 * the reading and usage events and StatsFileManager exports them. As with DbConnectionManager for
 * the main database, each openDatabase is paired with a closeDatabase, and the database is closed
 * when the last user has closed it.
 */
public class DbHelper extends DbConnection {

    private static StatisticDatabaseHelper openHelper;
    private static DbHelper instance;
    private static int openCount;

    private DbHelper(SQLiteDatabase db) {
        super(db);
    }

    /** Called once by the application, before any openDatabase. */
    public static synchronized void initialize(Context context) {
        openHelper = new StatisticDatabaseHelper(context);
        instance = null;
        openCount = 0;
    }

    public static synchronized DbHelper openDatabase() {
        if (openCount == 0) {
            instance = new DbHelper(openHelper.getWritableDatabase());
        }
        openCount++;
        return instance;
    }

    public static synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            openHelper.close();
            instance = null;
        }
    }
}
