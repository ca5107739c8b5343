/*
 * Keeps the encodings of a book's cloud videos in lesson_video, one row per encoding, found by
 * book_id and vid. A lazily built singleton serves deleteOldVideos, which clears the book's rows,
 * and insertLessons, which writes one row per VideoItem. queryVideos turns each matching row back
 * into a VideoItem, and queryRecommended sorts those and lets VideoItem pick one.
 */
package com.bravano.vvportal.data.dao.media;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.multimedia.video.model.VideoItem;

import java.util.List;

/** Stores the encodings of a book's cloud video lessons in lesson_video. */
public class VideoPlaylistDao {

    /**
     * volatile lets the double-checked getInstance see a fully built instance from any thread.
     */
    private static volatile VideoPlaylistDao instance;

    private VideoPlaylistDao() {
    }

    public static VideoPlaylistDao getInstance() {
        // The check outside the lock skips synchronizing once the instance exists; the check
        // inside stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (VideoPlaylistDao.class) {
                if (instance == null) {
                    instance = new VideoPlaylistDao();
                }
            }
        }
        return instance;
    }

    public void deleteOldVideos(DbConnection2 db, int bookId) {
        db.delete("lesson_video", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    /** The stored encodings of one cloud video of the book (the download picks one of them). */
    public List<VideoItem> queryVideos(DbConnection2 db, int bookId, String vid) {
        List<VideoItem> videos = new java.util.ArrayList<>();
        android.database.Cursor c = db.query("lesson_video", null, "book_id =? AND vid =?",
                new String[]{String.valueOf(bookId), vid}, null, null, null);
        // A null cursor leaves the list empty, and closeCursor is called on both paths.
        if (c != null) {
            while (c.moveToNext()) {
                // The columns read here mirror those insertLessons writes; audio_only is stored as
                // 1 or 0, so only 1 reads back as true.
                videos.add(new VideoItem(c.getInt(c.getColumnIndex("unity_type")), bookId, vid,
                        c.getInt(c.getColumnIndex("audio_only")) == 1, c.getInt(c.getColumnIndex("video_format")),
                        c.getLong(c.getColumnIndex("video_size")), c.getInt(c.getColumnIndex("video_quality")),
                        c.getLong(c.getColumnIndex("video_duration")), c.getInt(c.getColumnIndex("video_width")),
                        c.getInt(c.getColumnIndex("video_height")), c.getInt(c.getColumnIndex("video_state")),
                        c.getInt(c.getColumnIndex("video_encrypt"))));
            }
        }
        db.closeCursor(c);
        return videos;
    }

    /** The encoding of the cloud video that is played and downloaded (VideoItem.pickRecommended); null when none is stored. */
    public VideoItem queryRecommended(DbConnection2 db, int bookId, String vid) {
        List<VideoItem> videos = queryVideos(db, bookId, vid);
        // Sorting comes before pickRecommended, so the pick works on the ordered list; an empty
        // list is passed through to it as well.
        VideoItem.sort(videos);
        return VideoItem.pickRecommended(videos);
    }

    public void insertLessons(DbConnection2 db, List<VideoItem> videos) {
        ContentValues values = new ContentValues();
        for (VideoItem video : videos) {
            // Clearing the reused values keeps one video's columns out of the next row.
            values.clear();
            values.put("book_id", video.bookId);
            values.put("vid", video.vid);
            values.put("unity_type", video.unityType);
            values.put("audio_only", video.audioOnly ? 1 : 0);
            values.put("video_format", video.format);
            values.put("video_size", video.totalBytes);
            values.put("video_quality", video.quality);
            values.put("video_duration", video.duration);
            values.put("video_width", video.width);
            values.put("video_height", video.height);
            values.put("video_state", video.state);
            values.put("video_encrypt", video.encrypt);
            db.insert("lesson_video", null, values);
        }
    }
}
