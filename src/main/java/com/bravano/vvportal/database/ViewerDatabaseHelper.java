/*
 * Creates and migrates viewer.db, handing each table's DDL to per-table classes through their
 * createTable and upgradeToVersionN methods. A new database gets every table in one pass through
 * createAllTables. An existing database below version 19 goes through onUpgrade, whose
 * fall-through switch applies each step from the stored version onward and then runs
 * applyPostUpgradeSteps. The step methods are called only from this chain, and their order in the
 * switch is the migration order.
 */
package com.bravano.vvportal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravano.vvportal.data.local.table.BannerTable;
import com.bravano.vvportal.data.local.table.BookInfoTable;
import com.bravano.vvportal.data.local.table.BookTable;
import com.bravano.vvportal.data.local.table.CategoryTable;
import com.bravano.vvportal.data.local.table.ChannelTable;
import com.bravano.vvportal.data.local.table.DownloadTable;
import com.bravano.vvportal.data.local.table.EpubBookTable;
import com.bravano.vvportal.data.local.table.EpubMarkTable;
import com.bravano.vvportal.data.local.table.GroupBookTable;
import com.bravano.vvportal.data.local.table.GroupTable;
import com.bravano.vvportal.data.local.table.LessonTable;
import com.bravano.vvportal.data.local.table.MessageTable;
import com.bravano.vvportal.data.local.table.NoteTable;
import com.bravano.vvportal.data.local.table.PurchaseTable;
import com.bravano.vvportal.data.local.table.ReadRecordTable;
import com.bravano.vvportal.data.local.table.SeriesTable;
import com.bravano.vvportal.data.local.table.UserTable;
import com.bravano.vvportal.data.local.table.ViewerConfigTable;
import com.bravano.vvportal.data.local.table.ViewerStateTable;
import com.bravano.vvportal.epubx.table.EpubChapterTable;
import com.bravano.vvportal.epubx.table.EpubTable;
import com.bravano.vvportal.viewer.questionbank.local.table.AnswerTable;
import com.bravano.vvportal.viewer.questionbank.local.table.ExamRecordTable;
import com.bravano.vvportal.viewer.questionbank.local.table.QuestionBankTable;
import com.bravano.vvportal.viewer.questionbank.local.table.QuestionTable;

public class ViewerDatabaseHelper extends SQLiteOpenHelper {

    public ViewerDatabaseHelper(Context context) {
        // Stored versions 1 to 17 each have a case; version 18 has none, so it reaches only
        // applyPostUpgradeSteps.
        super(context, "viewer.db", null, 19);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cases have no break. For example, a database at version 9 runs createBookInfoTables,
        // createQuestionBankTables, addBookUpdateStatusIfMissing and every later step through
        // upgradeFrom17.
        switch (oldVersion) {
            case 1:
                upgradeFrom1(db);
            case 2:
                upgradeFrom2(db);
            case 3:
                upgradeFrom3(db);
            case 4:
                upgradeFrom4(db);
            case 5:
                upgradeFrom5(db);
            case 6:
                upgradeFrom6(db);
            case 7:
                upgradeFrom7(db);
            case 8:
                upgradeFrom8(db);
            case 9:
                createBookInfoTables(db);
            case 10:
                createQuestionBankTables(db);
            case 11:
                // Every stored version up to 11 reaches this case, so the column test decides
                // whether the version-10 step runs a second time in the same upgrade.
                addBookUpdateStatusIfMissing(db);
            case 12:
                upgradeFrom12(db);
            case 13:
                createEpubTables(db);
            case 14:
                upgradeFrom14(db);
            case 15:
                upgradeFrom15(db);
            case 16:
                upgradeFrom16(db);
            case 17:
                upgradeFrom17(db);
            default:
                break;
        }

        // This runs after every upgrade, whatever the starting version; onCreate never calls it.
        applyPostUpgradeSteps(db);
    }

    private void upgradeFrom17(SQLiteDatabase db) {
        ViewerStateTable.upgradeToVersion18(db);
    }

    private void upgradeFrom16(SQLiteDatabase db) {
        ViewerStateTable.upgradeToVersion17(db);
        // ViewerConfigTable enters existing databases at this step; createAllTables creates it for
        // new ones.
        ViewerConfigTable.createTable(db);
    }

    private void upgradeFrom15(SQLiteDatabase db) {
        ViewerStateTable.upgradeToVersion16(db);
    }

    private void upgradeFrom14(SQLiteDatabase db) {
        GroupTable.upgradeToVersion15(db);
    }

