package com.bravano.vvportal.data.db.pool;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.ViewerDatabaseHelper;

/**
 * Hands out the one connection to viewer.db. Each openDatabase is paired with a closeDatabase;
 * the database is closed when the last user has closed it.
 */
public class ContentDbPool {

    private static ContentDbPool instance;

    private final SQLiteOpenHelper helper;
    private DbConnection2 connection;
    private int openCount;

    private ContentDbPool(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Called once by the application, before any openDatabase. */
    public static synchronized void initialize(Context context) {
        instance = new ContentDbPool(new ViewerDatabaseHelper(context));
    }

    public static synchronized ContentDbPool getInstance() {
        return instance;
    }

    public synchronized DbConnection2 openDatabase() {
        if (openCount == 0) {
            connection = new DbConnection2(helper.getWritableDatabase());
        }
        openCount++;
        return connection;
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            connection = null;
        }
    }
}
