package com.bravano.vvportal.data.dao.book;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.epubx.activity.bean.EpubCatalogItem;
import com.bravano.vvportal.epubx.activity.bean.EpubMarkItem;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaControlState;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes what viewer.db keeps of a book: its stored content and lessons, where the
 * reader stands in it, and the reader's tracks, notes, marks and lesson pages.
 */
public class BookDbWriter {

    private static volatile BookDbWriter instance;

    private BookDbWriter() {
    }

    public static BookDbWriter getInstance() {
        if (instance == null) {
            synchronized (BookDbWriter.class) {
                if (instance == null) {
                    instance = new BookDbWriter();
                }
            }
        }
        return instance;
    }

    private static String[] args(Object... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    // ---- book ----

    /** Writes the page last read, adding the book's row when it has none yet. */
    public void updateLastPage(DbConnection2 db, int bookId, int lastPage) {
        ContentValues values = new ContentValues();
        values.put("last_page", lastPage);
        if (db.update("book", values, "book_id =?", args(bookId)) == 0) {
            values.put("book_id", bookId);
            db.insert("book", null, values);
        }
    }

    /** The server time stamp of the stored copy of the book's content; 0 when none is stored. */
    public long getTimeStamp(DbConnection2 db, int bookId) {
        long timeStamp = 0;
        Cursor c = db.query("book", new String[]{"update_time"}, "book_id =?", args(bookId),
                null, null, null);
        if (c != null && c.moveToNext()) {
            timeStamp = c.getLong(0);
        }
        db.closeCursor(c);
        return timeStamp;
    }

    public ArrayList<Integer> getBookIds(DbConnection2 db, int status) {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = db.query("book", new String[]{"book_id"}, "book_status =?", args(status),
                null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        db.closeCursor(c);
        return ids;
    }

    public void updateBookStatus(DbConnection2 db, int bookId, int status) {
        ContentValues values = new ContentValues();
        values.put("book_status", status);
        db.update("book", values, "book_id =?", args(bookId));
    }

    /** Sets the lesson count of each book back to 0. */
    public void resetBookCounts(DbConnection2 db, ArrayList<Integer> bookIds) {
        ContentValues values = new ContentValues();
        values.put("book_count", 0);
        for (int bookId : bookIds) {
            db.update("book", values, "book_id =?", args(bookId));
        }
    }

    /** Sets the category of each book back to none (0). */
    public void resetCategories(DbConnection2 db, ArrayList<Integer> bookIds) {
        ContentValues values = new ContentValues();
        values.put("category_id", 0);
        for (int bookId : bookIds) {
            db.update("book", values, "book_id =?", args(bookId));
        }
    }

    /**
     * The book's stored media content: its header, its lessons in stored order and its
     * catalogue. With sort the lessons are put in playing order (MediaItem.sortLessons), reverse
     * turning it round. A book with no stored row keeps the given type and empty texts.
     */
    public BookMultimedia loadBookMultimedia(DbConnection2 db, int bookId, int bookType,
                                             boolean sort, boolean reverse) {
        String bookName = "";
        String author = "";
        String cover = "";
        String filePath = "";
        long timeStamp = 0;
        int categoryId = 0;
        Cursor c = db.query("book", null, "book_id =?", args(bookId), null, null, null);
        if (c != null && c.moveToNext()) {
            bookType = c.getInt(c.getColumnIndex("book_type"));
            bookName = c.getString(c.getColumnIndex("book_name"));
            author = c.getString(c.getColumnIndex("book_author"));
            cover = c.getString(c.getColumnIndex("book_cover"));
            filePath = c.getString(c.getColumnIndex("book_path"));
            timeStamp = c.getLong(c.getColumnIndex("update_time"));
            categoryId = c.getInt(c.getColumnIndex("category_id"));
        }
        db.closeCursor(c);

        List<MediaItem> lessons = queryLessons(db, bookId);
        if (sort) {
            MediaItem.sortLessons(lessons, bookType, reverse);
        }
        int readCount = 0;
        for (MediaItem item : lessons) {
            if (item.state != 0) {
                readCount++;
            }
        }
        return new BookMultimedia(bookId, bookType, bookName, author, cover, filePath, timeStamp,
                categoryId, lessons.size(), readCount, lessons, queryCatalogs(db, bookId), 0, 0);
    }

    private List<MediaItem> queryLessons(DbConnection2 db, int bookId) {
        List<MediaItem> lessons = new ArrayList<>();
        Cursor c = db.query("lesson", null, "book_id =?", args(bookId), null, null,
                "lesson_order");
        if (c != null) {
            while (c.moveToNext()) {
                MediaItem item = new MediaItem(
                        c.getInt(c.getColumnIndex("lesson_id")),
                        c.getInt(c.getColumnIndex("book_id")),
                        c.getInt(c.getColumnIndex("lesson_type")),
                        c.getInt(c.getColumnIndex("unit_index")),
                        c.getString(c.getColumnIndex("lesson_name")),
                        c.getString(c.getColumnIndex("file_url")),
                        c.getString(c.getColumnIndex("subtitle_url")),
                        c.getInt(c.getColumnIndex("subtitle_flag")),
                        c.getInt(c.getColumnIndex("play_time")),
                        c.getLong(c.getColumnIndex("lesson_size")),
                        c.getLong(c.getColumnIndex("local_size")),
                        c.getInt(c.getColumnIndex("resource_state")),
                        c.getInt(c.getColumnIndex("read_state")),
                        c.getInt(c.getColumnIndex("read_progress")),
                        c.getInt(c.getColumnIndex("lesson_width")),
                        c.getInt(c.getColumnIndex("lesson_height")),
                        c.getInt(c.getColumnIndex("unity_type")),
                        c.getString(c.getColumnIndex("media_id")),
                        c.getString(c.getColumnIndex("video_time_stamp")),
                        null,
                        c.getString(c.getColumnIndex("image_url")),
                        c.getLong(c.getColumnIndex("create_time")),
                        c.getInt(c.getColumnIndex("web_id")),
                        c.getInt(c.getColumnIndex("web_service_id")),
                        c.getInt(c.getColumnIndex("web_service_type")),
                        c.getString(c.getColumnIndex("web_title")),
                        c.getString(c.getColumnIndex("web_url")),
                        c.getInt(c.getColumnIndex("lesson_year")),
                        c.getInt(c.getColumnIndex("lesson_month")),
                        c.getInt(c.getColumnIndex("sub_book_id")),
                        c.getString(c.getColumnIndex("book_identifier")),
                        c.getInt(c.getColumnIndex("lesson_index")),
                        c.getString(c.getColumnIndex("remark")),
                        c.getInt(c.getColumnIndex("show_index")));
                item.sortOrder = c.getInt(c.getColumnIndex("sort_order"));
                lessons.add(item);
            }
        }
        db.closeCursor(c);
        return lessons;
    }

    private List<MediaControlState> queryCatalogs(DbConnection2 db, int bookId) {
        List<MediaControlState> catalogs = new ArrayList<>();
        Cursor c = db.query("category", null, "book_id =?", args(bookId), null, null,
                "category_order");
        if (c != null) {
            while (c.moveToNext()) {
                catalogs.add(new MediaControlState(
                        bookId,
                        c.getInt(c.getColumnIndex("parent_id")),
                        c.getInt(c.getColumnIndex("category_id")),
                        c.getString(c.getColumnIndex("category_name")),
                        c.getInt(c.getColumnIndex("category_level")),
                        c.getInt(c.getColumnIndex("category_order")),
                        c.getInt(c.getColumnIndex("category_type")),
                        c.getInt(c.getColumnIndex("file_id")),
                        c.getInt(c.getColumnIndex("serial_num")),
                        null));
            }
        }
        db.closeCursor(c);
        return catalogs;
    }

    /** The file name, under the media base URL, of one of the book's media; null if unknown. */
    public String queryMediaFileName(DbConnection2 db, int bookId, int mediaId) {
        String fileName = null;
        Cursor c = db.query("lesson", new String[]{"file_url"}, "book_id =? AND lesson_id =?",
                args(bookId, mediaId), null, null, null);
        if (c != null && c.moveToNext()) {
            fileName = c.getString(0);
        }
        db.closeCursor(c);
        return fileName;
    }

    /**
     * The download tasks of the book's lessons whose ids are given, in that order: one for each
     * lesson that has a file.
     */
    public ArrayList<DownloadParam> getPdfMedia(DbConnection2 db, int bookId, ArrayList<Integer> mediaIds) {
        ArrayList<DownloadParam> tasks = new ArrayList<>();
        for (int mediaId : mediaIds) {
            String fileName = queryMediaFileName(db, bookId, mediaId);
            if (fileName != null && !fileName.isEmpty()) {
                tasks.add(new DownloadParam(bookId, mediaId, fileName));
            }
        }
        return tasks;
    }

    // ---- where the reader stands ----

    /**
     * A position row carries no media id, which keeps it apart from the open records in the same
     * table.
     */
    public void deletePosition(DbConnection2 db, int bookId, int sectionIndex) {
        db.delete("viewer_state", "book_id =? AND chapter_index =? AND media_id =0",
                args(bookId, sectionIndex));
    }

    public void insertPosition(DbConnection2 db, int bookId, int sectionIndex, int page,
                               float positionOffset, long trackDate) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("chapter_index", sectionIndex);
        values.put("page_index", page);
        values.put("media_id", 0);
        values.put("position_offset", positionOffset);
        values.put("update_time", trackDate);
        db.insert("viewer_state", null, values);
    }

    public void deleteOpenRecord(DbConnection2 db, int bookId, int sectionIndex, int position) {
        db.delete("viewer_state", "book_id =? AND chapter_index =? AND media_id =?",
                args(bookId, sectionIndex, position));
    }

    /** position is the lesson opened; tracks the time it was opened. */
    public void insertOpenRecord(DbConnection2 db, int bookId, int sectionIndex, int position,
                                 int readStatus, long tracks) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("chapter_index", sectionIndex);
        values.put("media_id", position);
        values.put("read_status", readStatus);
        values.put("tracks", tracks);
        db.insert("viewer_state", null, values);
    }

