package com.bravano.vvportal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.database.migration.ApiRequestTable;
import com.bravano.vvportal.database.migration.AppAdTable;
import com.bravano.vvportal.database.migration.AppTable;
import com.bravano.vvportal.database.migration.AssignmentActionTable;
import com.bravano.vvportal.database.migration.AssignmentTable;
import com.bravano.vvportal.database.migration.BabyInfoTable;
import com.bravano.vvportal.database.migration.BookDetailTable;
import com.bravano.vvportal.database.migration.BookShelfTable;
import com.bravano.vvportal.database.migration.BookTable;
import com.bravano.vvportal.database.migration.BuyRecordTable;
import com.bravano.vvportal.database.migration.CategoryChildTable;
import com.bravano.vvportal.database.migration.CategoryNewTable;
import com.bravano.vvportal.database.migration.ReadRecordTable;
import com.bravano.vvportal.database.migration.RelWebUrlBookTable;
import com.bravano.vvportal.database.migration.RelWebUrlSeriesTable;
import com.bravano.vvportal.database.migration.SearchRecordTable;
import com.bravano.vvportal.database.migration.SearchTable;
import com.bravano.vvportal.database.migration.SendUserTagTable;
import com.bravano.vvportal.database.migration.SeriesChannelApiTimeTable;
import com.bravano.vvportal.database.migration.SeriesChannelNameTable;
import com.bravano.vvportal.database.migration.SeriesTable;
import com.bravano.vvportal.database.migration.ServiceTable;
import com.bravano.vvportal.database.migration.WebUrlTable;

/**
 * Helper for the main database, "vvportal.db", version 1. The layouts live in the
 * database/migration classes, whose create steps already hold every column their add* steps add;
 * the tables that only the DAOs name are created here.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        super(context, "vvportal.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ApiRequestTable.createTable(db);
        ApiRequestTable.insertDefaultRows(db);
        AppTable.create(db);
        AppAdTable.create(db);
        AssignmentTable.create(db);
        AssignmentActionTable.create(db);
        BabyInfoTable.create(db);
        BookDetailTable.create(db);
        BookShelfTable.create(db);
        BookTable.create(db);
        BuyRecordTable.create(db);
        CategoryNewTable.recreate(db);
        CategoryChildTable.recreate(db);
        ReadRecordTable.createTable(db);
        RelWebUrlBookTable.createTable(db);
        RelWebUrlSeriesTable.createTable(db);
        SearchTable.createTable(db);
        SearchRecordTable.createTable(db);
        SendUserTagTable.createTable(db);
        SeriesChannelApiTimeTable.createTable(db);
        SeriesChannelApiTimeTable.createNewTable(db);
        SeriesChannelNameTable.createTable(db);
        SeriesTable.createTable(db);
        ServiceTable.createTable(db);
        WebUrlTable.create(db);
        createDaoTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first; there is nothing to upgrade from yet.
    }

    /** The tables that PageColumnDao, PointRecordDao, GrowthRecordDao and PurchaseDao use. */
    private void createDaoTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE page_column(channel_id INTEGER DEFAULT -1,book_id INTEGER DEFAULT 0"
                + ",column_count INTEGER DEFAULT 0,column_is_over INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE point_record(assignment_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0"
                + ",point INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE growth_record(gr_id INTEGER DEFAULT 0,gr_user_id INTEGER DEFAULT 0"
                + ",gr_weight REAL DEFAULT 0,gr_height REAL DEFAULT 0,gr_head_cir REAL DEFAULT 0"
                + ",gr_ct INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE period_goods(period_goods_id INTEGER DEFAULT 0"
                + ",period_goods_item_id INTEGER DEFAULT 0,period_goods_item_type INTEGER DEFAULT 0"
                + ",period_goods_status INTEGER DEFAULT 0,period_goods_start INTEGER DEFAULT 0"
                + ",period_goods_end INTEGER DEFAULT 0,period_goods_is_active INTEGER DEFAULT 0"
                + ",period_goods_enable INTEGER DEFAULT 0,period_goods_days INTEGER DEFAULT 0"
                + ",period_goods_cur_price REAL DEFAULT 0,period_goods_ori_price REAL DEFAULT 0"
                + ",period_goods_discount_start INTEGER DEFAULT 0,period_goods_discount_end INTEGER DEFAULT 0"
                + ",period_goods_discount_price REAL DEFAULT 0,period_goods_charge INTEGER DEFAULT 0"
                + ",period_goods_discount_status INTEGER DEFAULT 0,period_goods_item_memo TEXT DEFAULT ''"
                + ",period_goods_item_source INTEGER DEFAULT 0,period_goods_item_trial INTEGER DEFAULT 0"
                + ",period_goods_sale_channel INTEGER DEFAULT 0,period_sale_part_status INTEGER DEFAULT 0"
                + ",period_sale_whole_status INTEGER DEFAULT 0,period_update_time INTEGER DEFAULT 0"
                + ",period_goods_part_status INTEGER DEFAULT 0,period_goods_part_days INTEGER DEFAULT 0"
                + ",period_goods_part_start INTEGER DEFAULT 0,period_goods_part_end INTEGER DEFAULT 0"
                + ",period_goods_part_price REAL DEFAULT 0,period_goods_part_discount_status INTEGER DEFAULT 0"
                + ",period_goods_part_discount_price REAL DEFAULT 0"
                + ",period_goods_part_discount_start INTEGER DEFAULT 0"
                + ",period_goods_part_discount_end INTEGER DEFAULT 0,pg_team_buy_status INTEGER DEFAULT 0"
                + ",pg_team_buy_price REAL DEFAULT 0,pg_team_buy_times INTEGER DEFAULT 0"
                + ",pg_team_buy_total INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,identifier TEXT DEFAULT '',type INTEGER DEFAULT 0"
                + ",company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0"
                + ",pay_status INTEGER DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0"
                + ",name TEXT DEFAULT '',price REAL DEFAULT 0,pay_method INTEGER DEFAULT 0"
                + ",pay_order_period_goods_id INTEGER DEFAULT 0)");
    }
}
