/*
 * Reads and writes per-book download records in the "download_info" table, keyed by book id and
 * member id, and turns rows into Book objects. syncInfo finds the current user's row and fills in
 * name, cover and type from BookDataRepository. It then hands off to mergeInfo, which either
 * updates the found Book in memory or inserts a fresh row through insertInfo. queryInfo reads a
 * row without those book details. deleteInfo removes rows by book id alone. One shared instance is
 * handed out by getInstance.
 */
package com.bravano.vvportal.download.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;

public class DownloadInfoDao {
    private static volatile DownloadInfoDao instance;

    private DownloadInfoDao() {}

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create only
     * one instance.
     */
    public static DownloadInfoDao getInstance() {
        if (instance == null) {
            synchronized (DownloadInfoDao.class) {
                if (instance == null) {
                    instance = new DownloadInfoDao();
                }
            }
        }
        return instance;
    }

    /**
     * The selection slot is always false here. download_is_offline counts as offline only when it
     * equals 1, because insertInfo writes 2 for not offline.
     */
    private Book createFromCursor(Cursor c, String bookName, String thumb, int bookType, int currentPage) {
        return new Book(
                c.getInt(c.getColumnIndex("download_book_id")),
                currentPage,
                c.getInt(c.getColumnIndex("download_member_id")),
                c.getInt(c.getColumnIndex("download_media_progress")),
                c.getInt(c.getColumnIndex("download_pdf_progress")),
                c.getInt(c.getColumnIndex("download_media_status")),
                c.getInt(c.getColumnIndex("download_pdf_status")),
                c.getInt(c.getColumnIndex("download_is_offline")) == 1,
                false,
                bookName,thumb,bookType);
    }

    /**
     * With no stored record, a row is inserted from bookInfo. Otherwise the offline flag can only
     * be switched on here: a stored true stays true and a stored false takes isNewAdd. Selection
     * always takes isAutoStart. Changes to an existing book are made in memory only and are not
     * written back to the table.
     */
    private Book mergeInfo(DbConnection2 db, int bookId, int currentPage, boolean isNewAdd, boolean isAutoStart, Book book, BookInfo bookInfo) {
        if (book == null) {
            book = insertInfo(db, bookId, currentPage, isNewAdd, isAutoStart, bookInfo.name, bookInfo.cover, bookInfo.type);
        } else {
            if (!book.isOffline) {
                book.isOffline = isNewAdd;
            }
            book.isSelected = isAutoStart;
        }
        return book;
    }

    /**
     * A new record starts with both progress and both status values at 0 and belongs to the user
     * held in VVPApplication.instance.user; needCache becomes the offline flag.
     */
    private Book insertInfo(DbConnection2 db, int bookId, int currentPage, boolean needCache, boolean isAutoStart, String bookName, String thumb, int bookType) {
        Book book = new Book(
                bookId, currentPage, VVPApplication.instance.user.id, 0, 0,
                0, 0, needCache, isAutoStart, bookName,thumb,bookType);

        ContentValues values = new ContentValues();
        values.put("download_book_id", book.bookId);
        values.put("download_member_id", book.memberId);
        values.put("download_media_progress", book.mediaProgress);
        values.put("download_pdf_progress", book.pdfProgress);
        values.put("download_media_status", book.mediaStatus);
        values.put("download_pdf_status", book.pdfStatus);
        // Offline is stored as 1 and not offline as 2, matching the == 1 test in createFromCursor.
        values.put("download_is_offline", book.isOffline ? 1 : 2);
        db.insert("download_info", "download_book_id", values);
        return book;
    }

    /**
     * createFromCursor reads every one of these columns by name, so each must stay in this list
     * for queryInfo and syncInfo.
     */
    private String[] getColumns() {
        return new String[] {
                "download_book_id", "download_member_id", "download_media_progress",
                "download_pdf_progress", "download_media_status", "download_pdf_status",
                "download_is_offline"
        };
    }

    /**
     * Only the first matching row is used, built with empty name and thumb, type 0 and current
     * page -1. Returns null when no row matches.
     */
    public Book queryInfo(DbConnection2 db, int bookId, int memberId) {
        Cursor c = db.query("download_info", getColumns(),
                "download_book_id =? AND download_member_id =?",
                new String[] { String.valueOf(bookId), String.valueOf(memberId)},
                null, null, null);

        Book book = null;
        if (c != null && c.moveToNext()) {
            book = createFromCursor(c, "", "", 0, -1);
        }
        db.closeCursor(c);
        return book;
    }

    public Book syncInfo(DbConnection2 db, DbConnection dbConn, int bookId, int currentPage, boolean isNewAdd, boolean isAutoStart) {
        // The member id comes from the logged-in user rather than a parameter, so only that user's
        // rows are seen.
        String[] whereParams = { String.valueOf(bookId), String.valueOf(VVPApplication.instance.user.id) };
        String[] columns = getColumns();
        BookInfo bookInfo = BookDataRepository.getInstance().getBook(dbConn, db, bookId);
        Book book = null;
        Cursor c = db.query("download_info", columns,
                "download_book_id =? AND download_member_id =?",
                whereParams, null, null, null);
        if (c != null) {
            // If more than one row matches, each pass overwrites book, so the last row wins.
            while(c.moveToNext()) {
                 book = createFromCursor(c, bookInfo.name, bookInfo.cover, bookInfo.type, currentPage);
            }
        }
        db.closeCursor(c);
        // When no row was found, mergeInfo inserts one, so a Book is returned in either case.
        return mergeInfo(db, bookId, currentPage, isNewAdd, isAutoStart, book, bookInfo);
    }

    public void deleteInfo(DbConnection2 db, int bookId) {
        // The filter is on book id only, so the rows of every member for that book are removed.
        db.delete("download_info", "download_book_id =?", new String[] { String.valueOf(bookId) });
    }
}
