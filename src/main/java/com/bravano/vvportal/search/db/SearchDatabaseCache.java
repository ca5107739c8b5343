/*
 * Manages the search database: the constructor installs a helper built from the application
 * context and the given password, the base manager opens the database, and wrapDatabase turns the
 * handle into a SearchDatabase.
 */
package com.bravano.vvportal.search.db;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.BaseDatabase;
import com.bravano.vvportal.data.db.BaseDbManager;

import net.sqlcipher.database.SQLiteDatabase;

public class SearchDatabaseCache extends BaseDbManager {

    public SearchDatabaseCache(String searchPswd){
        super();
        setOpenHelper(new SearchDbHelper(VVPApplication.instance, searchPswd));
    }

    @Override
    public BaseDatabase getDatabase(String key) {
        return getSearchDatabase(key);
    }

    @Override
    protected BaseDatabase wrapDatabase(SQLiteDatabase db) {
        return new SearchDatabase(db);
    }

    /**
     * Synchronized so concurrent callers reach the base manager one at a time; the cast depends on
     * wrapDatabase returning SearchDatabase.
     */
    public synchronized SearchDatabase getSearchDatabase(String key) {
        return (SearchDatabase) super.getDatabase(key);
    }
}
