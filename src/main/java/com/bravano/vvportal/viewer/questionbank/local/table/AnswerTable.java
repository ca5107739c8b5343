package com.bravano.vvportal.viewer.questionbank.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * answer holds a member's answers in a book, by the page of the question blank, and whether each
 * was right.
 */
public class AnswerTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answer(book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",page_index INTEGER DEFAULT 0" +
                ",question_key TEXT DEFAULT ''" +
                ",answer_content TEXT DEFAULT ''" +
                ",is_right INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "answer";
    public static final String book_id = "book_id";
    public static final String user_id = "user_id";
    public static final String page_index = "page_index";
    public static final String question_key = "question_key";
    public static final String answer_content = "answer_content";
    /** 1 right, 0 wrong. */
    public static final String is_right = "is_right";
}
