/*
 * Loads one book record and, for a logged-in user, its reading records, answer states and
 * questions on a background thread, then hands them to a PageDataCallback on the main thread.
 * doInBackground packs the four results into an array, onPostExecute unpacks them into fields and
 * sets resultReady, and setCallback lets a new callback pick up a result that finished earlier.
 */
package com.bravano.vvportal.viewer.pdf;

import android.os.AsyncTask;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.viewer.questionbank.data.dao.AnswerStateDao;
import com.bravano.vvportal.viewer.questionbank.data.dao.QuestionDao;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.util.ArrayList;
import java.util.HashMap;

public class PageDataLoader extends AsyncTask<Void, Void, Object[]> {

    public interface PageDataCallback {
        void onResult(BookInfo pageInfo, Object extraData, int docType,
                      boolean needExtras, HashMap<Integer, Boolean> pageFlags,
                      HashMap<String, Question> questionsByKey);
    }

    private int pageNo;
    private int docType;
    private boolean loadExtras;

    private Object extraData;
    private BookInfo pageInfo;
    private HashMap<Integer, Boolean> pageFlags;
    private HashMap<String, Question> questionsByKey;
    /**
     * Set once onPostExecute runs; lets a callback attached afterwards still get the result.
     */
    private boolean resultReady;
    private PageDataCallback callback;

    public PageDataLoader(PageDataCallback cb, int pageNo, int docType, boolean needExtras) {
        this.callback = cb;
        this.pageNo = pageNo;
        this.docType = docType;
        this.loadExtras = needExtras;
    }

    public void setCallback(PageDataCallback cb) {
        this.callback = cb;
        // A result that arrived while no callback was held is delivered here as soon as one is
        // set.
        if (this.resultReady) {
            deliverResult();
        }
    }

    private void deliverResult() {
        if (callback != null) {
            callback.onResult(pageInfo, extraData, docType, loadExtras,
                    pageFlags, questionsByKey);
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        this.resultReady = true;
        // doInBackground always returns four entries, so the check passes; a failed load leaves
        // nulls in place.
        if (result != null && result.length == 4) {
            pageInfo = (BookInfo) result[0];
            extraData = result[1];
            pageFlags = (HashMap<Integer, Boolean>) result[2];
            questionsByKey = (HashMap<String, Question>) result[3];
        }
        deliverResult();
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        // Two connections from two pools; both are released in finally whatever happens.
        DbConnection2 conn2 = ContentDbPool.getInstance().openDatabase();
        DbConnection conn1 = DbConnectionManager.getInstance().openDatabase();
        BookInfo pageInfo = null;
        ArrayList<?> extraData = null;
        HashMap<Integer, Boolean> pageFlags = null;
        HashMap<String, Question> questionsByKey = null;
        try {
            pageInfo = BookDataRepository.getInstance().getBook(conn1, conn2, pageNo);

            // Without extras or without a logged-in user only pageInfo is loaded and the other
            // three stay null.
            if (loadExtras && VVPApplication.instance.user != null) {
                int userId = VVPApplication.instance.user.id;
                DbTaskRunner.setCurrentBookAsync(pageNo);
                // docType picks the record kind: page records, else chapter records, else
                // extraData stays null; e.g. a type with page records yields the list from
                // queryPageRecords.
                if (BookTypeUtil.usesPageRecords(docType)) {
                    extraData = BookDbWriter.getInstance().queryPageRecords(conn2, pageNo, userId);
                } else if (BookTypeUtil.usesChapterRecords(docType)) {
                    extraData = BookDbWriter.getInstance().queryChapterRecords(conn2, pageNo, userId);
                }
                pageFlags = AnswerStateDao.getInstance().queryAnswerStates(conn2, pageNo, userId);
                questionsByKey = QuestionDao.getInstance().queryQuestions(conn2, pageNo);
            }
        } catch (Exception e) {
            // An exception is only printed; whatever loaded before it is still returned.
            e.printStackTrace();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        return new Object[]{pageInfo, extraData, pageFlags, questionsByKey};
    }
}
