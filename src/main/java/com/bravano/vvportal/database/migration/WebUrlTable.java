/*
 * Builds the web_url table either in its full current form or by starting from the older schema
 * and applying column additions. createLegacy makes the first shape with the index tbl_web_url.
 * addTimeAndStatColumns drops that index and builds tbl_web_url_id_ty_or_st_si without book_id,
 * and addBookIdColumn then adds book_id and rebuilds that index with it through createIndex.
 * create already holds every added column plus the final index, so none of the add methods can run
 * after it.
 */
package com.bravano.vvportal.database.migration;

import android.database.sqlite.SQLiteDatabase;

public class WebUrlTable {

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE web_url(" +
                "id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0," +
                "up_count INTEGER DEFAULT 0," +
                "url TEXT DEFAULT ''," +
                "web_from TEXT DEFAULT ''," +
                "image_url TEXT DEFAULT ''," +
                "start_time INTEGER DEFAULT 0," +
                "start_time_str TEXT DEFAULT ''," +
                "end_time INTEGER DEFAULT 0," +
                "end_time_str TEXT DEFAULT ''," +
                "show_title INTEGER DEFAULT 0," +
                "show_praise INTEGER DEFAULT 0," +
                "show_comment INTEGER DEFAULT 0," +
                "show_share INTEGER DEFAULT 0," +
                "image_position INTEGER DEFAULT 0," +
                "comment_count INTEGER DEFAULT 0," +
                "share_count INTEGER DEFAULT 0," +
                "journal_img_url TEXT DEFAULT ''," +

                "create_time INTEGER DEFAULT 0," +

                "book_id INTEGER DEFAULT -1," +
                "bgm_url TEXT DEFAULT ''," +

                "bgm_name TEXT DEFAULT ''," +
                "bgm_time TEXT DEFAULT ''," +
                "show_read INTEGER DEFAULT 0," +

                "show_source INTEGER DEFAULT 0," +
                "show_time INTEGER DEFAULT 0," +
                "read_count INTEGER DEFAULT 0)");

        // Uses the shared helper so this index matches, column for column, the one that
        // addBookIdColumn rebuilds.
        createIndex(db);
    }

    /**
     * Rows already in the table get 0 in all four display columns.
     */
    public static void addDisplayColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD show_time INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE web_url ADD show_read INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_source INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD read_count INTEGER DEFAULT 0");
    }


    public static void addBgmColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD bgm_name TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD bgm_time TEXT DEFAULT ''");
    }


    public static void addBookIdColumn(SQLiteDatabase db) {
        // Unlike the other integer columns, book_id defaults to -1, so rows already in the table
        // read -1 here rather than 0.
        db.execSQL("ALTER TABLE web_url ADD book_id INTEGER DEFAULT -1");
        db.execSQL("ALTER TABLE web_url ADD bgm_url TEXT DEFAULT ''");
        // Rebuild the index so that it also covers book_id.
        db.execSQL(" DROP INDEX tbl_web_url_id_ty_or_st_si");
        // Must come after the ALTER above, because the new index names book_id and CREATE INDEX
        // fails on a missing column.
        createIndex(db);
    }

    public static void addCreateTimeColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD create_time INTEGER DEFAULT 0");
    }

    public static void addTimeAndStatColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE web_url ADD start_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD start_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD end_time INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD end_time_str TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE web_url ADD show_title INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_praise INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_comment INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD show_share INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD image_position INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD comment_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD share_count INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE web_url ADD journal_img_url TEXT DEFAULT ''");
        // Needs the tbl_web_url index from createLegacy; the replacement below has a different
        // name, so without this drop the old index would stay alongside it.
        db.execSQL(" DROP INDEX tbl_web_url");
        // This first version of the wide index has no book_id; addBookIdColumn later drops it and
        // rebuilds it with that column.
        db.execSQL("CREATE INDEX tbl_web_url_id_ty_or_st_si ON web_url(id,web_order,series_id,service_id,service_type)");
    }

    // Original schema, before the later columns were added.
    public static void createLegacy(SQLiteDatabase db) {
        // Holds only the first fourteen columns, so the add methods have to be applied before the
        // table matches the shape that create builds.
        db.execSQL("CREATE TABLE web_url(" +
                "id INTEGER DEFAULT 0," +
                "series_id INTEGER DEFAULT 0," +
                "title TEXT DEFAULT ''," +
                "summary TEXT DEFAULT ''," +
                "web_order INTEGER DEFAULT 0," +
                "service_type INTEGER DEFAULT 0," +
                "service_id INTEGER DEFAULT 0," +
                "type INTEGER DEFAULT 0," +
                "item_type INTEGER DEFAULT 0," +
                "extend INTEGER DEFAULT 0," +
                "up_count INTEGER DEFAULT 0," +
                "url TEXT DEFAULT ''," +
                "web_from TEXT DEFAULT ''," +
                "image_url TEXT DEFAULT '')");
        // addTimeAndStatColumns later drops this index by its name.
        db.execSQL("CREATE INDEX tbl_web_url ON web_url(service_id,service_type)");
    }

    /**
     * Holds the only copy of the final index definition, used by create and addBookIdColumn; it
     * names book_id, so it cannot run on a table built by createLegacy alone.
     */
    private static void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX tbl_web_url_id_ty_or_st_si ON web_url(id,web_order,book_id,series_id,service_id,service_type)");
    }

}
