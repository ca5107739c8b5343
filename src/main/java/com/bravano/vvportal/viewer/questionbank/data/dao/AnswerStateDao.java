package com.bravano.vvportal.viewer.questionbank.data.dao;

import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection2;

import java.util.HashMap;

/** Reads how a member has answered the question blanks of a book. */
public class AnswerStateDao {

    private static volatile AnswerStateDao instance;

    private AnswerStateDao() {
    }

    public static AnswerStateDao getInstance() {
        if (instance == null) {
            synchronized (AnswerStateDao.class) {
                if (instance == null) {
                    instance = new AnswerStateDao();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the member's answer on each page was right, by page index; pages with no answer
     * have no entry. Where a page has several answers, the last one read wins.
     */
    public HashMap<Integer, Boolean> queryAnswerStates(DbConnection2 db, int bookId, int userId) {
        HashMap<Integer, Boolean> states = new HashMap<>();
        Cursor c = db.query("answer", new String[]{"page_index", "is_right"},
                "book_id =? AND user_id =?",
                new String[]{String.valueOf(bookId), String.valueOf(userId)}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                states.put(c.getInt(0), c.getInt(1) == 1);
            }
        }
        db.closeCursor(c);
        return states;
    }
}
