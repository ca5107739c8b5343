/*
 * Caches a series channel name per page id and target app id in series_channel_name, with static
 * methods only. Lookups return an empty string when nothing is stored. saveSeriesChannelNameAsync
 * runs the upsert on the RxJava io scheduler with a connection it opens and closes itself, and
 * sends errors to ErrorLogger.log. The other methods use the caller's DbConnection.
 */
package com.bravano.vvportal.data.dao;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;

public class SeriesChannelNameDao {

    public static String getSeriesChannelName(DbConnection dc, int pageId, int targetAppId) {
        // Returned as is when the cursor is null or no row matches; only the first row's name is
        // used.
        String name = "";
        Cursor c = dc.query("series_channel_name", new String[]{"name_text"},
                "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(targetAppId)}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                name = c.getString(c.getColumnIndex("name_text"));
            }
        }
        dc.closeCursor(c);
        return name;
    }

    /**
     * Fire-and-forget: returns at once and drops the Disposable, hence the lint suppression, so
     * callers cannot observe completion.
     */
    @SuppressLint("CheckResult")
    public static void saveSeriesChannelNameAsync(int pageId, int targetAppId, String name) {
        Completable.create(emitter -> saveSeriesChannelNameInTx(pageId, targetAppId, name, emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, ErrorLogger::log);
    }

    private static void saveSeriesChannelNameInTx(int pageId, int targetAppId, String name, CompletableEmitter emitter) {
        // Opened here and closed in finally, so the pair stays balanced on both success and
        // failure.
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        try {
            saveSeriesChannelName(dc, pageId, targetAppId, name);
            emitter.onComplete();
        } catch (Exception ex) {
            // Failures are passed to the emitter and not rethrown.
            emitter.onError(ex);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static void saveSeriesChannelName(DbConnection dc, int pageId, int targetAppId, String name) {
        // All three columns are written even on update, so the row's keys are rewritten to the
        // same values.
        ContentValues values = new ContentValues();
        values.put("target_app_id", targetAppId);
        values.put("page_id", pageId);
        values.put("name_text", name);
        // Upsert keyed on page and target app: update if a row exists, otherwise insert.
        if (hasSeriesChannelName(dc, pageId, targetAppId)) {
            dc.update("series_channel_name", values,
                    "page_id =? AND target_app_id =?",
                    new String[]{String.valueOf(pageId), String.valueOf(targetAppId)});
        } else {
            dc.insert("series_channel_name", "target_app_id", values);
        }
    }

    public static boolean hasSeriesChannelName(DbConnection dc, int pageId, int targetAppId) {
        // Only the row count matters; the projected name is not read.
        Cursor c = dc.query("series_channel_name", new String[]{"name_text"},
                "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(targetAppId)}, null, null, null);

        boolean result = false;
        if (c != null) {
            if (0 != c.getCount()) {
                result = true;
            }
        }
        dc.closeCursor(c);
        return result;
    }
}
