/*
 * Forwards each query, insert, update, delete and transaction call unchanged to one
 * SQLiteDatabase, so its results and errors are those of Android's SQLiteDatabase. Cursors
 * returned by the query methods belong to the caller, who closes them with closeCursor. A
 * transaction needs beginTransaction, then setTransactionSuccessful once the work has succeeded,
 * then endTransaction in every case; ending without the success call rolls the work back.
 */
package com.bravano.vvportal.data.db.pool;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A connection to the main database, as DbConnectionManager hands it out. The DAOs read and write
 * through it; it hands each call on to the open SQLiteDatabase.
 */
public class DbConnection {

    /**
     * Set once in the constructor; subclasses such as DbConnection2 and DbHelper use the same
     * database through this field.
     */
    protected final SQLiteDatabase db;

    public DbConnection(SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * limit is an SQL LIMIT clause passed as a string, for example "10" for at most ten rows.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows changed; a null whereClause changes every row in the table.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * A null or already closed cursor is skipped, so callers can call this whatever a query
     * returned.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Commits only when setTransactionSuccessful was called since beginTransaction; otherwise the
     * work is rolled back.
     */
    public void endTransaction() {
        db.endTransaction();
    }
}
