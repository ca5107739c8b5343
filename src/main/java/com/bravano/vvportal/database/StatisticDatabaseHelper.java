/*
 * Creates and migrates the SQLite database statistic.db, which holds one table per kind of
 * recorded user event. Every table starts with open_app_id, user_id and action_time and is indexed
 * on (user_id, action_time). SQLiteOpenHelper calls onCreate for a new database and onUpgrade when
 * the stored version is below 6. Both paths share the same step methods: onCreate builds the
 * eleven base tables and then runs every migration step in order, while onUpgrade runs only the
 * steps after the stored version, so both paths end with the same schema.
 */
package com.bravano.vvportal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each step method issues CREATE TABLE, CREATE INDEX or ALTER TABLE through execSQL with no IF NOT
 * EXISTS check, and SQLite rejects a table, index or column that already exists, so each step must
 * run exactly once per database.
 */
public class StatisticDatabaseHelper extends SQLiteOpenHelper {

    public StatisticDatabaseHelper(Context context) {
        // The null factory selects the default cursor factory; 6 is the schema version, so a new
        // version needs a new case in onUpgrade and a matching call at the end of createAllTables.
        super(context, "statistic.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction, so if any execSQL throws, the partly
        // built schema is rolled back and creation is retried on the next open.
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cases have no break: execution starts at the stored version and falls through every
        // later case. For example, oldVersion 3 runs createViewContentsTable,
        // createViewerAndLessonTables and addCatalogIdColumn to reach version 6, while oldVersion
        // 5 runs only addCatalogIdColumn.
        switch (oldVersion) {
            case 1:
                addBookItemTypeColumns(db);
            case 2:
                createFlowDownloadTable(db);
            case 3:
                createViewContentsTable(db);
            case 4:
                createViewerAndLessonTables(db);
            case 5:
                addCatalogIdColumn(db);
            // Every fall-through chain ends here, and an oldVersion outside 1 to 5 applies no
            // step.
            default:
                break;
        }
    }

    /**
     * Order matters here: the ALTER steps need click_video, click_audio and viewContents to exist
     * first, so the migration steps follow the base tables in the same order as the onUpgrade
     * cases.
     */
    private void createAllTables(SQLiteDatabase db) {
        createFirstWakeSleepAppTable(db);
        createWakeSleepAppTable(db);
        createAddToShelfTable(db);
        createBrowseDetailTable(db);
        createOpenCloseBookTable(db);
        createViewPageTable(db);
        createClickLinkTable(db);
        createClickAudioTable(db);
        createClickVideoTable(db);
        createShareTable(db);
        createBookmarkTable(db);
        // Adding book_item_type by ALTER rather than in the CREATE TABLE gives new and upgraded
        // click tables the same column order, which matters to any SELECT * or positional read.
        addBookItemTypeColumns(db);
        createFlowDownloadTable(db);
        createViewContentsTable(db);
        createViewerAndLessonTables(db);
        addCatalogIdColumn(db);
    }

    /**
     * Every column has a DEFAULT, so an insert that omits a column stores 0 or '' rather than
     * NULL. No primary key is declared, so rows are told apart only by SQLite's implicit rowid,
     * and identical events can be stored twice.
     */
    private void createFirstWakeSleepAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE first_wake_sleep_app" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "open_or_close INTEGER DEFAULT 0," +
                "old_version TEXT DEFAULT ''" +
                ")");

