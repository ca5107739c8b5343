package com.bravano.vvportal.data.db.pool;

import android.database.sqlite.SQLiteDatabase;

/** A connection to viewer.db (ViewerDatabaseHelper), as ContentDbPool hands it out. */
public class DbConnection2 extends DbConnection {

    public DbConnection2(SQLiteDatabase db) {
        super(db);
    }
}
