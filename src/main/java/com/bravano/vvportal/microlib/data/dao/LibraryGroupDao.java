/*
 * Writes each group of a micro-library as one row of lib_group, first deleting any row kept under
 * the same library id, library identifier and group id, so saving a group twice leaves one row.
 * saveGroups opens the shared connection once for the whole list and closes it in finally. An
 * empty list writes nothing; a null list fails before any row is touched.
 */
package com.bravano.vvportal.microlib.data.dao;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.microlib.model.LibraryGroup;

import java.util.List;

/**
 * Keeps a micro-library's groups in the main database (table lib_group), one row per group of a
 * library and library identifier. The group's items are kept by LibraryItemStore.
 */
public class LibraryGroupDao {

    /**
     * volatile lets a thread that reads a non-null instance outside the lock also see it fully
     * constructed.
     */
    private static volatile LibraryGroupDao instance;

    private LibraryGroupDao() {
    }

    public static LibraryGroupDao getInstance() {
        if (instance == null) {
            synchronized (LibraryGroupDao.class) {
                // The second check stops two threads that both passed the first one from each
                // building an instance.
                if (instance == null) {
                    instance = new LibraryGroupDao();
                }
            }
        }
        return instance;
    }

    /** A group already kept for the library is replaced by the new one. */
    public void saveGroups(int libId, String libIdentifier, List<LibraryGroup> groups) {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            // One holder is reused for every group, and clear() below empties it before each
            // group's values are put.
            ContentValues values = new ContentValues();
            for (LibraryGroup group : groups) {
                // The row is found by the same three keys the insert writes, so for example saving
                // group 7 of library 3 again replaces that row only.
                dc.delete("lib_group", "lib_id =? AND lib_identifier =? AND group_id =?",
                        new String[]{String.valueOf(libId), libIdentifier, String.valueOf(group.groupId)});
                values.clear();
                values.put("lib_id", libId);
                values.put("lib_identifier", libIdentifier);
                values.put("group_id", group.groupId);
                // Some columns differ from their field names: code goes to group_identify,
                // sublibId to library_id and subChannelId to channel_id.
                values.put("group_identify", group.code);
                values.put("library_id", group.sublibId);
                values.put("group_name", group.groupName);
                values.put("group_description", group.groupDescription);
                values.put("group_online", group.groupOnline);
                values.put("group_deleted", group.groupDeleted);
                values.put("create_time", group.createdTime);
                values.put("update_time", group.updateTime);
                values.put("group_filter_type", group.groupFilterType);
                values.put("group_param", group.groupParam);
                values.put("group_cover_url", group.groupCover);
                values.put("group_cover_pad_x_url", group.groupPadXCover);
                values.put("group_cover_pad_y_url", group.groupPadYCover);
                values.put("company_id", group.companyId);
                values.put("channel_id", group.subChannelId);
                values.put("group_order", group.groupOrder);
                values.put("business_cover", group.businessCover);
                values.put("business_title", group.businessTitle);
                values.put("business_desc", group.businessDesc);
                dc.insert("lib_group", null, values);
            }
        } finally {
            // Runs even when a delete or insert throws, so each openDatabase call is matched by a
            // closeDatabase call.
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
