/*
 * Builds the buy_record table and the column additions that bring an older buy_record up to the
 * same shape. create lists every column that the five add methods append, so any add call on a
 * table it built fails on a duplicate column name. Each add method runs one ALTER TABLE per column
 * and opens no transaction of its own, so a failure partway keeps the columns of that group
 * already added unless the caller wraps the call in a transaction.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class BuyRecordTable {

    /**
     * Adds eight team-buy columns; rows already in the table get 0 in each, including the REAL
     * column buy_team_buy_price.
     */
    public static void addTeamBuyColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_price REAL DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_times INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_total INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_end INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_team_buy_cnt INTEGER DEFAULT 0");
    }

    /**
     * buy_lesson_id is TEXT while the other three columns are numeric, so existing rows get an
     * empty string there and 0 in the rest.
     */
    public static void addPartWholeColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD part_whole_status INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD buy_lesson_id TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE buy_record ADD buy_app_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD item_buy_price REAL DEFAULT 0");
    }

    public static void addPeriodGoodsColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD buy_record_period_goods_id INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD start_time INTEGER DEFAULT 0");
    }

    /**
     * Both columns are integers defaulting to 0, so existing rows read valid_period 0 and
     * expiration_time 0 after this runs.
     */
    public static void addValidPeriodColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD valid_period INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE buy_record ADD expiration_time INTEGER DEFAULT 0");
    }

    public static void addGoodsTypeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE buy_record ADD goods_type INTEGER DEFAULT 0");
    }

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE buy_record(" +
                "id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "company_id INTEGER DEFAULT 0," +
                "company_identifier TEXT DEFAULT ''," +
                "identifier TEXT DEFAULT ''," +
                "member_id INTEGER DEFAULT 0," +
                "price REAL DEFAULT 0," +
                "name TEXT DEFAULT ''," +
                "author TEXT DEFAULT ''," +
                "cover TEXT DEFAULT ''," +
                "category_name TEXT DEFAULT ''," +
                "buy_company_id INTEGER DEFAULT 0," +
                "goods_type INTEGER DEFAULT 0," +
                "valid_period INTEGER DEFAULT 0," +
                "buy_record_period_goods_id INTEGER DEFAULT 0," +
                "time INTEGER DEFAULT 0," +
                "expiration_time INTEGER DEFAULT 0," +
                "start_time INTEGER DEFAULT 0," +
                "part_whole_status INTEGER DEFAULT 0," +
                "buy_lesson_id TEXT DEFAULT ''," +
                "buy_app_id INTEGER DEFAULT 0," +
                "item_buy_price REAL DEFAULT 0," +
                "buy_team_buy_status INTEGER DEFAULT 0," +
                "buy_team_status INTEGER DEFAULT 0," +
                "buy_team_buy_price REAL DEFAULT 0," +
                "buy_team_buy_times INTEGER DEFAULT 0," +
                "buy_team_buy_total INTEGER DEFAULT 0," +
                "buy_team_buy_end INTEGER DEFAULT 0," +
                "buy_team_buy_id INTEGER DEFAULT 0," +
                "buy_team_buy_cnt INTEGER DEFAULT 0)");
        // The index is ordered id, type, member_id, buy_company_id; lookups that constrain id
        // first can use it, while a query on member_id alone cannot.
        db.execSQL("CREATE INDEX tbl_buy_record_i_t_mi_bci ON buy_record(id,type,member_id,buy_company_id)");
    }

}
