package com.bravano.vvportal.microlib.data.store;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

/**
 * Records in the main database (table lib_update_time) when a micro-library request last
 * succeeded, by page, app, library, library identifier and request type, as series_channel_api_time
 * does for the store's pages.
 */
public class LibraryUpdater {

    private static volatile LibraryUpdater instance;

    private LibraryUpdater() {
    }

    public static LibraryUpdater getInstance() {
        if (instance == null) {
            synchronized (LibraryUpdater.class) {
                if (instance == null) {
                    instance = new LibraryUpdater();
                }
            }
        }
        return instance;
    }

    /** Sets the time to now, adding the row on the first call. */
    public void markUpdated(int pageId, int appId, int libraryId, String identifier, int apiType) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            String where = "page_id =? AND app_id =? AND library_id =? AND lib_identifier =? AND api_type =?";
            String[] args = {String.valueOf(pageId), String.valueOf(appId), String.valueOf(libraryId),
                    identifier, String.valueOf(apiType)};
            if (dc.update("lib_update_time", values, where, args) == 0) {
                values.put("page_id", pageId);
                values.put("app_id", appId);
                values.put("library_id", libraryId);
                values.put("lib_identifier", identifier);
                values.put("api_type", apiType);
                dc.insert("lib_update_time", null, values);
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
