package com.bravano.vvportal.data.dao.media;

import com.bravano.vvportal.data.db.pool.DbConnection2;

/**
 * The side bar pages a course book keeps beside its lessons (course_template). They come with the
 * course's content (CourseWriter), so when a book's lessons are stored anew its old pages go.
 */
public class MultimediaApiDao {

    private static volatile MultimediaApiDao instance;

    private MultimediaApiDao() {
    }

    public static MultimediaApiDao getInstance() {
        if (instance == null) {
            synchronized (MultimediaApiDao.class) {
                if (instance == null) {
                    instance = new MultimediaApiDao();
                }
            }
        }
        return instance;
    }

    public void deleteOldLessons(DbConnection2 db, int bookId) {
        db.delete("course_template", "course_id =?", new String[]{String.valueOf(bookId)});
    }
}
