package com.bravano.vvportal.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.video.VideoCacheManager;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download.helper.ViewerLauncher;
import com.bravano.vvportal.download.model.ReadEvent;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.multimedia.video.model.CachedVideo;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlPage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * From the launcher, a book's download against the backend, as the loading screen starts it:
 * the pages of a book not on the device come, the loading screen hears of its first pages and the
 * shelf of its state; a PDF book's pages come as byte ranges of its PDF. A download that the
 * server refuses stops, paused, and is resumed from the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    private final List<Integer> ready = new ArrayList<>();
    private final List<int[]> shelf = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ReadEvent event) {
        events.add(event);
    }

    private void listen() {
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ready.add(intent.getIntExtra(ViewerLauncher.KEY_BOOK_ID, 0));
            }
        }, new IntentFilter(ViewerLauncher.ACTION_PAGES_READY));
        BroadcastHelper.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shelf.add(new int[]{intent.getIntExtra(DownloadManager.KEY_BOOK_ID, 0),
                        intent.getIntExtra(DownloadManager.KEY_DOWNLOAD_STATUS, 0)});
            }
        }, new IntentFilter(DownloadManager.ACTION_BOOK_STATE));
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the book's detail as its page loads it (with the lessons and their encodings of a book
     * of lessons), starts the book's download as the loading screen does, and waits until the queue
     * is idle.
     */
    public static void download(int bookId) throws Exception {
        Steps.keepDetail(bookId);
        DownloadLock.getInstance().startBook(bookId, 1, false, true);
        Steps.awaitDownloads(String.valueOf(bookId));
    }

    private static int status(int bookId) {
        DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        try {
            android.database.Cursor c = db.rawQuery("SELECT download_pdf_status FROM download_info WHERE download_book_id =?",
                    new String[]{String.valueOf(bookId)});
            int status = c.moveToNext() ? c.getInt(0) : -1;
            db.closeCursor(c);
            return status;
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private static byte[] serverFile(String path) throws Exception {
        try (InputStream in = new URL(VVPApplication.instance.urlConfig.resourceUrl + "/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aBookNotOnTheDeviceIsDownloaded() throws Exception {
        AppHost.start();
        listen();

        download(1);
        // The loading screen heard of the first pages, the shelf that the book is done.
        assertTrue(ready.contains(1));
        assertArrayEquals(new int[]{1, 3}, shelf.get(shelf.size() - 1));
        assertEquals(3, status(1));
        // Its zip of page links, unpacked; each page's image.
        assertEquals(5, MediaControlPage.load(1).get(1).items.size());
        for (int page = 1; page <= 12; page++) {
            assertTrue(BookFileUtil.getMapFile(1, page).exists());
        }
        // Each page's own PDF, cut from one ranged request of the book's PDF.
        String pdf = new String(serverFile("books/1/book.pdf"), "ISO-8859-1");
        String page3 = new String(Files.readAllBytes(BookFileUtil.getPageFile(1, 3, "books/1/book.pdf").toPath()), "ISO-8859-1");
        assertTrue(page3.startsWith("%PDF") && page3.contains("(Page 3)") && pdf.contains(page3));
    }

    /** A video of a book of lessons comes through the cloud video SDK, with the keys of media_sts. */
    @Test
    public void aVideoLessonIsDownloaded() throws Exception {
        AppHost.start();
        listen();
        download(11);
        assertEquals(3, status(11));
        DbConnection2 db = ContentDbPool.getInstance().openDatabase();
        CachedVideo video = VideoCacheManager.getInstance().find(db, 11, "vid-1101", "mp4", 2);
        ContentDbPool.getInstance().closeDatabase();
        assertArrayEquals(serverFile("media/1101.mp4"), Files.readAllBytes(new File(video.path).toPath()));
        assertTrue(BookFileUtil.getSafeFile().exists());
    }

    /**
     * A download the server refuses stops paused, as the shelf shows it; started again it fetches
     * what was refused, and the last page, resumed from the shelf.
     */
    @Test
    public void aRefusedDownloadStopsPausedAndResumesFromTheShelf() throws Exception {
        Activity store = AppHost.start().get();
        listen();
        Steps.storeBook(store, "The Little Fox");
        AppHost.idle();
        Steps.tapTop(store, "Add to bookshelf");
        AppHost.idle();
        Steps.back(store, "");
        AppHost.idle();
        Steps.shelf(store, "");
        AppHost.idle();
        BackendServer.refuseFiles("books/1/");

        download(1);
        assertFalse(ready.contains(1));
        assertEquals(2, status(1));
        assertFalse(events.isEmpty());
        assertFalse(new File(BookFileUtil.getBookDir(1), "links.json").exists());

        // Started again with one page refused: the rest comes, the book stays paused without it;
        // resumed from the shelf, only that page is fetched.
        BackendServer.refuseFiles("books/1/pages/5.png");
        download(1);
        assertTrue(BookFileUtil.getMapFile(1, 12).exists());
        assertFalse(BookFileUtil.getMapFile(1, 5).exists());
        assertEquals(2, status(1));
        assertTrue(AppHost.texts(store).contains("Paused"));
        long fetched = BookFileUtil.getMapFile(1, 4).lastModified();
        BackendServer.refuseFiles(null);
        Steps.resumeDownload(store, "1");
        assertTrue(BookFileUtil.getMapFile(1, 5).exists());
        assertEquals(fetched, BookFileUtil.getMapFile(1, 4).lastModified());
        assertEquals(3, status(1));
        assertTrue(AppHost.texts(store).contains("Downloaded"));
    }
}
