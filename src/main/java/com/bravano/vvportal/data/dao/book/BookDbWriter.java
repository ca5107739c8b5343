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
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;
import com.bravano.vvportal.viewer.pdf.data.model.BookInfo;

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

    // ---- download tasks (download_task) and the book's local record (book_info) ----

    private static final String WAITING = "task_status = 0 AND book_id =?";

    /**
     * A book's tasks in download order: the whole book's tasks (range 0) first, then those of the
     * pages from firstPage on, then those of the pages before it; within a range by type.
     */
    private static final String FROM_PAGE_ORDER = " ORDER BY CASE WHEN range_id = 0 THEN 0"
            + " WHEN range_id >= ? THEN 1 ELSE 2 END, range_id, task_type, task_id";

    private ArrayList<DownloadParam> readTasks(DbConnection2 db, Cursor c) {
        ArrayList<DownloadParam> tasks = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                DownloadParam task = new DownloadParam();
                task.taskId = c.getLong(c.getColumnIndex("task_id"));
                task.bookId = c.getInt(c.getColumnIndex("book_id"));
                task.userId = c.getInt(c.getColumnIndex("user_id"));
                task.bookType = c.getInt(c.getColumnIndex("book_type"));
                task.type = c.getInt(c.getColumnIndex("task_type"));
                task.name = c.getString(c.getColumnIndex("task_name"));
                task.page = c.getInt(c.getColumnIndex("page"));
                task.pageCount = c.getInt(c.getColumnIndex("page_count"));
                task.rangeId = c.getInt(c.getColumnIndex("range_id"));
                task.itemId = c.getInt(c.getColumnIndex("item_id"));
                task.mediaId = c.getInt(c.getColumnIndex("media_id"));
                task.extra = c.getInt(c.getColumnIndex("extra"));
                task.vid = c.getString(c.getColumnIndex("vid"));
                task.transcodeKey = c.getString(c.getColumnIndex("transcode_key"));
                tasks.add(task);
            }
        }
        db.closeCursor(c);
        return tasks;
    }

    /** Stores a book's tasks, waiting, in the order given. */
    public void insertTasks(DbConnection2 db, int seriesId, List<DownloadParam> tasks, boolean isExtra) {
        for (DownloadParam task : tasks) {
            ContentValues values = new ContentValues();
            values.put("book_id", task.bookId);
            values.put("series_id", seriesId);
            values.put("user_id", task.userId);
            values.put("book_type", task.bookType);
            values.put("task_type", task.type);
            values.put("task_name", task.name);
            values.put("page", task.page);
            values.put("page_count", task.pageCount);
            values.put("range_id", task.rangeId);
            values.put("item_id", task.itemId);
            values.put("media_id", task.mediaId);
            values.put("extra", task.extra);
            values.put("is_extra", isExtra ? 1 : 0);
            values.put("vid", task.vid == null ? "" : task.vid);
            values.put("transcode_key", task.transcodeKey == null ? "" : task.transcodeKey);
            task.taskId = db.insert("download_task", null, values);
        }
    }

    /** Whether the book has tasks stored, done or not. */
    public boolean hasTasks(DbConnection2 db, int bookId) {
        Cursor c = db.query("download_task", new String[]{"task_id"}, "book_id =?", args(bookId), null, null, null);
        boolean has = c != null && c.moveToNext();
        db.closeCursor(c);
        return has;
    }

    /** {tasks done, all tasks} of the book. */
    public int[] countTasks(DbConnection2 db, int bookId) {
        int[] counts = new int[2];
        Cursor c = db.rawQuery("SELECT SUM(task_status = 1), COUNT(*) FROM download_task WHERE book_id =?", args(bookId));
        if (c != null && c.moveToNext()) {
            counts[0] = c.getInt(0);
            counts[1] = c.getInt(1);
        }
        db.closeCursor(c);
        return counts;
    }

    /** The last page the book's tasks fetch; 0 when it has none. */
    public int queryLastPage(DbConnection2 db, int bookId) {
        int page = 0;
        Cursor c = db.rawQuery("SELECT MAX(page) FROM download_task WHERE book_id =?", args(bookId));
        if (c != null && c.moveToNext()) {
            page = c.getInt(0);
        }
        db.closeCursor(c);
        return page;
    }

    /** The waiting tasks of one page range (the page a reader turned to). */
    public ArrayList<DownloadParam> queryTasks(DbConnection2 db, int bookId, int pageIndex) {
        return queryRangeTasks(db, bookId, pageIndex);
    }

    public ArrayList<DownloadParam> queryRangeTasks(DbConnection2 db, int bookId, int rangeId) {
        return readTasks(db, db.query("download_task", null, WAITING + " AND range_id =?", args(bookId, rangeId),
                null, null, "task_type, task_id"));
    }

    /** The waiting tasks of the items (lessons) given, in the order of the ids. */
    public ArrayList<DownloadParam> queryTasksByIds(DbConnection2 db, int bookId, ArrayList<Integer> ids) {
        return queryItemTasks(db, bookId, ids, 0);
    }

    /** The items' extra tasks (files that go with a lesson's own), in the order of the ids. */
    public ArrayList<DownloadParam> queryExtraTasksByIds(DbConnection2 db, int bookId, ArrayList<Integer> ids) {
        return queryItemTasks(db, bookId, ids, 1);
    }

    private ArrayList<DownloadParam> queryItemTasks(DbConnection2 db, int bookId, ArrayList<Integer> ids, int isExtra) {
        ArrayList<DownloadParam> tasks = new ArrayList<>();
        for (int id : ids) {
            tasks.addAll(readTasks(db, db.query("download_task", null, WAITING + " AND item_id =? AND is_extra =?",
                    args(bookId, id, isExtra), null, null, "task_type, task_id")));
        }
        return tasks;
    }

    /** The book's waiting tasks from the page with this zero-based index on. */
    public ArrayList<DownloadParam> queryTasksFromIndex(DbConnection2 db, int bookId, int seriesId, int index) {
        return readTasks(db, db.rawQuery("SELECT * FROM download_task WHERE " + WAITING + " AND series_id =?"
                + FROM_PAGE_ORDER, args(bookId, seriesId, index + 1)));
    }

    /**
     * The book's waiting tasks from the reader's place on: index counts pages in one-page layout
     * and spreads in two-page layout, where the first page stands alone (spread s holds pages 2s
     * and 2s + 1).
     */
    public ArrayList<DownloadParam> queryTasksFromInfoIndex(DbConnection2 db, int bookId, int index, int seriesId, boolean twoPage) {
        int firstPage = twoPage ? Math.max(1, index * 2) : index + 1;
        return readTasks(db, db.rawQuery("SELECT * FROM download_task WHERE " + WAITING + " AND series_id =?"
                + FROM_PAGE_ORDER, args(bookId, seriesId, firstPage)));
    }

    /** All the book's waiting tasks, from the first page on; the layout does not change the order. */
    public ArrayList<DownloadParam> queryAllTasks(DbConnection2 db, int bookId, boolean twoPage) {
        return readTasks(db, db.rawQuery("SELECT * FROM download_task WHERE " + WAITING + FROM_PAGE_ORDER,
                args(bookId, 1)));
    }

    /** The task is done. */
    public void save(DbConnection2 db, DownloadParam param) {
        ContentValues values = new ContentValues();
        values.put("task_status", 1);
        if (param.taskId > 0) {
            db.update("download_task", values, "task_id =?", args(param.taskId));
        } else {
            db.update("download_task", values, "book_id =? AND task_type =? AND page =? AND item_id =? AND task_name =?",
                    args(param.bookId, param.type, param.page, param.itemId, param.name));
        }
    }

    /** The member's places in the book: {one-page index, two-page index}, 0 and 0 with no record. */
    public int[] queryPageIndexes(DbConnection2 db, int bookId) {
        int[] indexes = new int[2];
        Cursor c = db.query("book_info", new String[]{"one_page_index", "two_page_index"},
                "book_id =? AND user_id =?", args(bookId, VVPApplication.instance.user.id), null, null, null);
        if (c != null && c.moveToNext()) {
            indexes[0] = c.getInt(0);
            indexes[1] = c.getInt(1);
        }
        db.closeCursor(c);
        return indexes;
    }

    /** What the page downloads need of the book: its server folder, render cache and the member's places. */
    public BookInfo queryBookInfo(DbConnection2 db, int bookId) {
        int[] indexes = queryPageIndexes(db, bookId);
        return new BookInfo(bookId, DownloadUtils.getBookPath(bookId), "render", 0, indexes[0], indexes[1]);
    }

    /** Whether the member has a record of the book (DownloadManager.saveBookRecord). */
    public boolean hasBookRecord(DbConnection2 db, int bookId) {
        Cursor c = db.query("book_info", new String[]{"book_id"}, "book_id =? AND user_id =?",
                args(bookId, VVPApplication.instance.user.id), null, null, null);
        boolean has = c != null && c.moveToNext();
        db.closeCursor(c);
        return has;
    }

    /** Whether the book changed on the server since its pages were stored. */
    public boolean isBookUpdated(DbConnection2 db, int bookId) {
        Cursor c = db.query("book_info", new String[]{"book_id"}, "book_id =? AND book_update_status = 1",
                args(bookId), null, null, null);
        boolean updated = c != null && c.moveToNext();
        db.closeCursor(c);
        return updated;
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

    /**
     * The lesson of the book that the member played last (the latest of the open records that
     * MediaPlaybackHelper.saveWatchRecord keeps); 0 when none.
     */
    public int queryLastLesson(DbConnection2 db, int bookId, int userId) {
        int lessonId = 0;
        Cursor c = db.query("viewer_state", new String[]{"media_id"}, "book_id =? AND chapter_index =? AND media_id <>0",
                args(bookId, userId), null, null, "tracks DESC", "1");
        if (c != null && c.moveToNext()) {
            lessonId = c.getInt(0);
        }
        db.closeCursor(c);
        return lessonId;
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

    /** The book's marks as saveMark wrote them, oldest first. */
    public ArrayList<com.bravano.vvportal.epubx.activity.model.EpubNote> loadMarks(DbConnection2 db, int bookId) {
        ArrayList<com.bravano.vvportal.epubx.activity.model.EpubNote> marks = new ArrayList<>();
        Cursor c = db.query("epub_mark", new String[]{"mark_content", "page_index", "chapter_index", "progress", "mark_time"},
                "book_id =?", args(bookId), null, null, "mark_time");
        if (c != null) {
            while (c.moveToNext()) {
                com.bravano.vvportal.epubx.activity.model.EpubNote mark = new com.bravano.vvportal.epubx.activity.model.EpubNote();
                mark.content = c.getString(0);
                mark.pageIndex = c.getInt(1);
                mark.chapterIndex = c.getInt(2);
                mark.progress = c.getFloat(3);
                mark.time = c.getInt(4);
                marks.add(mark);
            }
        }
        db.closeCursor(c);
        return marks;
    }

    /** Where the EPUB book's file is and how it was laid out, adding the book's epub row when it has none. */
    public void saveEpub(DbConnection2 db, int bookId, String basePath, int fontSize, int chapterCount) {
        ContentValues values = new ContentValues();
        values.put("base_path", basePath);
        values.put("font_size", fontSize);
        values.put("chapter_count", chapterCount);
        if (db.update("epub", values, "book_id =?", args(bookId)) == 0) {
            values.put("book_id", bookId);
            db.insert("epub", null, values);
        }
    }
}