    /**
     * A new database gets only createTable calls and never upgradeToVersionN or
     * applyPostUpgradeSteps, so each createTable must produce the layout the upgrade chain ends
     * with.
     */
    private void createAllTables(SQLiteDatabase db) {
        BookTable.createTable(db);
        NoteTable.createTable(db);
        UserTable.createTable(db);
        PurchaseTable.createTable(db);
        SeriesTable.createTable(db);
        CategoryTable.createTable(db);
        ChannelTable.createTable(db);
        BannerTable.createTable(db);
        MessageTable.createTable(db);
        GroupTable.createTable(db);
        GroupBookTable.createTable(db);
        BookInfoTable.createTable(db);
        ViewerStateTable.createTable(db);
        ReadRecordTable.createTable(db);
        DownloadTable.createTable(db);
        LessonTable.createTable(db);
        // 题库相关
        QuestionBankTable.createTable(db);
        QuestionTable.createTable(db);
        AnswerTable.createTable(db);
        ExamRecordTable.createTable(db);
        EpubBookTable.createTable(db);
        EpubMarkTable.createTable(db);
        EpubTable.createTable(db);
        EpubChapterTable.createTable(db);
        ViewerConfigTable.createTable(db);
    }

    private void upgradeFrom1(SQLiteDatabase db) {
        GroupTable.upgradeToVersion2(db);
        GroupBookTable.createTable(db);
    }

    private void upgradeFrom2(SQLiteDatabase db) {
        BookInfoTable.upgradeToVersion3(db);
        ViewerStateTable.upgradeToVersion3(db);
        ReadRecordTable.createTable(db);
    }

    private void upgradeFrom3(SQLiteDatabase db) {
        PurchaseTable.upgradeToVersion4(db);
    }

    private void upgradeFrom4(SQLiteDatabase db) {
        DownloadTable.createTable(db);
    }

    private void upgradeFrom5(SQLiteDatabase db) {
        BookTable.upgradeToVersion6(db);
    }

    private void upgradeFrom6(SQLiteDatabase db) {
        ViewerStateTable.upgradeToVersion7(db);
    }

    private void upgradeFrom7(SQLiteDatabase db) {
        LessonTable.createTable(db);
        BookTable.upgradeToVersion8(db);
    }

    private void upgradeFrom8(SQLiteDatabase db) {
        SeriesTable.upgradeToVersion9(db);
    }

    /**
     * Applies the version-10 upgrades of BookTable and BookInfoTable. addBookUpdateStatusIfMissing
     * can call it again.
     */
    private void createBookInfoTables(SQLiteDatabase db) {
        BookTable.upgradeToVersion10(db);
        BookInfoTable.upgradeToVersion10(db);
    }

    /**
     * Creates the four question-bank tables, then applies BookTable's version-11 upgrade.
     */
    private void createQuestionBankTables(SQLiteDatabase db) {
        QuestionBankTable.createTable(db);
        QuestionTable.createTable(db);
        AnswerTable.createTable(db);
        ExamRecordTable.createTable(db);
        BookTable.upgradeToVersion11(db);
    }

    private void addBookUpdateStatusIfMissing(SQLiteDatabase db) {
        // 检查 book_info 表是否存在 book_update_status 列，如果没有，则执行 createBookInfoTables
        Cursor cursor = db.rawQuery("SELECT * FROM book_info LIMIT 0", null);
        try {
            if (cursor != null) {
                // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
                // which is all getColumnIndex needs; it returns -1 for a missing column.
                if (-1 == cursor.getColumnIndex("book_update_status"))
                    createBookInfoTables(db);
            }
        } finally {
            // The finally block closes the cursor even when createBookInfoTables throws.
            if (cursor != null)
                cursor.close();
        }
    }

    private void upgradeFrom12(SQLiteDatabase db) {
        EpubBookTable.createTable(db);
        EpubMarkTable.createTable(db);
        EpubTable.upgradeToVersion13(db);
        ViewerStateTable.upgradeToVersion13(db);
        NoteTable.upgradeToVersion13(db);
    }

    /**
     * Creates the epub chapter table, then applies EpubTable's version-14 upgrade.
     */
    private void createEpubTables(SQLiteDatabase db) {
        EpubChapterTable.createTable(db);
        EpubTable.upgradeToVersion14(db);
    }

    private void applyPostUpgradeSteps(SQLiteDatabase db) {
        ViewerStateTable.afterUpgrade(db);
    }
}
