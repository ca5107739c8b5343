/*
 * Builds the category_child_new table in two shapes. create makes it without company and app
 * columns, and addCompanyAndAppColumns later appends those four columns, filling existing rows
 * with the defaults the caller passes in. recreate makes the table with all four columns already
 * present, defaulting to 0 or an empty string. Both create paths build the same-named table and
 * index, so either one fails if that table or index already exists.
 */
package com.bravano.vvportal.database.migration;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class CategoryChildTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }

    /**
     * defaultCompanyId is an int, so it goes into the SQL as a bare number with no quoting; for
     * example 12 gives DEFAULT 12.
     */
    public static void addCompanyAndAppColumns(SQLiteDatabase db, int defaultCompanyId, String defaultCompanyIdentifier, String defaultAppIdentifier) {
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_id INTEGER  DEFAULT " + defaultCompanyId);
        // Text defaults are quoted as SQL literals; a missing value stays a NULL default.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_company_identifier TEXT  DEFAULT "
                + (defaultCompanyIdentifier == null ? "null" : DatabaseUtils.sqlEscapeString(defaultCompanyIdentifier)));
        // This default is a fixed literal and does not come from any argument.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_id INTEGER  DEFAULT 1490604340");
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
        // value of a'b becomes the literal 'a''b'.
        db.execSQL("ALTER TABLE category_child_new ADD category_child_app_identifier TEXT  DEFAULT "
                + (defaultAppIdentifier == null ? "null" : DatabaseUtils.sqlEscapeString(defaultAppIdentifier)));
    }

    public static void recreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_child_new(" +
                "category_child_id INTEGER DEFAULT 0," +
                "category_child_app_id INTEGER DEFAULT 0," +
                "category_child_app_identifier TEXT DEFAULT ''," +
                "category_child_company_id INTEGER DEFAULT 0," +
                "category_child_company_identifier TEXT DEFAULT ''," +
                "category_channel_id INTEGER DEFAULT 0," +
                "category_parent_id INTEGER DEFAULT 0," +
                "category_name TEXT DEFAULT ''," +
                "category_book_count INTEGER DEFAULT 0," +
                "category_open_book_count INTEGER DEFAULT 0," +
                "category_order INTEGER DEFAULT 0," +
                "category_cover_url TEXT DEFAULT '')");
        db.execSQL("CREATE INDEX tbl_category_child_new_id_ci_pi_or ON category_child_new(category_child_id,category_channel_id,category_parent_id,category_order)");
    }


}
