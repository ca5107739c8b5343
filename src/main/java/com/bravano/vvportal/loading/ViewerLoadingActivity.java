package com.bravano.vvportal.loading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download.helper.ViewerLauncher;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.loading.event.LoadingEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.BookContents;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The loading screen that BookLauncher opens with KEY_BOOK_ID and KEY_BOOK_TYPE: it waits for the
 * book's first pages and then opens the viewer, with the extras it was given. It fetches the
 * book's contents and text and starts the book's download (DownloadLock.startBook), which tells it
 * that the first pages have come (ViewerLauncher.ACTION_PAGES_READY); pages already on the device
 * open the viewer at once. When the download stops without them (LoadingEvent finished), the
 * screen closes.
 */
public class ViewerLoadingActivity extends FragmentActivity {

    /** The pages that must be on the device before the viewer opens. */
    private static final int FIRST_PAGES = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int bookId;
    /** The first pages to wait for; 0 until the book is read from the database. */
    private volatile int firstPages;
    private boolean opened;

    private final BroadcastReceiver pagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(ViewerLauncher.KEY_BOOK_ID, 0) == bookId) {
                open();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An EPUB book has no pages to wait for: its reader fetches and lays out the book's file.
        if (com.bravano.vvportal.bookui.BookTypeUtil.isEpub(getIntent().getIntExtra("KEY_BOOK_TYPE", 0))) {
            startActivity(new Intent(this, com.bravano.vvportal.epubx.activity.EpubReaderActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        // Nor has a book of lessons: the viewer lists them and plays them from the server.
        if (com.bravano.vvportal.bookui.BookTypeUtil.isSplitBook(getIntent().getIntExtra("KEY_BOOK_TYPE", 0))) {
            startActivity(new Intent(this, BookActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.viewer_activity_loading);
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", 0);
        BroadcastHelper.registerReceiver(pagesReceiver, new IntentFilter(ViewerLauncher.ACTION_PAGES_READY));
        EventBus.getDefault().register(this);
        VVPApplication.instance.executor.execute(this::prepare);
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(pagesReceiver);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reads the book, fetches its contents and text and starts its download, then looks at the
     * pages on the device: the first three of those the member may read (the trial pages of a book
     * not bought).
     */
    private void prepare() {
        BookInfo book = null;
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            book = BookDataRepository.getInstance().getBook(db, db2, bookId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        if (book == null) {
            handler.post(this::finish);
            return;
        }
        boolean trial = BookLayoutUtil.getFreeActionType(book.chargeType, book.purchased) != 0;
        int readable = trial ? Math.min(book.trialCount, book.totalCount) : book.totalCount;
        firstPages = Math.max(1, Math.min(FIRST_PAGES, readable));
        BookContents.fetch(bookId);
        DownloadLock.getInstance().startBook(bookId, 1, false, true);
        handler.post(() -> {
            if (hasFirstPages()) {
                open();
            }
        });
    }

    private boolean hasFirstPages() {
        for (int page = 1; page <= firstPages; page++) {
            if (!BookFileUtil.getMapFile(bookId, page).exists()) {
                return false;
            }
        }
        return firstPages > 0;
    }

    private void open() {
        if (opened || isFinishing()) {
            return;
        }
        opened = true;
        Intent intent = new Intent(this, BookActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /** The download stopped for the book: the viewer opens if its first pages came, else the screen closes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadingEvent(LoadingEvent event) {
        if (event.bookId == bookId && event.finished && firstPages > 0) {
            if (hasFirstPages()) {
                open();
            } else {
                finish();
            }
        }
    }
}
