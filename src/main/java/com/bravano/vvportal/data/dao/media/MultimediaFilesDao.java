/*
 * Writes a book's lessons into the lesson table from two lists in turn, numbering them with one
 * running lesson_order so the second list continues where the first stopped. insertLessonFiles
 * starts the count at 0 and passes the value the first insert returns on to the second. Nothing
 * here deletes earlier rows, so a caller clears the book's lessons before calling it.
 */
package com.bravano.vvportal.data.dao.media;

import android.content.ContentValues;

import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.List;

/** Stores a book's lessons in the lesson table, in the order given. */
public class MultimediaFilesDao {

    private MultimediaFilesDao() {
    }

    /**
     * Stores files, then moreFiles (which may be null), under the book; lesson_order keeps the
     * order of both lists. Old lessons are deleted beforehand (MultimediaDao.deleteOldLessons).
     */
    public static void insertLessonFiles(DbConnection2 db, int bookId, List<MediaItem> files,
                                         List<MediaItem> moreFiles) {
        // Example: three files get lesson_order 0, 1 and 2 and order becomes 3, so two moreFiles
        // then get 3 and 4.
        int order = insert(db, bookId, files, 0);
        insert(db, bookId, moreFiles, order);
    }

    /**
     * Returns the order after the last row it inserted; a null list inserts nothing and hands
     * order back unchanged, so either list may be null.
     */
    private static int insert(DbConnection2 db, int bookId, List<MediaItem> items, int order) {
        if (items == null) {
            return order;
        }
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            // Clearing the reused values keeps one item's columns out of the next item's row.
            values.clear();
            values.put("lesson_id", item.id);
            values.put("book_id", bookId);
            values.put("lesson_type", item.type);
            values.put("unit_index", item.unitIndex);
            values.put("lesson_name", item.name);
            values.put("file_url", item.fileUrl);
            values.put("subtitle_url", item.subtitleUrl);
            values.put("subtitle_flag", item.subtitleFlag);
            values.put("play_time", item.playTime);
            values.put("lesson_size", item.size);
            values.put("local_size", item.localSize);
            values.put("resource_state", item.resourceState);
            values.put("read_state", item.state);
            values.put("read_progress", item.progress);
            values.put("lesson_width", item.width);
            values.put("lesson_height", item.height);
            values.put("unity_type", item.unityType);
            values.put("media_id", item.mediaId);
            values.put("video_time_stamp", item.videoTimeStamp);
            values.put("image_url", item.imageUrl);
            values.put("create_time", item.createTime);
            values.put("web_id", item.webId);
            values.put("web_service_id", item.webServiceId);
            values.put("web_service_type", item.webServiceType);
            values.put("web_title", item.webTitle);
            values.put("web_url", item.webUrl);
            values.put("lesson_year", item.year);
            values.put("lesson_month", item.month);
            values.put("sub_book_id", item.subBookId);
            values.put("book_identifier", item.bookIdentifier);
            values.put("lesson_index", item.lessonIndex);
            values.put("remark", item.remark);
            values.put("show_index", item.index);
            values.put("sort_order", item.sortOrder);
            // The post-increment stores the current number, then advances it for the next item and
            // for the value returned to the caller.
            values.put("lesson_order", order++);
            db.insert("lesson", null, values);
        }
        return order;
    }
}
