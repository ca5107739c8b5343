package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * lesson holds the media lessons of a book and how far each has been read. It first appears at
 * version 8.
 */
public class LessonTable {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lesson(lesson_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",lesson_name TEXT DEFAULT ''" +
                ",lesson_type INTEGER DEFAULT 0" +
                ",lesson_file_url TEXT DEFAULT ''" +
                ",lesson_order INTEGER DEFAULT 0" +
                ",read_state INTEGER DEFAULT 0)");
    }

    public static final String TABLE_NAME = "lesson";
    public static final String lesson_id = "lesson_id";
    public static final String book_id = "book_id";
    public static final String lesson_name = "lesson_name";
    public static final String lesson_type = "lesson_type";
    public static final String lesson_file_url = "lesson_file_url";
    public static final String lesson_order = "lesson_order";
    public static final String read_state = "read_state";
}
