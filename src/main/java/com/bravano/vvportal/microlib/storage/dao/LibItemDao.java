/*
 * Tells whether an item is a favourite by asking lib_collect for a row that matches all five keys.
 * The cursor and the shared connection are both released in finally.
 */
package com.bravano.vvportal.microlib.storage.dao;

import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

/**
 * Reads the micro-library favourites in the main database (table lib_collect): one row per
 * collected item of a group, library, library type and library identifier.
 */
public class LibItemDao {

    private static volatile LibItemDao instance;

    private LibItemDao() {
    }

    public static LibItemDao getInstance() {
        if (instance == null) {
            synchronized (LibItemDao.class) {
                if (instance == null) {
                    instance = new LibItemDao();
                }
            }
        }
        return instance;
    }

    public boolean isCollected(int groupId, int itemId, int libId, int libType, String libIdentifier) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        // The cursor is declared before the try so that finally can reach it, even when the query
        // throws before assigning it.
        Cursor c = null;
        try {
            c = dc.query("lib_collect", new String[]{"item_id"},
                    "group_id =? AND item_id =? AND lib_id =? AND lib_type =? AND lib_identifier =?",
                    new String[]{String.valueOf(groupId), String.valueOf(itemId), String.valueOf(libId),
                            String.valueOf(libType), libIdentifier}, null, null, null);
            // On a fresh cursor, moveToNext moves to the first row, so an empty result gives
            // false. A null cursor also gives false, and several matching rows still give true.
            return c != null && c.moveToNext();
        } finally {
            // The cursor is closed before the connection it was read from.
            dc.closeCursor(c);
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
