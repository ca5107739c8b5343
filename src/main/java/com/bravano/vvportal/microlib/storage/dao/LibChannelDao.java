package com.bravano.vvportal.microlib.storage.dao;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

/**
 * Clears the channels kept for a micro-library page in the main database (table lib_channel,
 * which MicroLibDao fills), before the page's channels are loaded again.
 */
public class LibChannelDao {

    private static volatile LibChannelDao instance;

    private LibChannelDao() {
    }

    public static LibChannelDao getInstance() {
        if (instance == null) {
            synchronized (LibChannelDao.class) {
                if (instance == null) {
                    instance = new LibChannelDao();
                }
            }
        }
        return instance;
    }

    /**
     * The page's rows are found by its id and type, the key MicroLibDao writes them under; its
     * order, English name and library id are not needed for that.
     */
    public void resetChannels(int pageType, int pageOrder, int pageId, String pageNameEn, int libraryId) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            dc.delete("lib_channel", "page_id =? AND page_type =?",
                    new String[]{String.valueOf(pageId), String.valueOf(pageType)});
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
