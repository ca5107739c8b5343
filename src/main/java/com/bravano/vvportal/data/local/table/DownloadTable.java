package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * download_info holds one row per book and member with the download progress and status of its
 * media and its PDF, as DownloadInfoDao reads and writes them. video_cache holds the cloud video
 * encodings downloaded to the device (CachedVideo). download_task holds the files each book's
 * download fetches (DownloadParam, BookDbWriter's task members), done (task_status 1) or waiting
 * (0). All three first appear at version 5.
 */
public class DownloadTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_info(download_book_id INTEGER DEFAULT 0" +
                ",download_member_id INTEGER DEFAULT 0" +
                ",download_media_progress INTEGER DEFAULT 0" +
                ",download_pdf_progress INTEGER DEFAULT 0" +
                ",download_media_status INTEGER DEFAULT 0" +
                ",download_pdf_status INTEGER DEFAULT 0" +
                ",download_is_offline INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE video_cache(user_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",vid TEXT DEFAULT ''" +
                ",title TEXT DEFAULT ''" +
                ",quality INTEGER DEFAULT 0" +
                ",path TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE download_task(task_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",book_id INTEGER DEFAULT 0" +
                ",series_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",book_type INTEGER DEFAULT 0" +
                ",task_type INTEGER DEFAULT 0" +
                ",task_name TEXT DEFAULT ''" +
                ",page INTEGER DEFAULT 0" +
                ",page_count INTEGER DEFAULT 0" +
                ",range_id INTEGER DEFAULT 0" +
                ",item_id INTEGER DEFAULT 0" +
                ",media_id INTEGER DEFAULT 0" +
                ",extra INTEGER DEFAULT 0" +
                ",is_extra INTEGER DEFAULT 0" +
                ",vid TEXT DEFAULT ''" +
                ",transcode_key TEXT DEFAULT ''" +
                ",task_status INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "download_info";
    public static final String VIDEO_CACHE_TABLE_NAME = "video_cache";
    public static final String TASK_TABLE_NAME = "download_task";
    public static final String download_book_id = "download_book_id";
    public static final String download_member_id = "download_member_id";
    public static final String download_media_progress = "download_media_progress";
    public static final String download_pdf_progress = "download_pdf_progress";
    public static final String download_media_status = "download_media_status";
    public static final String download_pdf_status = "download_pdf_status";
    /** 1 means offline, 2 online (DownloadInfoDao). */
    public static final String download_is_offline = "download_is_offline";
}
