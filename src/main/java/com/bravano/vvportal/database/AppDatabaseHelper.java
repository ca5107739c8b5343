/*
 * Opens the main SQLite database through Android's SQLiteOpenHelper and builds it on first open:
 * onCreate runs the migration classes' create and recreate steps, then createDaoTables issues raw
 * CREATE statements for the rest. The version stays 1 and onUpgrade is empty, so a change to any
 * create step reaches only files made after it, and existing files keep their tables. Most raw
 * columns carry a DEFAULT, but a few TEXT columns in member, channel and lib_group have none and
 * read back as NULL when unwritten.
 */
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

    /**
     * The file name is fixed, so every instance opens the same database; the null factory means
     * the platform's default cursors, and the 1 is the version stored in the file and compared on
     * each open.
     */
    public AppDatabaseHelper(Context context) {
        super(context, "vvportal.db", null, 1);
    }

    /**
     * SQLiteOpenHelper calls this once, when the file has no version yet, inside a transaction: if
     * any step below throws, every table is rolled back and the next open runs the whole sequence
     * again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ApiRequestTable.createTable(db);
        // insertDefaultRows runs right after createTable inside the same creation transaction, so
        // its rows are part of every new file or of none.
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
        // createDaoTables uses plain CREATE TABLE without IF NOT EXISTS, so it may run only once
        // on a new file; a second call fails on the first table already present.
        createDaoTables(db);
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below the constructor's; since
     * both are 1 it is never reached, and raising the version needs upgrade steps here or older
     * files keep their old layouts.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first; there is nothing to upgrade from yet.
    }

    /** The tables that only the DAOs name: each DAO's table gets the columns it reads and writes. */
    private void createDaoTables(SQLiteDatabase db) {
        // None of these tables has a key or unique constraint, so writing the same row twice keeps
        // both; callers that want one row per id have to delete first. page_column's channel_id
        // defaults to -1, so a row written without it reads back -1 rather than 0.
        db.execSQL("CREATE TABLE page_column(channel_id INTEGER DEFAULT -1,book_id INTEGER DEFAULT 0"
                + ",column_count INTEGER DEFAULT 0,column_is_over INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE point_record(assignment_id INTEGER DEFAULT 0,user_id INTEGER DEFAULT 0"
                + ",point INTEGER DEFAULT 0)");
        // gr_weight, gr_height and gr_head_cir are REAL, so fractional values are kept, while
        // gr_ct and the ids are INTEGER.
        db.execSQL("CREATE TABLE growth_record(gr_id INTEGER DEFAULT 0,gr_user_id INTEGER DEFAULT 0"
                + ",gr_weight REAL DEFAULT 0,gr_height REAL DEFAULT 0,gr_head_cir REAL DEFAULT 0"
                + ",gr_ct INTEGER DEFAULT 0)");
        // The _price columns are REAL, period_goods_item_memo is the only TEXT column and the rest
        // are INTEGER; every column has a default, so a partial insert leaves no NULLs.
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
        // order_no is TEXT, so an order number keeps leading zeros and any length instead of being
        // stored as an integer.
        db.execSQL("CREATE TABLE alipay(id INTEGER DEFAULT 0,identifier TEXT DEFAULT '',type INTEGER DEFAULT 0"
                + ",company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',member_id INTEGER DEFAULT 0"
                + ",pay_status INTEGER DEFAULT 0,order_no TEXT DEFAULT '',time INTEGER DEFAULT 0"
                + ",name TEXT DEFAULT '',price REAL DEFAULT 0,pay_method INTEGER DEFAULT 0"
                + ",pay_order_period_goods_id INTEGER DEFAULT 0)");
        // The members (ChannelDao), the app's server configuration (ChannelDao), the rows of the
        // store pages and their series (BookDataRepository; their categories go to category_new),
        // the member's messages (BookDataRepository) and promotion accounts (promo.dao,
        // PromoManager).
        db.execSQL("CREATE TABLE member(member_id INTEGER DEFAULT 0,member_type INTEGER DEFAULT 0"
                + ",member_sex INTEGER DEFAULT 0,member_birthday INTEGER DEFAULT 0,member_balance REAL DEFAULT 0"
                + ",member_identifier TEXT DEFAULT '',member_token TEXT DEFAULT '',member_nickname TEXT DEFAULT ''"
                + ",member_account TEXT DEFAULT '',member_phone TEXT DEFAULT '',member_mail TEXT DEFAULT ''"
                + ",member_logo_url TEXT DEFAULT '',member_province_id INTEGER DEFAULT 0"
                + ",member_status INTEGER DEFAULT 0,member_time INTEGER DEFAULT 0"
                + ",member_is_canvasser INTEGER DEFAULT 0,member_account_id TEXT"
                + ",member_guest_account_id TEXT,member_saved_account TEXT)");
        // The five URL columns default to '', so a reader gets an empty string rather than NULL
        // until one is stored.
        db.execSQL("CREATE TABLE app_config(app_type INTEGER DEFAULT 0,app_identifier TEXT DEFAULT ''"
                + ",company_id INTEGER DEFAULT 0,company_identifier TEXT DEFAULT '',coin_name TEXT DEFAULT ''"
                + ",speed_url TEXT DEFAULT '',share_url TEXT DEFAULT '',primary_url TEXT DEFAULT ''"
                + ",secondary_url TEXT DEFAULT '',tertiary_url TEXT DEFAULT '')");
        // Unset values differ by column: most read 0 or '', style_background_url,
        // style_color_phone, style_logo_phone, style_background_color and style_nav_text_color
        // read NULL, and style_nav_icon_color and style_background_color_type read -1; readers
        // must handle all three.
        db.execSQL("CREATE TABLE channel(page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0"
                + ",channel_index INTEGER DEFAULT 0,channel_id INTEGER DEFAULT 0,company_id INTEGER DEFAULT 0"
                + ",company_identifier TEXT DEFAULT '',app_identifier TEXT DEFAULT ''"
                + ",channel_type_id INTEGER DEFAULT 0,channel_name TEXT DEFAULT ''"
                + ",channel_show_type INTEGER DEFAULT 0,channel_show_in_client INTEGER DEFAULT 0"
                + ",channel_order INTEGER DEFAULT 0,series_all TEXT DEFAULT '',channel_identifier TEXT DEFAULT ''"
                + ",channel_show_num INTEGER DEFAULT 0,phone_top_split INTEGER DEFAULT 0"
                + ",s_pad_top_split INTEGER DEFAULT 0,h_pad_top_split INTEGER DEFAULT 0"
                + ",phone_inside_split INTEGER DEFAULT 0,s_pad_inside_split INTEGER DEFAULT 0"
                + ",h_pad_inside_split INTEGER DEFAULT 0,second_channel_name TEXT DEFAULT ''"
                + ",view_count INTEGER DEFAULT 0,view_count_status INTEGER DEFAULT 0,show_style INTEGER DEFAULT 0"
                + ",channel_in_page INTEGER DEFAULT 0,top_split INTEGER DEFAULT 0,model_pc INTEGER DEFAULT 0"
                + ",model_phone INTEGER DEFAULT 0,color_phone INTEGER DEFAULT 0,logo_phone TEXT DEFAULT ''"
                + ",picture_position INTEGER DEFAULT 0,code_list TEXT DEFAULT '',style_background_url TEXT"
                + ",style_color_phone TEXT,style_logo_phone TEXT,style_nav_icon_color INTEGER DEFAULT -1"
                + ",style_background_color_type INTEGER DEFAULT -1,style_background_color TEXT"
                + ",style_nav_text_color TEXT,style_channel_index INTEGER DEFAULT 0)");
        // Each row links a channel_id to a series_id under a page and app, with series_order
        // beside it; nothing prevents the same pair being stored twice.
        db.execSQL("CREATE TABLE channel_series(page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0"
                + ",channel_id INTEGER DEFAULT 0,series_id INTEGER DEFAULT 0,series_order INTEGER DEFAULT 0)");
        // message_order_id and message_link are TEXT while message_item_id and message_period_id
        // are INTEGER; every column has a default, so none reads back NULL.
        db.execSQL("CREATE TABLE message(message_id INTEGER DEFAULT 0,message_member_id INTEGER DEFAULT 0"
                + ",message_member_type INTEGER DEFAULT 0,message_content TEXT DEFAULT ''"
                + ",message_title TEXT DEFAULT '',message_time INTEGER DEFAULT 0,message_type INTEGER DEFAULT 0"
                + ",message_link TEXT DEFAULT '',message_order_id TEXT DEFAULT '',message_item_id INTEGER DEFAULT 0"
                + ",message_status INTEGER DEFAULT 0,message_period_id INTEGER DEFAULT 0)");
        // The amounts are REAL; with no key on user_id, one user can hold several summary rows
        // unless the old row is removed before writing.
        db.execSQL("CREATE TABLE promo_summary(user_id INTEGER DEFAULT 0,remainder_amount REAL DEFAULT 0"
                + ",rebate_total REAL DEFAULT 0,cash_total REAL DEFAULT 0,this_month_rebate REAL DEFAULT 0)");
        // Each rebate row stores its own title, cover_url, author and category text alongside the
        // numeric kind, book_type and pay_type, so reading it needs no other table.
        db.execSQL("CREATE TABLE promo_rebate(user_id INTEGER DEFAULT 0,id INTEGER DEFAULT 0"
                + ",title TEXT DEFAULT '',kind INTEGER DEFAULT 0,cover_url TEXT DEFAULT '',author TEXT DEFAULT ''"
                + ",category TEXT DEFAULT '',book_type INTEGER DEFAULT 0,pay_type INTEGER DEFAULT 0"
                + ",time INTEGER DEFAULT 0,extra TEXT DEFAULT '',price REAL DEFAULT 0)");
        // promo_cash and promo_result are the smallest tables: a user id with a REAL price,
        // promo_cash adding a time.
        db.execSQL("CREATE TABLE promo_cash(user_id INTEGER DEFAULT 0,time INTEGER DEFAULT 0,price REAL DEFAULT 0)");
        db.execSQL("CREATE TABLE promo_result(user_id INTEGER DEFAULT 0,price REAL DEFAULT 0)");
        // The micro-library's tables (microlib: LibPageDao, LibChannelDao and MicroLibDao,
        // LibraryGroupDao, LibItemDao, LibraryUpdater).
        db.execSQL("CREATE TABLE lib_page(lib_id INTEGER DEFAULT 0,lib_identifier TEXT DEFAULT ''"
                + ",page_id INTEGER DEFAULT 0,page_name TEXT DEFAULT '',page_name_en TEXT DEFAULT ''"
                + ",page_order INTEGER DEFAULT 0,page_display INTEGER DEFAULT 0,page_type INTEGER DEFAULT 0"
                + ",company_id INTEGER DEFAULT 0,library_id INTEGER DEFAULT 0)");
        // group_codes is a single TEXT value per row, so whatever codes a channel lists are held
        // in one string, not in rows of their own.
        db.execSQL("CREATE TABLE lib_channel(page_id INTEGER DEFAULT 0,page_name_en TEXT DEFAULT ''"
                + ",page_type INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0,channel_id INTEGER DEFAULT 0"
                + ",channel_name TEXT DEFAULT '',channel_order INTEGER DEFAULT 0,group_codes TEXT DEFAULT '')");
        // business_cover, business_title and business_desc have no default and read NULL when
        // unwritten, unlike the other columns here, which read 0 or ''.
        db.execSQL("CREATE TABLE lib_group(lib_id INTEGER DEFAULT 0,lib_identifier TEXT DEFAULT ''"
                + ",group_id INTEGER DEFAULT 0,group_identify TEXT DEFAULT '',library_id INTEGER DEFAULT 0"
                + ",group_name TEXT DEFAULT '',group_description TEXT DEFAULT '',group_online INTEGER DEFAULT 0"
                + ",group_deleted INTEGER DEFAULT 0,create_time INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0"
                + ",group_filter_type INTEGER DEFAULT 0,group_param TEXT DEFAULT '',group_cover_url TEXT DEFAULT ''"
                + ",group_cover_pad_x_url TEXT DEFAULT '',group_cover_pad_y_url TEXT DEFAULT ''"
                + ",company_id INTEGER DEFAULT 0,channel_id INTEGER DEFAULT 0,group_order INTEGER DEFAULT 0"
                + ",business_cover TEXT,business_title TEXT,business_desc TEXT)");
        // Each row pairs a group_id with an item_id, tagged by lib_id, lib_type and
        // lib_identifier; the same pair may be stored more than once.
        db.execSQL("CREATE TABLE lib_collect(group_id INTEGER DEFAULT 0,item_id INTEGER DEFAULT 0"
                + ",lib_id INTEGER DEFAULT 0,lib_type INTEGER DEFAULT 0,lib_identifier TEXT DEFAULT '')");
        // time is kept per page_id, app_id, library_id, lib_identifier and api_type; without a
        // key, writing again without deleting first leaves several times for one combination.
        db.execSQL("CREATE TABLE lib_update_time(page_id INTEGER DEFAULT 0,app_id INTEGER DEFAULT 0"
                + ",library_id INTEGER DEFAULT 0,lib_identifier TEXT DEFAULT '',api_type INTEGER DEFAULT 0"
                + ",time INTEGER DEFAULT 0)");
    }
}
