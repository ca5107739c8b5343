/*
 * Singleton manager for the SQLCipher-backed promo database that both promo DAOs open and close
 * around each call. The base manager opens the database with the given key and hands it to
 * wrapDatabase, which wraps it in a PromoDbSession. handleCorruptDatabase recovers from an
 * unreadable file by deleting it and opening a fresh one.
 */
package com.bravano.vvportal.promo.store;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.BaseDatabase;
import com.bravano.vvportal.data.db.BaseDbManager;
import com.bravano.vvportal.util.BookFileUtil;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

public class PromoDatabase extends BaseDbManager {
    private static volatile PromoDatabase instance;

    private PromoDatabase() {
        super();
        // Uses the application instance so the open helper does not hold on to any activity.
        setOpenHelper(new PromoDbOpenHelper(VVPApplication.instance));
    }

    /**
     * Acts only when the exception message contains "file is not a database". It then deletes the
     * file, closes the manager and reopens it, so the helper builds an empty database and every
     * stored promo and distributor row is lost.
     */
    public static void handleCorruptDatabase(SQLException e) {
        if (e.getMessage().contains("file is not a database")) {
            //delete database file...
            BookFileUtil.deleteRecursively(new File(PromoDbOpenHelper.getDbPath()));
            PromoDatabase.getInstance().closeDatabase();
            PromoDatabase.getInstance().getPromoSession(PromoDatabase.getDbKey());
        }
    }

    public static PromoDatabase getInstance() {
        if (instance == null) {
            synchronized (PromoDatabase.class) {
                if (instance == null) {
                    instance = new PromoDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * The key is whatever DemoTool.socialESona returns for these three names; both DAOs pass it to
     * getPromoSession on every call.
     */
    public static String getDbKey() {
        String[] s = new String[] {"app_name", "app_time", "promo_key"};
        return DemoTool.socialESona(s);
    }

    @Override
    public BaseDatabase getDatabase(String key) {
        return getPromoSession(key);
    }

    @Override
    protected BaseDatabase wrapDatabase(SQLiteDatabase sqLiteDatabase) {
        // The cast in getPromoSession depends on this method returning a PromoDbSession.
        return new PromoDbSession(sqLiteDatabase);
    }

    /**
     * Must call super.getDatabase. Calling getDatabase here would re-enter the override above and
     * recurse without end.
     */
    public synchronized PromoDbSession getPromoSession(String key) {
        return (PromoDbSession) super.getDatabase(key);
    }
}
