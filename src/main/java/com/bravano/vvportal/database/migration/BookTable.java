/*
 * Builds the book table and its indexes, either all at once for a new database or step by step for
 * an existing one. create writes the full column set, including every column that the add methods
 * append with ALTER TABLE, so the add methods apply only to a book table that lacks those columns;
 * calling one after create fails on a duplicate column. Rows already present when a column is
 * added take that column's default, 0 or an empty string.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BookTable {

    public static void addListUpdateTimeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD list_last_update_time INTEGER DEFAULT 0");
    }

    public static void addSaleNumColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_sale_num INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_base_sale_num INTEGER DEFAULT 0");
    }

    public static void addSimpleIntroColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_simple_intro TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE book ADD book_show_detail INTEGER DEFAULT 0");
    }

    public static void addShortNameColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_short_name TEXT DEFAULT ''");
    }

    /**
     * Goes through the same helper as create so the book_id index gets one name on both paths; it
     * fails if tbl_book_book_id already exists, as it does after create.
     */
    public static void addBookIdIndex(SQLiteDatabase db) {
        createBookIdIndex(db);
    }

    public static void addViewTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_view_type INTEGER DEFAULT 0");
    }

    public static void addValidPeriodColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_valid_period INTEGER DEFAULT 0");
    }

    public static void addTrialPageAndTypeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE book ADD book_trial_page INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE book ADD book_type INTEGER DEFAULT 0");
    }

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book(" +
                "book_id INTEGER DEFAULT 0," +

                "book_identifier TEXT DEFAULT ''," +

                "book_company_id INTEGER DEFAULT 0," +

                "book_company_identifier TEXT DEFAULT ''," +

                "book_page INTEGER DEFAULT 0," +
                "book_name TEXT DEFAULT ''," +

                "book_short_name TEXT DEFAULT ''," +
                "book_author TEXT DEFAULT ''," +
                "book_copyright TEXT DEFAULT ''," +
                "book_open INTEGER DEFAULT 0," +
                "book_charge INTEGER DEFAULT 0," +
                "book_current_price REAL DEFAULT 0," +
                "book_original_price REAL DEFAULT 0," +
                "book_cover TEXT DEFAULT ''," +
                "book_intro TEXT DEFAULT ''," +
                "update_time INTEGER DEFAULT 0," +
                "discount_start INTEGER DEFAULT 0," +
                "discount_end INTEGER DEFAULT 0," +
                "discount_price REAL DEFAULT 0," +

                "book_trial_page INTEGER DEFAULT 0," +
                "book_type INTEGER DEFAULT 0," +
                "book_valid_period INTEGER DEFAULT 0," +
                "book_view_type INTEGER DEFAULT 0," +

                "book_simple_intro TEXT DEFAULT ''," +
                "book_show_detail INTEGER DEFAULT 0," +

                "book_base_sale_num INTEGER DEFAULT 0," +
                "book_sale_num INTEGER DEFAULT 0," +

                "list_last_update_time INTEGER DEFAULT 0)");

        // Queries that filter on book_open, or on book_open with book_id, can use this index; the
        // separate tbl_book_book_id index covers book_id on its own.
        db.execSQL("CREATE INDEX tbl_book_bo_bi ON book(book_open,book_id)");

        createBookIdIndex(db);
    }

    /**
     * Holds the only copy of the book_id index statement, shared by create and addBookIdIndex.
     */
    private static void createBookIdIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_book_book_id ON book(book_id)");
    }

}
