package com.bravano.vvportal.viewer.questionbank.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * answer holds a member's answer to a question and whether it was right.
 */
public class AnswerTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answer(question_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",answer_content TEXT DEFAULT ''" +
                ",is_right INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "answer";
    public static final String question_id = "question_id";
    public static final String book_id = "book_id";
    public static final String user_id = "user_id";
    public static final String answer_content = "answer_content";
    public static final String is_right = "is_right";
}
