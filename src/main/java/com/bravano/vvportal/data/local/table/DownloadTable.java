package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * download_info holds one row per book and member with the download progress and status of its
 * media and its PDF, as DownloadInfoDao reads and writes them. video_cache holds the cloud video
 * encodings downloaded to the device (CachedVideo). Both first appear at version 5.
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
    }

    public static final String TABLE_NAME = "download_info";
    public static final String VIDEO_CACHE_TABLE_NAME = "video_cache";
    public static final String download_book_id = "download_book_id";
    public static final String download_member_id = "download_member_id";
    public static final String download_media_progress = "download_media_progress";
    public static final String download_pdf_progress = "download_pdf_progress";
    public static final String download_media_status = "download_media_status";
    public static final String download_pdf_status = "download_pdf_status";
    /** 1 means offline, 2 online (DownloadInfoDao). */
    public static final String download_is_offline = "download_is_offline";
}
