package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * viewer_state holds where the viewer stands in a book, in two kinds of row keyed by book and
 * chapter_index: a position (media_id 0) with its page, the offset within the page and
 * update_time; and an open record of a lesson (media_id set) with its read_status and the time in
 * tracks. For a media book the open record's chapter_index is the member
 * (MediaPlaybackHelper.saveWatchRecord).
 */
public class ViewerStateTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE viewer_state(book_id INTEGER DEFAULT 0" +
                ",page_index INTEGER DEFAULT 0" +
                ",chapter_index INTEGER DEFAULT 0" +
                ",media_id INTEGER DEFAULT 0" +
                ",position_offset REAL DEFAULT 0" +
                ",read_status INTEGER DEFAULT 0" +
                ",tracks INTEGER DEFAULT 0" +
                ",update_time INTEGER DEFAULT 0)");
        createBookIndex(db);
    }

    public static void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD chapter_index INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD media_id INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD position_offset REAL DEFAULT 0");
    }

    public static void upgradeToVersion16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD read_status INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD tracks INTEGER DEFAULT 0");
    }

    public static void upgradeToVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE viewer_state ADD update_time INTEGER DEFAULT 0");
    }

    /**
     * Runs after every upgrade, so it must not fail when it has run before: the index is built
     * only where it is missing, which brings an upgraded database to the layout createTable makes.
     */
    public static void afterUpgrade(SQLiteDatabase db) {
        createBookIndex(db);
    }

    private static void createBookIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS tbl_viewer_state_bi_ci ON viewer_state(book_id,chapter_index)");
    }

    public static final String TABLE_NAME = "viewer_state";
    public static final String book_id = "book_id";
    public static final String page_index = "page_index";
    public static final String chapter_index = "chapter_index";
    public static final String media_id = "media_id";
    public static final String position_offset = "position_offset";
    public static final String read_status = "read_status";
    public static final String tracks = "tracks";
    public static final String update_time = "update_time";
}
