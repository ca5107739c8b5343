/*
 * Creates the four lesson tables in one call and names them for the DAOs; the tables have no
 * upgrade steps here, so createTable defines their only schema. No table declares a key or
 * uniqueness, so rows are told apart only by the columns queries match, such as book_id with
 * lesson_id, vid or page_index. Every column has a default of 0, '' or an integer, so a partial
 * insert still gives a complete row.
 */
package com.bravano.vvportal.data.local.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * The lessons of media, column and course books, as the parser stores them. They first appear
 * at version 8, together:
 * lesson holds each lesson (MediaItem) in lesson_order, with how far the member has read it;
 * lesson_video holds the encodings of the cloud video lessons (VideoItem);
 * lesson_page holds the pages a member has chosen as lessons in a paged book;
 * course_template holds the side bar pages of a course (CourseTemplate).
 */
public class LessonTable {
    /**
     * The four statements run one after another; if a later one fails, the tables already created
     * stay unless the caller runs this inside a transaction.
     */
    public static void createTable(SQLiteDatabase db) {
        // read_state and read_progress hold the member's reading of the lesson next to its content
        // fields; lesson_order gives its place in the book, and lesson_size and local_size sit
        // side by side for the size of the file and of what is stored.
        db.execSQL("CREATE TABLE lesson(lesson_id INTEGER DEFAULT 0" +
                ",book_id INTEGER DEFAULT 0" +
                ",lesson_type INTEGER DEFAULT 0" +
                ",unit_index INTEGER DEFAULT 0" +
                ",lesson_name TEXT DEFAULT ''" +
                ",file_url TEXT DEFAULT ''" +
                ",subtitle_url TEXT DEFAULT ''" +
                ",subtitle_flag INTEGER DEFAULT 0" +
                ",play_time INTEGER DEFAULT 0" +
                ",lesson_size INTEGER DEFAULT 0" +
                ",local_size INTEGER DEFAULT 0" +
                ",resource_state INTEGER DEFAULT 0" +
                ",read_state INTEGER DEFAULT 0" +
                ",read_progress INTEGER DEFAULT 0" +
                ",lesson_width INTEGER DEFAULT 0" +
                ",lesson_height INTEGER DEFAULT 0" +
                ",unity_type INTEGER DEFAULT 0" +
                ",media_id TEXT DEFAULT ''" +
                ",video_time_stamp TEXT DEFAULT ''" +
                ",image_url TEXT DEFAULT ''" +
                ",create_time INTEGER DEFAULT 0" +
                ",web_id INTEGER DEFAULT 0" +
                ",web_service_id INTEGER DEFAULT 0" +
                ",web_service_type INTEGER DEFAULT 0" +
                ",web_title TEXT DEFAULT ''" +
                ",web_url TEXT DEFAULT ''" +
                ",lesson_year INTEGER DEFAULT 0" +
                ",lesson_month INTEGER DEFAULT 0" +
                ",sub_book_id INTEGER DEFAULT 0" +
                ",book_identifier TEXT DEFAULT ''" +
                ",lesson_index INTEGER DEFAULT 0" +
                ",remark TEXT DEFAULT ''" +
                ",show_index INTEGER DEFAULT 0" +
                ",sort_order INTEGER DEFAULT 0" +
                ",lesson_order INTEGER DEFAULT 0)");
        // Rows are matched by book_id and vid, the same vid stored in video_cache and
        // download_task; video_quality tells apart the encodings of one vid, as quality does in
        // video_cache.
        db.execSQL("CREATE TABLE lesson_video(book_id INTEGER DEFAULT 0" +
                ",vid TEXT DEFAULT ''" +
                ",unity_type INTEGER DEFAULT 0" +
                ",audio_only INTEGER DEFAULT 0" +
                ",video_format INTEGER DEFAULT 0" +
                ",video_size INTEGER DEFAULT 0" +
                ",video_quality INTEGER DEFAULT 0" +
                ",video_duration INTEGER DEFAULT 0" +
                ",video_width INTEGER DEFAULT 0" +
                ",video_height INTEGER DEFAULT 0" +
                ",video_state INTEGER DEFAULT 0" +
                ",video_encrypt INTEGER DEFAULT 0)");
        // One row per page a member chose; with no uniqueness, choosing the same page twice stores
        // it twice unless the writer checks first.
        db.execSQL("CREATE TABLE lesson_page(book_id INTEGER DEFAULT 0" +
                ",user_id INTEGER DEFAULT 0" +
                ",page_index INTEGER DEFAULT 0)");
        // course_id ties a page to its course, template_order sorts the side bar and
        // template_display marks whether a page is shown.
        db.execSQL("CREATE TABLE course_template(course_id INTEGER DEFAULT 0" +
                ",template_id INTEGER DEFAULT 0" +
                ",template_name TEXT DEFAULT ''" +
                ",template_order INTEGER DEFAULT 0" +
                ",template_display INTEGER DEFAULT 0" +
                ",template_type INTEGER DEFAULT 0" +
                ",template_content TEXT DEFAULT '')");
    }

    /**
     * Only table names are kept as constants here; the column names appear only in the SQL above,
     * so renaming one means changing every place that spells it out.
     */
    public static final String TABLE_NAME = "lesson";
    public static final String VIDEO_TABLE_NAME = "lesson_video";
    public static final String PAGE_TABLE_NAME = "lesson_page";
    public static final String TEMPLATE_TABLE_NAME = "course_template";
}
