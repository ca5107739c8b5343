/*
 * Creates series_channel_name, indexed on page_id and target_app_id, and runs a background step
 * that calls ThemePrefs.migratePageNames on a pooled connection. fetchChannelNamesAsync wraps
 * fetchChannelNames in a Completable subscribed on the RxJava io scheduler. Completion reaches
 * onFetchComplete, and errors the worker passes to the emitter reach ErrorLogger.logError.
 */
package com.bravano.vvportal.database.migration;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.config.ThemePrefs;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;

public class SeriesChannelNameTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE series_channel_name(page_id INTEGER DEFAULT 0,target_app_id INTEGER DEFAULT 0,name_text TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_series_channel_name_pi_tai ON series_channel_name(page_id,target_app_id)");
    }

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint warning
     * is suppressed; callers cannot cancel the work.
     */
    @SuppressLint("CheckResult")
    public static void fetchChannelNamesAsync() {
        Completable.create(SeriesChannelNameTable::fetchChannelNames)
                .subscribeOn(Schedulers.io())
                .subscribe(SeriesChannelNameTable::onFetchComplete, ErrorLogger::logError);
    }

    /**
     * Database errors are passed to the emitter, and the connection is closed in finally on every
     * path.
     */
    private static void fetchChannelNames(CompletableEmitter emitter) {
        DbConnection connection = DbConnectionManager.getInstance().openDatabase();
        try {
            // Passes the same literal that rel_web_url_series uses as its app_id default.
            ThemePrefs.migratePageNames(connection, 1490604340);
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Does nothing; it exists only as the completion callback for subscribe.
     */
    private static void onFetchComplete() {
    }
}