        // A composite index lets SQLite find one user's rows and range over or order them by
        // action_time without a full scan. It does not help a filter on action_time alone, because
        // user_id is the leading column.
        db.execSQL("CREATE INDEX tbl_first_wake_sleep_app_ui_at" +
                " ON first_wake_sleep_app(user_id,action_time)");
    }
    private void createWakeSleepAppTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE wake_sleep_app" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "open_or_close INTEGER DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX tbl_wake_sleep_app_ui_at" +
                " ON wake_sleep_app(user_id,action_time)");
    }

    private void createAddToShelfTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE add_to_shelf" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "target_id INTEGER DEFAULT 0," +
                "target_type_id INTEGER DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX tbl_add_to_shelf_ui_at" +
                " ON add_to_shelf(user_id,action_time)");
    }

    /**
     * browse_detail has exactly the columns of add_to_shelf, so the two event kinds are
     * distinguished only by the table they are written to.
     */
    private void createBrowseDetailTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE browse_detail" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "target_id INTEGER DEFAULT 0," +
                "target_type_id INTEGER DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX tbl_browse_detail_ui_at" +
                " ON browse_detail(user_id,action_time)");
    }

    private void createOpenCloseBookTable(SQLiteDatabase db) {
        // Opening and closing are separate rows told apart by open_or_close. The page column is
        // named aciont_page_no, here and in the click, share and bookmark tables, and inserts must
        // use that exact spelling.
        db.execSQL("CREATE TABLE open_close_book" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "is_purchase INTEGER DEFAULT 0," +
                "open_or_close INTEGER DEFAULT 0" +
                ")");

        db.execSQL("CREATE INDEX tbl_open_close_book_ui_at" +
                " ON open_close_book(user_id,action_time)");
    }

    private void createViewPageTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE view_page" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "is_purchase INTEGER DEFAULT 0," +
                "page_no INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_view_page_ui_at" +
                " ON view_page(user_id,action_time)");
    }

    private void createClickLinkTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE click_link" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "action_link_id INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_click_link_ui_at" +
                " ON click_link(user_id,action_time)");
    }

    private void createClickAudioTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE click_audio" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "action_mp3_mov_id INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_click_audio_ui_at" +
                " ON click_audio(user_id,action_time)");
    }

    private void createClickVideoTable(SQLiteDatabase db) {
        // click_video starts with the same columns as click_audio, and both gain book_item_type in
        // addBookItemTypeColumns, so their schemas stay identical on both paths.
        db.execSQL("CREATE TABLE click_video" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "action_mp3_mov_id INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_click_video_ui_at" +
                " ON click_video(user_id,action_time)");
    }

    private void createShareTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE share" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "share_id INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_share_ui_at" +
                " ON share(user_id,action_time)");
    }

    private void createBookmarkTable(SQLiteDatabase db) {
        // action_status is the only column that separates this table's layout from share and the
        // click tables.
        db.execSQL("CREATE TABLE bookmark" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," +
                "book_view_serial_no INTEGER DEFAULT 0," +
                "aciont_page_no INTEGER DEFAULT 0," +
                "action_status INTEGER DEFAULT 0" +
                ")");
        db.execSQL("CREATE INDEX tbl_bookmark_ui_at" +
                " ON bookmark(user_id,action_time)");
    }
    
    /**
     * This is the version 1 to 2 step. ALTER TABLE ADD appends the column at the end, and existing
     * rows read its DEFAULT 0.
     */
    private void addBookItemTypeColumns(SQLiteDatabase db) {
        db.execSQL(SQL_ADD_COLUMN("click_video",
                "book_item_type INTEGER DEFAULT 0"));
        
        db.execSQL(SQL_ADD_COLUMN("click_audio",
                "book_item_type INTEGER DEFAULT 0"));
    }
    
    private void createFlowDownloadTable(SQLiteDatabase db) {
        // This table is created whole at the version 2 to 3 step, so book_item_type is part of its
        // CREATE TABLE and needs no ALTER.
        db.execSQL("CREATE TABLE flow_download" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id INTEGER DEFAULT 0," +
                "book_id INTEGER DEFAULT 0," + 
                "book_file_type INTEGER DEFAULT 0," + 
                "book_file_size INTEGER DEFAULT 0," + 
                "book_media_id INTEGER DEFAULT 0," +
                "book_item_type INTEGER DEFAULT 0," + 
                "flow_log_type INTEGER DEFAULT 0," + 
                "zip_flog INTEGER DEFAULT 0" + 
                ")");
        db.execSQL("CREATE INDEX tbl_flow_download_ui_at" +
                " ON flow_download(user_id,action_time)");
    }
    
    private void createViewContentsTable(SQLiteDatabase db) {
        // This is the version 3 to 4 step. Here target_company_id, target_type_id and target_id
        // are TEXT, while add_to_shelf and browse_detail declare them INTEGER. An integer bound
        // here is therefore stored and compared as text, so '10' sorts before '9'.
        db.execSQL("CREATE TABLE viewContents" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id TEXT DEFAULT ''," + 
                "target_type_id TEXT DEFAULT ''," +
                "target_id TEXT DEFAULT ''," +
                "content_type TEXT DEFAULT ''," +
                "content_id TEXT DEFAULT ''," + 
                "sub_content_type TEXT DEFAULT ''," + 
                "sub_content_id TEXT DEFAULT ''" + 
                ")");
        db.execSQL("CREATE INDEX tbl_viewContents_ui_at" +
                " ON viewContents(user_id,action_time)");
    }
    
    /**
     * This is the version 4 to 5 step; grouping both study tables means onCreate and onUpgrade add
     * them together.
     */
    private void createViewerAndLessonTables(SQLiteDatabase db) {
        createViewerStudyTable(db);
        createLessonStudyTable(db);
    }
    
    private void createViewerStudyTable(SQLiteDatabase db) {
        // Apart from user_id and action_time, every column is TEXT with default '', including
        // book_view_serial_no, which is INTEGER in the earlier event tables.
        db.execSQL("CREATE TABLE viewerStudy" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id TEXT DEFAULT ''," +
                "target_type_id TEXT DEFAULT ''," +
                "target_id TEXT DEFAULT ''," +
                "book_view_serial_no TEXT DEFAULT ''," +
                "til TEXT DEFAULT ''," +
                "fat TEXT DEFAULT ''," +
                "lat TEXT DEFAULT ''," +
                "timer_id TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_viewerStudy_ui_at" +
                " ON viewerStudy(user_id,action_time)");
    }
    
    private void createLessonStudyTable(SQLiteDatabase db) {
        // lessonStudy has the viewerStudy columns plus the four content columns of viewContents,
        // placed before timer_id.
        db.execSQL("CREATE TABLE lessonStudy" +
                "(" +
                "open_app_id TEXT DEFAULT ''," +
                "user_id INTEGER DEFAULT 0," +
                "action_time INTEGER DEFAULT 0," +
                "target_company_id TEXT DEFAULT ''," +
                "target_type_id TEXT DEFAULT ''," +
                "target_id TEXT DEFAULT ''," +
                "book_view_serial_no TEXT DEFAULT ''," +
                "til TEXT DEFAULT ''," +
                "fat TEXT DEFAULT ''," +
                "lat TEXT DEFAULT ''," + 
                "content_type TEXT DEFAULT ''," +
                "content_id TEXT DEFAULT ''," +
                "sub_content_type TEXT DEFAULT ''," +
                "sub_content_id TEXT DEFAULT ''," +
                "timer_id TEXT DEFAULT ''" +
                ")");
        db.execSQL("CREATE INDEX tbl_lessonStudy_ui_at" +
                " ON lessonStudy(user_id,action_time)");
    }
    
    /**
     * This is the version 5 to 6 step. It appends catelog_id after sub_content_id, and existing
     * viewContents rows get ''.
     */
    private void addCatalogIdColumn(SQLiteDatabase db) {
        db.execSQL(SQL_ADD_COLUMN("viewContents",
                "catelog_id TEXT DEFAULT ''"));
    }

    /**
     * colName carries the whole column definition, not just a name. For example, ("viewContents",
     * "catelog_id TEXT DEFAULT ''") yields ALTER TABLE viewContents ADD catelog_id TEXT DEFAULT
     * ''. The optional COLUMN keyword is omitted, which SQLite's grammar allows.
     */
    private static String SQL_ADD_COLUMN(String tableName, String colName) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        sb.append(tableName);
        sb.append(" ADD ");
        sb.append(colName);

        return sb.toString();
    }
}