    // ---- reading tracks, kept per member ----

    /**
     * The surplus is matched as the double the float was stored as, since its shorter float text
     * would not compare equal.
     */
    private static String[] trackArgs(int bookId, int lastChapterId, float lastPageSurplus,
                                      int chapterId, boolean isStartPage) {
        return args(bookId, VVPApplication.instance.user.id, lastChapterId,
                (double) lastPageSurplus, chapterId, isStartPage ? 1 : 0);
    }

    private static final String TRACK_KEY = "book_id =? AND user_id =? AND last_chapter_id =?"
            + " AND last_page_surplus =? AND chapter_id =? AND is_start_page =?";

    /** The tracks saved for this move; null when there are none. */
    public String queryTracks(DbConnection2 db, int bookId, int lastChapterId,
                              float lastPageSurplus, int chapterId, boolean isStartPage) {
        String tracks = null;
        Cursor c = db.query("read_record", new String[]{"tracks"}, TRACK_KEY,
                trackArgs(bookId, lastChapterId, lastPageSurplus, chapterId, isStartPage),
                null, null, null);
        if (c != null && c.moveToNext()) {
            tracks = c.getString(0);
        }
        db.closeCursor(c);
        return tracks;
    }

    public void insertTracks(DbConnection2 db, int bookId, int lastChapterId,
                             float lastPageSurplus, int chapterId, boolean isStartPage,
                             String tracks, long trackDate) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("user_id", VVPApplication.instance.user.id);
        values.put("last_chapter_id", lastChapterId);
        values.put("last_page_surplus", lastPageSurplus);
        values.put("chapter_id", chapterId);
        values.put("is_start_page", isStartPage ? 1 : 0);
        values.put("tracks", tracks);
        values.put("track_date", trackDate);
        db.insert("read_record", null, values);
    }

    public void updateTracks(DbConnection2 db, int bookId, int lastChapterId,
                             float lastPageSurplus, int chapterId, boolean isStartPage,
                             String tracks, long trackDate) {
        ContentValues values = new ContentValues();
        values.put("tracks", tracks);
        values.put("track_date", trackDate);
        db.update("read_record", values, TRACK_KEY,
                trackArgs(bookId, lastChapterId, lastPageSurplus, chapterId, isStartPage));
    }

    /** The chapters of an EPUB book the member has reading tracks in, in chapter order. */
    public ArrayList<Integer> queryChapterRecords(DbConnection2 db, int bookId, int userId) {
        ArrayList<Integer> chapters = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT DISTINCT chapter_id FROM read_record"
                + " WHERE book_id =? AND user_id =? ORDER BY chapter_id", args(bookId, userId));
        if (c != null) {
            while (c.moveToNext()) {
                chapters.add(c.getInt(0));
            }
        }
        db.closeCursor(c);
        return chapters;
    }

    // ---- lesson pages of a paged book ----

    /** Adds the page to the member's lesson pages of the book. */
    public void updateLessonState(DbConnection2 db, int bookId, int pageIndex, int userId) {
        updateMediaState(db, bookId, pageIndex, userId);
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("user_id", userId);
        values.put("page_index", pageIndex);
        db.insert("lesson_page", null, values);
    }

    /** Takes the page out of the member's lesson pages of the book. */
    public void updateMediaState(DbConnection2 db, int bookId, int pageIndex, int userId) {
        db.delete("lesson_page", "book_id =? AND user_id =? AND page_index =?",
                args(bookId, userId, pageIndex));
    }

    /** The member's lesson pages of the book, in page order. */
    public ArrayList<Integer> queryPageRecords(DbConnection2 db, int bookId, int userId) {
        ArrayList<Integer> pages = new ArrayList<>();
        Cursor c = db.query("lesson_page", new String[]{"page_index"},
                "book_id =? AND user_id =?", args(bookId, userId), null, null, "page_index");
        if (c != null) {
            while (c.moveToNext()) {
                pages.add(c.getInt(0));
            }
        }
        db.closeCursor(c);
        return pages;
    }

    // ---- notes and EPUB marks ----

    public void deleteNote(DbConnection2 db, int bookId) {
        db.delete("note", "book_id =?", args(bookId));
    }

    public void insertNote(DbConnection2 db, int bookId, String text) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("note_text", text);
        db.insert("note", null, values);
    }

    /** Adds the mark, on the page currentPosition. */
    public void saveMark(DbConnection2 db, int bookId, EpubMarkItem item, int currentPosition) {
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("mark_content", item.content);
        values.put("page_index", currentPosition);
        values.put("chapter_index", item.chapterIndex);
        values.put("progress", item.progress);
        values.put("mark_time", item.time);
        db.insert("epub_mark", null, values);
    }

    /** Saves the chapter's title as the item now has it. */
    public void updateCatalogItem(DbConnection2 db, int bookId, EpubCatalogItem item,
                                  int chapterIndex) {
        ContentValues values = new ContentValues();
        values.put("chapter_title", item.title);
        if (db.update("epub_chapter", values, "book_id =? AND chapter_index =?",
                args(bookId, chapterIndex)) == 0) {
            values.put("book_id", bookId);
            values.put("chapter_index", chapterIndex);
            db.insert("epub_chapter", null, values);
        }
    }
}
