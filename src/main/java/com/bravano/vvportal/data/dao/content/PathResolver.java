package com.bravano.vvportal.data.dao.content;

import android.database.Cursor;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.db.pool.DbConnection2;

import java.io.File;

/** Finds where a book's own file is kept on the device. */
public class PathResolver {

    private PathResolver() {
    }

    /**
     * An EPUB book is read from the folder its epub row names; any other book from the path of
     * its book row. With checkExists, a path whose file is gone counts as none. Empty when none.
     */
    public static String resolve(DbConnection2 db, int bookId, int bookType, boolean checkExists) {
        Cursor c = BookTypeUtil.isEpub(bookType)
                ? db.query("epub", new String[]{"base_path"}, "book_id =?",
                        new String[]{String.valueOf(bookId)}, null, null, null)
                : db.query("book", new String[]{"book_path"}, "book_id =?",
                        new String[]{String.valueOf(bookId)}, null, null, null);
        String path = "";
        if (c != null && c.moveToNext() && c.getString(0) != null) {
            path = c.getString(0);
        }
        db.closeCursor(c);
        if (checkExists && !path.isEmpty() && !new File(path).exists()) {
            path = "";
        }
        return path;
    }
}
