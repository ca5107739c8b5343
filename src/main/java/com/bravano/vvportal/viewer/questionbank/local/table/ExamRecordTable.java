/*
 * Creates the exam_record table and names its columns as constants. Call createTable only once per
 * database, because CREATE TABLE without IF NOT EXISTS fails when the table already exists.
 */
package com.bravano.vvportal.viewer.questionbank.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * exam_record holds each time a member took a question bank, with the score.
 */
public class ExamRecordTable {
    public static void createTable(SQLiteDatabase db) {
        // All five columns are INTEGER with default 0, so a row inserted without a score or
        // exam_time reads 0 there.
        db.execSQL("CREATE TABLE exam_record(bank_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",score INTEGER DEFAULT 0" +
                ",exam_time INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "exam_record";
    public static final String bank_id = "bank_id";
    public static final String book_id = "book_id";
    public static final String user_id = "user_id";
    public static final String score = "score";
    public static final String exam_time = "exam_time";
}
