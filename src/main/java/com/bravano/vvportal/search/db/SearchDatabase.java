/*
 * Wraps a SQLCipher database handle in the shared base database type used for search.
 */
package com.bravano.vvportal.search.db;

import com.bravano.vvportal.data.db.BaseDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchDatabase extends BaseDatabase {

    public SearchDatabase(SQLiteDatabase db) {
        setDatabase(db);
    }
}
