/*
 * Caches per-book column data (column count and an is-over flag) for a channel in page_column.
 * savePageColumn upserts one book by first asking hasPageColumn, then updating or inserting.
 * savePageColumns runs it over a list with one shared ContentValues. getPageColumn reads a cached
 * row back as a PageColumnInfo.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.entity.PageColumnInfo;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.BookInfo;

import java.util.List;

public class PageColumnDao {

    /**
     * Lazily created singleton; volatile for the double-checked getInstance.
     */
    private static volatile PageColumnDao instance;

    private PageColumnDao() {
    }

    public static PageColumnDao getInstance() {
        if (instance == null) {
            synchronized (PageColumnDao.class) {
                if (instance == null) {
                    instance = new PageColumnDao();
                }
            }
        }

        return instance;
    }

    /**
     * 读取栏目
     *
     * @return 栏目信息
     */
    public PageColumnInfo getPageColumn(DbConnection dc, int cId, int bId) {
        // Null when no row matches channel and book; only the first matching row is read.
        PageColumnInfo pci = null;
        Cursor c = dc.query("page_column", null,
                "channel_id =? AND book_id =?",
                new String[]{String.valueOf(cId), String.valueOf(bId)}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                int isOver = c.getInt(c.getColumnIndex("column_is_over"));
                int columnCount = c.getInt(c.getColumnIndex("column_count"));
                pci = new PageColumnInfo(cId, bId, columnCount, isOver);
            }
        }

        dc.closeCursor(c);
        return pci;
    }

    /**
     * 保存栏目数量
     *
     * @param values     复用的 ContentValues
     * @param bookInfo   书信息
     * @param channelId  频道id
     */
    public void savePageColumn(DbConnection dc, ContentValues values, BookInfo bookInfo, int channelId) {
        // Cleared first because the caller passes the same ContentValues for every book.
        values.clear();

        values.put("book_id", bookInfo.id);

        // A value of -1 marks a field as absent. The column is left out, so an update keeps the
        // stored value and an insert leaves the column to the table default.
        if (channelId != -1)
            values.put("channel_id", channelId);

        if (bookInfo.columnIsOver != -1)
            values.put("column_is_over", bookInfo.columnIsOver);

        if (bookInfo.columnCount != -1)
            values.put("column_count", bookInfo.columnCount);

        // Upsert keyed on channel and book; the existence check and the write use the same pair.
        if (hasPageColumn(dc, channelId, bookInfo.id)) {
            dc.update("page_column", values,
                    "book_id =? AND channel_id =?",
                    new String[]{String.valueOf(bookInfo.id), String.valueOf(channelId)});

        } else {
            dc.insert("page_column", "channel_id", values);
        }
    }

    public void savePageColumns(DbConnection dc, List<BookInfo> bookInfoList, int channelId) {
        // One ContentValues serves the whole list; savePageColumn clears it per book.
        ContentValues values = new ContentValues();
        for (BookInfo info : bookInfoList) {
            savePageColumn(dc, values, info, channelId);
        }
    }

    /**
     * 是否有栏目信息
     *
     * @return 有该栏目缓存 则 true
     */
    public boolean hasPageColumn(DbConnection dc, int cId, int bId) {
        // Only the row count matters, so a single column is projected.
        Cursor c = dc.query("page_column", new String[]{"column_is_over"},
                "channel_id =? AND book_id =?",
                new String[]{String.valueOf(cId), String.valueOf(bId)}, null, null, null);

        boolean result = false;
        if (c != null) {
            if (0 != c.getCount()) {
                result = true;
            }
        }

        dc.closeCursor(c);
        return result;
    }
}
