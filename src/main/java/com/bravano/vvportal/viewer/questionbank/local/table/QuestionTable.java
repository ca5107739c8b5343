/*
 * Creates the question table and names its six columns as constants; QuestionDao reads these
 * columns by name to build each Question.
 */
package com.bravano.vvportal.viewer.questionbank.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * question holds the questions of a bank. question_key is the key the viewer looks a book's
 * questions up by.
 */
public class QuestionTable {
    public static void createTable(SQLiteDatabase db) {
        // No column is a key or unique, so rows can share a question_key; QuestionDao then keeps
        // only the last one read. Text columns default to the empty string.
        db.execSQL("CREATE TABLE question(question_id INTEGER DEFAULT 0" +
                ",bank_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",question_key TEXT DEFAULT ''" +
                ",question_content TEXT DEFAULT ''" +
                ",question_answer TEXT DEFAULT '')");
    }

    public static final String TABLE_NAME = "question";
    public static final String question_id = "question_id";
    public static final String bank_id = "bank_id";
    public static final String book_id = "book_id";
    public static final String question_key = "question_key";
    public static final String question_content = "question_content";
    public static final String question_answer = "question_answer";
}
