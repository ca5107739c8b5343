/*
 * Reads and writes rows of video_cache, one per cloud video encoding on the device, through a
 * DbConnection2 that the caller opens and closes. The single instance holds no state, so both
 * methods depend only on the connection and arguments they are given. A row is identified by book,
 * vid, title and quality, never by user, so save replaces a row that another member's download
 * wrote, and find returns it to anyone.
 */
package com.bravano.vvportal.data.dao.video;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.multimedia.video.model.CachedVideo;

/** Keeps the record of each cloud video encoding downloaded to the device (video_cache). */
public class VideoCacheManager {

    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * first, unlocked check.
     */
    private static volatile VideoCacheManager instance;

    private VideoCacheManager() {
    }

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Four columns match one encoding; user_id is left out, so two members' downloads of the same
     * encoding share one row.
     */
    private static final String KEY = "book_id =? AND vid =? AND title =? AND quality =?";

    /** Replaces any record of the same encoding of the book. */
    public void save(DbConnection2 db, CachedVideo video) {
        // Deleting first keeps at most one row per key: saving book 7, vid "a", quality 2 twice
        // leaves one row, holding the second path.
        db.delete("video_cache", KEY, new String[]{String.valueOf(video.bookId), video.vid,
                video.title, String.valueOf(video.quality)});
        ContentValues values = new ContentValues();
        values.put("user_id", video.userId);
        values.put("book_id", video.bookId);
        values.put("vid", video.vid);
        values.put("title", video.title);
        values.put("quality", video.quality);
        values.put("path", video.path);
        db.insert("video_cache", null, values);
    }

    /** The record of the encoding, whoever downloaded it; null when there is none. */
    public CachedVideo find(DbConnection2 db, int bookId, String vid, String title, int quality) {
        CachedVideo video = null;
        // Only user_id and path are read; every other field of the result is copied from the
        // arguments.
        Cursor c = db.query("video_cache", new String[]{"user_id", "path"}, KEY,
                new String[]{String.valueOf(bookId), vid, title, String.valueOf(quality)},
                null, null, null);
        // Only the first matching row is used; a null cursor or no row leaves video null.
        if (c != null && c.moveToNext()) {
            video = new CachedVideo(c.getInt(0), bookId, vid, title, quality, c.getString(1));
        }
        // closeCursor accepts a null cursor, so this runs on every path.
        db.closeCursor(c);
        return video;
    }
}
