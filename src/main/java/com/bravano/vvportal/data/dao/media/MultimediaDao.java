package com.bravano.vvportal.data.dao.media;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaControlState;

import java.util.List;

/**
 * Stores a book's media content as the parser brings it: the book's header row, its catalogue
 * and, through MultimediaFilesDao, its lessons. BookDbWriter.loadBookMultimedia reads it back.
 */
public class MultimediaDao {

    private static volatile MultimediaDao instance;

    private MultimediaDao() {
    }

    public static MultimediaDao getInstance() {
        if (instance == null) {
            synchronized (MultimediaDao.class) {
                if (instance == null) {
                    instance = new MultimediaDao();
                }
            }
        }
        return instance;
    }

    /** Deletes the book's stored catalogue and lessons, before new ones are stored. */
    public void deleteOldLessons(DbConnection2 db, int bookId) {
        String[] args = {String.valueOf(bookId)};
        db.delete("category", "book_id =?", args);
        db.delete("lesson", "book_id =?", args);
    }

    public void insertCategories(DbConnection2 db, List<MediaControlState> categories) {
        ContentValues values = new ContentValues();
        for (MediaControlState state : categories) {
            values.clear();
            values.put("book_id", state.bookId);
            values.put("parent_id", state.parentId);
            values.put("category_id", state.categoryId);
            values.put("category_name", state.name);
            values.put("category_level", state.level);
            values.put("category_order", state.index);
            values.put("category_type", state.type);
            values.put("file_id", state.fileId);
            values.put("serial_num", state.serial);
            db.insert("category", null, values);
        }
    }

    /**
     * Writes the book's header, keeping its last page and state. A time stamp below 0 means none
     * came with the content, so the time of saving (in seconds, as the server's) stands for it:
     * the content is then stored again only when the server's copy is newer.
     */
    public void insertLesson(DbConnection2 db, BookMultimedia root) {
        ContentValues values = new ContentValues();
        values.put("book_type", root.bookType);
        values.put("book_name", root.bookName);
        values.put("book_author", root.author);
        values.put("book_cover", root.cover);
        values.put("book_path", root.filePath);
        values.put("category_id", root.categoryId);
        values.put("book_count", root.lessonCount);
        values.put("update_time", root.timeStamp < 0
                ? System.currentTimeMillis() / 1000L : root.timeStamp);
        if (db.update("book", values, "book_id =?", new String[]{String.valueOf(root.bookId)}) == 0) {
            values.put("book_id", root.bookId);
            db.insert("book", null, values);
        }
    }

    /**
     * Marks again, on the lessons just stored, those the member has opened: their rows are new,
     * while the member's open records of the book (viewer_state) stay.
     */
    public void updateRRank(DbConnection2 db, int bookId, int userId) {
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        String book = String.valueOf(bookId);
        db.update("lesson", values, "book_id =? AND read_state =0 AND lesson_id IN"
                        + " (SELECT media_id FROM viewer_state WHERE book_id =? AND chapter_index =?"
                        + " AND media_id <>0)",
                new String[]{book, book, String.valueOf(userId)});
    }
}
