package com.bravano.vvportal.data.dao.content;

import com.bravano.vvportal.data.db.pool.DbConnection2;

/**
 * Deletes what viewer.db stores of a book's content, so that it is fetched and stored again. What
 * the reader did in the book (positions, tracks, notes, marks) stays.
 */
public class MediaDbWriter {

    private MediaDbWriter() {
    }

    public static void deleteBook(DbConnection2 db, int bookId) {
        String[] args = {String.valueOf(bookId)};
        db.delete("book", "book_id =?", args);
        db.delete("category", "book_id =?", args);
        db.delete("lesson", "book_id =?", args);
        db.delete("lesson_video", "book_id =?", args);
        db.delete("course_template", "course_id =?", args);
    }
}
