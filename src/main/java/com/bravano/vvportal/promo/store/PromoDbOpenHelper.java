package com.bravano.vvportal.promo.store;

import android.content.Context;

import com.bravano.vvportal.VVPApplication;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens promo.db for PromoDatabase and creates the two tables that PromoDataDao and DistributorDao
 * keep one row each in, keyed by app_id and base_url.
 */
public class PromoDbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "promo.db";
    private static final int DB_VERSION = 1;

    public PromoDbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** The file PromoDatabase.handleCorruptDatabase deletes. */
    public static String getDbPath() {
        return VVPApplication.instance.getDatabasePath(DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS promo_data (app_id INTEGER, base_url TEXT, c_id TEXT, "
                + "c_u_id TEXT, time TEXT, start_time TEXT, end_time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS distributor_data (app_id INTEGER, base_url TEXT, "
                + "distributor_id TEXT, promotion_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
