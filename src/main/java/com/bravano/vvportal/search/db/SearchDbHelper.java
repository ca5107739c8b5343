package com.bravano.vvportal.search.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens search.db for SearchDatabaseCache. The database is opened with the key that
 * SearchDatabaseCache.getSearchDatabase is given. It holds the text of the books' pages for the
 * search in a book (BookTextDao); the search history lives in the main database.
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
        db.execSQL("CREATE TABLE book_text(book_id INTEGER DEFAULT 0" +
                ",item_id INTEGER DEFAULT 0" +
                ",page INTEGER DEFAULT 0" +
                ",content TEXT DEFAULT ''" +
                ",box_left REAL DEFAULT 0" +
                ",box_top REAL DEFAULT 0" +
                ",box_right REAL DEFAULT 0" +
                ",box_bottom REAL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
