/*
 * Manages each member's shelf in book_shelf, where a row is identified by member_id, id and type
 * and also carries add_time, order_no and item_add_book_count. Adding and copying both insert
 * plain rows, so getShelfItemExists is the guard that stops migration from giving a member the
 * same id and type twice. Removal acts only on type 1 rows, while the count reset and the series
 * sync act on type 2 rows, which the sync joins to the series table by id. Methods that read
 * VVPApplication.instance.user do nothing, or return false, when it is null.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.data.db.pool.DbConnection;

import java.util.ArrayList;

public class BookShelfDao {

    private static volatile BookShelfDao instance;

    private BookShelfDao() {
    }

    public static BookShelfDao getInstance() {
        if (instance == null) {
            synchronized (BookShelfDao.class) {
                if (instance == null) {
                    instance = new BookShelfDao();
                }
            }
        }
        return instance;
    }

    /**
     * New items start with order_no 0 and the current time in milliseconds as add_time. No
     * existence check is made here, and the return value is whatever dbConnection.insert reports.
     */
    public long insertShelfItem(DbConnection dbConnection, int memberId, int id, int resourceType) {
        ContentValues cv = new ContentValues();
        cv.put("member_id", memberId);
        cv.put("id", id);
        cv.put("type", resourceType);
        cv.put("add_time", System.currentTimeMillis());
        cv.put("order_no", 0);

        return dbConnection.insert("book_shelf", "id", cv);
    }

    /**
     * Parameters come in id, type, member order, but the selection arguments are built in member,
     * id, type order to match the placeholders. Returns 1 when at least one row matches and 0
     * otherwise, including for a null cursor.
     */
    public int getShelfItemExists(DbConnection dbConnection, int id, int resourceType, int memberId) {
        int exist = 0;
        String selection = "member_id =?" + " AND " + "id =?" + " AND " + "type =?";
        String[] selectionArgs = new String[]{String.valueOf(memberId), String.valueOf(id), String.valueOf(resourceType)};

        Cursor cursor = dbConnection.query(
                "book_shelf",
                new String[]{
                        "id"
                },
                selection,
                selectionArgs,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() != 0) {
            exist = 1;
        }
        dbConnection.closeCursor(cursor);

        return exist;
    }

    // 只有series有用
    public void resetAddBookCount(DbConnection dbConnection, int id) {

        if (VVPApplication.instance.user != null) {

            int memberId = VVPApplication.instance.user.id;
            ContentValues cv = new ContentValues();
            cv.put("item_add_book_count", 0);
            // Only the current member's type 2 row with this id is zeroed, and other columns are
            // left as they are.
            dbConnection.update("book_shelf", cv, "member_id =? AND type =? AND id =?", new String[]{String.valueOf(memberId), String.valueOf(2), String.valueOf(id)});
        }
    }

    /**
     * Old rows stay in place, because the method only adds copies. If oldIdMember equals
     * newIdMember, every row already exists for the target, so nothing is inserted.
     */
    public void migrateShelf(DbConnection dbConnection, int oldIdMember, int newIdMember) {

        Cursor cursor = dbConnection.query("book_shelf"
                , null
                , "member_id =?"
                , new String[]{String.valueOf(oldIdMember)}
                , null
                , null
                , null);

        if (cursor != null) {
            ContentValues cv = new ContentValues();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // Each candidate is checked with a separate query while this cursor is still open,
                // so items the new member already has keep their own add_time and order_no.
                if (getShelfItemExists(dbConnection, id, type, newIdMember) != 1) {
                    replaceShelfItem(dbConnection
                            , cv
                            , newIdMember
                            , id
                            , type
                            , cursor.getLong(cursor.getColumnIndex("add_time"))
                            , cursor.getInt(cursor.getColumnIndex("order_no"))
                            , cursor.getInt(cursor.getColumnIndex("item_add_book_count")));
                }
            }
            cursor.close();
        }
    }

    /**
     * Writes one full row for the new member using the shared cv, clearing it first so that no
     * value from the previously copied row remains.
     */
    private void replaceShelfItem(DbConnection dbConnection, ContentValues cv, int memberId, int id, int type, long addTime, int orderNo, int itemAddBookCount) {
        cv.clear();
        cv.put("member_id", memberId);
        cv.put("id", id);
        cv.put("type", type);
        cv.put("add_time", addTime);
        cv.put("order_no", orderNo);
        cv.put("item_add_book_count", itemAddBookCount);
        dbConnection.insert("book_shelf", "id", cv);
    }

    public void removeShelfItems(DbConnection dbConnection, ArrayList<BookEntry> deleteArray) {
        if (VVPApplication.instance.user != null) {
            // The args array is reused across the loop: the member and type slots stay fixed at
            // the current user id and 1, and only the id slot is rewritten for each entry.
            String[] args = new String[]{String.valueOf(VVPApplication.instance.user.id), "", String.valueOf(1)};
            for (BookEntry entry : deleteArray) {
                int bookId = entry.item.id;
                args[1] = String.valueOf(bookId);
                String where = "member_id =?"
                        + " AND " + "id =?"
                        + " AND " + "type =?";
                dbConnection.delete("book_shelf", where, args);
            }
        }
    }

    public boolean syncSeriesBooks(DbConnection dbConnection, int seriesId, String extra, boolean isAuth) {

        if (VVPApplication.instance.user != null) {

            String bookId = "";
            String clientType = "";

            int memberId = VVPApplication.instance.user.id;
            // member_id =? AND type =? AND id =?
            Cursor cursor = dbConnection.rawQuery(
                    "SELECT bs.item_add_book_count,s.series_book_id,s.series_identifier FROM " + "book_shelf" + " AS bs"
                            + " INNER JOIN series AS s"
                            + " ON bs.id = s.series_id"
                            + " WHERE bs.member_id =? AND bs.type =? AND bs.id =?",
                    new String[]{String.valueOf(memberId), String.valueOf(2), String.valueOf(seriesId)});

            if (cursor != null) {
                // If several rows match, the values from the last one win; if none match,
                // clientType stays empty and the method returns false.
                while (cursor.moveToNext()) {
                    bookId = cursor.getString(cursor.getColumnIndex("series_book_id"));
                    clientType = cursor.getString(cursor.getColumnIndex("series_identifier"));
                }
            }

            dbConnection.closeCursor(cursor);

            if (!TextUtils.isEmpty(clientType)) {
                // Syncing is handed to BookDataRepository only when the series has a non-empty
                // identifier, and its result becomes this method's result.
                return BookDataRepository.getInstance().syncSeriesBooks(dbConnection, seriesId, extra, bookId, isAuth);
            }
        }

        return false;
    }
}
