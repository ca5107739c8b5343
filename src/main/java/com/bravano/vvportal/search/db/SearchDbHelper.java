package com.bravano.vvportal.search.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens search.db for SearchDatabaseCache. The database is opened with the key that
 * SearchDatabaseCache.getSearchDatabase is given; no code reads or writes a table in it yet (the
 * search history lives in the main database), so it creates none.
 */
public class SearchDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "search.db";
    private static final int DB_VERSION = 1;

    /** pswd is the cache's password; opening goes by the key given to getSearchDatabase. */
    public SearchDbHelper(Context context, String pswd) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
