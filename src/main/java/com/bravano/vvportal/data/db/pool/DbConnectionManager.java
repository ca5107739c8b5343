package com.bravano.vvportal.data.db.pool;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.AppDatabaseHelper;

/**
 * Hands out the one connection to the main database. Each openDatabase is paired with a
 * closeDatabase; the database is closed when the last user has closed it.
 */
public class DbConnectionManager {

    private static DbConnectionManager instance;

    private final SQLiteOpenHelper helper;
    private DbConnection connection;
    private int openCount;

    private DbConnectionManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Called once by the application, before any openDatabase. */
    public static synchronized void initialize(Context context) {
        instance = new DbConnectionManager(new AppDatabaseHelper(context));
    }

    public static synchronized DbConnectionManager getInstance() {
        return instance;
    }

    public synchronized DbConnection openDatabase() {
        if (openCount == 0) {
            connection = new DbConnection(helper.getWritableDatabase());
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
