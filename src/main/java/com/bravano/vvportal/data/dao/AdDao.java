/*
 * Caches advertisement MediaFile entries in the app_ad table through a DbConnection passed in by
 * the caller. saveAdList replaces the whole table with the given list, and getAdList rebuilds
 * MediaFile objects from every stored row. The column names written in one method must match the
 * names read in the other. The class is a lazily created singleton that holds no state of its own.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.response.ContentResponse.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class AdDao {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile AdDao instance;

    private AdDao() {
    }

    public static AdDao getInstance() {
        if (instance == null) {
            synchronized (AdDao.class) {
                if (instance == null) {
                    instance = new AdDao();
                }
            }
        }
        return instance;
    }

    public List<MediaFile> getAdList(DbConnection dbConnection) {

        List<MediaFile> list = new ArrayList<>();

        // No selection and no ordering are passed, so every row is read, in whatever order the
        // database returns it.
        Cursor cursor = dbConnection.query(
                "app_ad",
                null,
                null,
                null,
                null,
                null,
                null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                MediaFile.MediaSource mediaSource = new MediaFile.MediaSource(
                        cursor.getString(cursor.getColumnIndex("image_url_full")),
                        cursor.getString(cursor.getColumnIndex("image_url")),
                        cursor.getString(cursor.getColumnIndex("image_url_pad")));

                MediaFile mediaFile = new MediaFile(
                        cursor.getString(cursor.getColumnIndex("link_url")),
                        mediaSource,
                        cursor.getLong(cursor.getColumnIndex("duration")),
                        cursor.getInt(cursor.getColumnIndex("skip_status")),
                        cursor.getInt(cursor.getColumnIndex("link_status")),
                        cursor.getInt(cursor.getColumnIndex("logo_status")),
                        cursor.getString(cursor.getColumnIndex("logo_url")),
                        cursor.getInt(cursor.getColumnIndex("memo")));
                list.add(mediaFile);
            }
        }

        // This runs on both paths, including when the query gave a null cursor; in that case the
        // caller gets an empty list.
        dbConnection.closeCursor(cursor);

        return list;
    }

    public void saveAdList(DbConnection dbConnection, List<MediaFile> list) {
        // Clearing every row first makes the call a full replacement, so passing an empty list
        // leaves app_ad empty.
        dbConnection.delete(
                "app_ad",
                "1=1",
                (String[]) null);

        ContentValues cv = new ContentValues();
        for (MediaFile mediaFile : list) {
            // One ContentValues is reused, so it is cleared to stop values from the previous ad
            // carrying into this insert; mediaFile.image is dereferenced and must not be null.
            cv.clear();
            cv.put("link_url", mediaFile.linkUrl);
            cv.put("image_url_full", mediaFile.image.imageUrlFull);
            cv.put("image_url", mediaFile.image.imageUrl);
            cv.put("image_url_pad", mediaFile.image.imageUrlPad);
            cv.put("duration", mediaFile.duration);
            cv.put("skip_status", mediaFile.skipStatus);
            cv.put("link_status", mediaFile.linkStatus);
            cv.put("logo_status", mediaFile.logoStatus);
            cv.put("logo_url", mediaFile.logoUrl);
            cv.put("memo", mediaFile.memo);
            dbConnection.insert("app_ad", null, cv);
        }
    }
}
