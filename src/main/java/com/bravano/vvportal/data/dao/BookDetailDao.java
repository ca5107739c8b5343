/*
 * Keeps one introduction text and one introduction image string per book id in tbl_book_detail.
 * saveBookDetail overwrites a book's entry, and getBookDetail returns it as a two-element array of
 * intro followed by image.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;

public class BookDetailDao {

    private static volatile BookDetailDao instance;

    private BookDetailDao() {
    }

    public static BookDetailDao getInstance() {
        if (instance == null) {
            synchronized (BookDetailDao.class) {
                if (instance == null) {
                    instance = new BookDetailDao();
                }
            }
        }
        return instance;
    }

    public void saveBookDetail(DbConnection dbConnection, int bookId, String intro, String introImage) {
        // Removing the earlier entry first leaves a single row per book.
        dbConnection.delete(
                "tbl_book_detail",
                "book_id =?",
                new String[]{String.valueOf(bookId)});

        ContentValues cv = new ContentValues();
        // The id is stored as a string, the same form used by the delete above and by the lookup
        // in getBookDetail.
        cv.put("book_id", String.valueOf(bookId));
        cv.put("book_intro", intro);
        cv.put("book_intro_2", introImage);
        dbConnection.insert(
                "tbl_book_detail",
                "book_id",
                cv);
    }

    public String[] getBookDetail(DbConnection dbConnection, int bookId) {
        // Empty strings are returned when no row exists; a stored row with null columns can still
        // give null elements.
        String intro = "";
        String introImage = "";
        Cursor cursor = dbConnection.query(
                "tbl_book_detail",
                null,
                "book_id =?",
                new String[]{String.valueOf(bookId)},
                null,
                null,
                null);
        if (cursor != null && cursor.moveToNext()) {
            intro = cursor.getString(cursor.getColumnIndex("book_intro"));
            introImage = cursor.getString(cursor.getColumnIndex("book_intro_2"));
        }
        dbConnection.closeCursor(cursor);
        return new String[]{intro, introImage};
    }
}
