package com.bravano.vvportal.viewer.questionbank.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * question_bank holds the question banks (exams) of a book. It first appears at version 11, with
 * the other question bank tables.
 */
public class QuestionBankTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE question_bank(bank_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",bank_name TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "question_bank";
    public static final String bank_id = "bank_id";
    public static final String book_id = "book_id";
    public static final String bank_name = "bank_name";
}
