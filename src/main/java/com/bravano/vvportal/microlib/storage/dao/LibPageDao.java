/*
 * Stores a micro-library's pages in table lib_page through one lazily created shared instance.
 * savePages opens the pooled connection, deletes the rows kept under both the library id and
 * identifier, then inserts one row per page, and closes the connection in finally even when a
 * statement throws.
 */
package com.bravano.vvportal.microlib.storage.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.microlib.model.LibraryPage;

import java.util.List;

/**
 * Keeps the pages (tabs) of a micro-library in the main database (table lib_page), under the
 * library id and its identifier.
 */
public class LibPageDao {

    /**
     * volatile makes the double-checked locking below hand other threads a fully built instance.
     */
    private static volatile LibPageDao instance;

    private LibPageDao() {
    }

    public static LibPageDao getInstance() {
        if (instance == null) {
            synchronized (LibPageDao.class) {
                // Checked again under the lock so two threads racing past the first check build
                // only one instance.
                if (instance == null) {
                    instance = new LibPageDao();
                }
            }
        }
        return instance;
    }

    /** The pages replace those kept for the library; an empty list leaves it with none. */
    public void savePages(int libId, String libIdentifier, List<LibraryPage> pages) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            // Deleting first means pages missing from the new list leave no rows behind.
            dc.delete("lib_page", "lib_id =? AND lib_identifier =?",
                    new String[]{String.valueOf(libId), libIdentifier});
            ContentValues values = new ContentValues();
            for (LibraryPage page : pages) {
                // One ContentValues is reused, so clearing it keeps the previous page's values out
                // of this row.
                values.clear();
                values.put("lib_id", libId);
                values.put("lib_identifier", libIdentifier);
                values.put("page_id", page.pageId);
                values.put("page_name", page.pageName);
                values.put("page_name_en", page.pageNameEn);
                values.put("page_order", page.pageOrder);
                values.put("page_display", page.pageDisplay);
                values.put("page_type", page.pageType);
                values.put("company_id", page.companyId);
                values.put("library_id", page.libraryId);
                dc.insert("lib_page", null, values);
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
