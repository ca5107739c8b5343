/*
 * Loads a book's questions from the question table into a map keyed by question_key, through one
 * shared instance made on first use. The caller passes in an open DbConnection2; the method hands
 * back only the cursor, not the connection.
 */
package com.bravano.vvportal.viewer.questionbank.data.dao;

import android.database.Cursor;

import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.HashMap;

/** Reads the questions of a book's question banks. */
public class QuestionDao {

    private static volatile QuestionDao instance;

    private QuestionDao() {
    }

    /**
     * The second null check inside the lock keeps two racing threads from each making an instance;
     * volatile makes sure the object is fully built before another thread can see it.
     */
    public static QuestionDao getInstance() {
        if (instance == null) {
            synchronized (QuestionDao.class) {
                if (instance == null) {
                    instance = new QuestionDao();
                }
            }
        }
        return instance;
    }

    /** The book's questions by their key. */
    public HashMap<String, Question> queryQuestions(DbConnection2 db, int bookId) {
        HashMap<String, Question> questions = new HashMap<>();
        Cursor c = db.query("question", null, "book_id =?", new String[]{String.valueOf(bookId)},
                null, null, null);
        // A null cursor gives an empty map.
        if (c != null) {
            while (c.moveToNext()) {
                Question question = new Question(
                        c.getInt(c.getColumnIndex("question_id")),
                        c.getInt(c.getColumnIndex("bank_id")),
                        bookId,
                        c.getString(c.getColumnIndex("question_key")),
                        c.getString(c.getColumnIndex("question_content")),
                        c.getString(c.getColumnIndex("question_answer")));
                // Rows that share a key overwrite each other, so the last row read for that key is
                // the one kept.
                questions.put(question.key, question);
            }
        }
        db.closeCursor(c);
        return questions;
    }
}
