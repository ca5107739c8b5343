package com.bravano.vvportal.promo.store;

import com.bravano.vvportal.data.db.BaseDatabase;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Session type built by PromoDatabase.wrapDatabase around the opened SQLCipher database.
 */
public class PromoDbSession extends BaseDatabase {

    public PromoDbSession(SQLiteDatabase db) {
        super();
        setDatabase(db);
    }

}
