package com.bravano.vvportal.data.db;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Hands out the one open connection to a SQLCipher database. Each getDatabase is paired with a
 * closeDatabase; the database is closed when the last user has closed it. Subclasses set the
 * helper in their constructor and wrap the opened database in their own BaseDatabase type.
 */
public abstract class BaseDbManager {

    private SQLiteOpenHelper helper;
    private BaseDatabase database;
    private int openCount;

    protected void setOpenHelper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Opens the database with the given key on the first call; later calls, until the last
     * closeDatabase, return the same wrapper. A failed open is not counted.
     */
    public synchronized BaseDatabase getDatabase(String key) {
        if (openCount == 0) {
            database = wrapDatabase(helper.getWritableDatabase(key));
        }
        openCount++;
        return database;
    }

    protected abstract BaseDatabase wrapDatabase(SQLiteDatabase db);

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
            database = null;
        }
    }
}
