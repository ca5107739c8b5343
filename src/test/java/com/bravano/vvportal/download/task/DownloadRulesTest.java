package com.bravano.vvportal.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.download.DownloadState;
import com.bravano.vvportal.download.PdfViewerData;
import com.bravano.vvportal.download.queue.DownloadQueueManager;
import com.bravano.vvportal.download.queue.PdfTaskQueue;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PdfInfo;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;

/** The rules the downloads rest on: the page map, ranges and resume, the task queues. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    private static final String MAP = "{\"md5\":\"m\",\"filesize\":300,\"pagenumber\":3,\"pages\":["
            + "{\"page\":1,\"start\":0,\"end\":99,\"md5\":\"a\"},{\"page\":2,\"start\":100,\"end\":199},"
            + "{\"page\":3,\"start\":200,\"end\":299}]}";

    /** The page map is read up to the pages to fetch; a page missing from it is an error. */
    @Test
    public void pageMap() throws Exception {
        PdfInfo info = DownloadUtils.parsePdfInfo(MAP, 2);
        assertEquals(2, info.pageCount);
        assertEquals(300, info.fileSize);
        assertEquals(2, info.pageMap.size());
        assertEquals(199, info.pageMap.get(2).end);
        assertNull(DownloadUtils.parsePdfInfo("{\"pagenumber\":3}", 3));

        // Split: each page its own file; one PDF: the whole file, each page by its range.
        ArrayList<PageMapEntry> pages = DownloadUtils.splitPdfPages(2, 7, "b/book.pdf", false, null, null, info);
        assertEquals(BookFileUtil.getPageFile(7, 2, "b/book.pdf").getPath(), pages.get(1).path);
        ArrayList<PageMapEntry> whole = DownloadUtils.splitPdfPages(2, 7, "b/book.pdf", true, new File("/x.pdf"), info, null);
        assertEquals("/x.pdf", whole.get(1).path);
        assertEquals(100, whole.get(1).offset);
        assertEquals(100, whole.get(1).length);
        try {
            DownloadUtils.splitPdfPages(3, 7, "b/book.pdf", false, null, null, info);
            fail();
        } catch (IOException expected) {
            // page 3 is not in the map read to page 2
        }
    }

    private static PdfDownloadThread thread() {
        Book book = new Book(1, 1, 0, 0, 0, 0, 0, false, false, "", "", 1);
        return new PdfDownloadThread(book, null, new DownloadParam(), new DownloadState(), new PdfViewerData(), 0);
    }

    private static byte[] serverFile(String path) throws Exception {
        try (InputStream in = new URL(VVPApplication.instance.urlConfig.resourceUrl + "/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A download cut short goes on from the bytes it has (HTTP Range); one whole but not renamed
     * is taken as it is; a range of the PDF is split into its pages; a refusal is an IOException.
     */
    @Test
    public void rangesAndResume() throws Exception {
        AppHost.start();
        byte[] pdf = serverFile("books/1/book.pdf");
        FileDownloader downloader = new FileDownloader(thread());
        URL url = new URL(DownloadUtils.getResourcePath("books/1/book.pdf"));

        File file = new File(VVPApplication.instance.getCacheDir(), "book.pdf");
        try (FileOutputStream out = new FileOutputStream(file.getPath() + ".tmp")) {
            out.write(Arrays.copyOf(pdf, 1000));
        }
        downloader.downloadFile(null, url, -1, -1, new DownloadParam(), file);
        assertArrayEquals(pdf, Files.readAllBytes(file.toPath()));

        File whole = new File(VVPApplication.instance.getCacheDir(), "whole.pdf");
        Files.write(new File(whole.getPath() + ".tmp").toPath(), pdf);
        downloader.downloadFile(null, url, -1, -1, new DownloadParam(), whole);
        assertArrayEquals(pdf, Files.readAllBytes(whole.toPath()));

        File first = new File(VVPApplication.instance.getCacheDir(), "p1");
        File second = new File(VVPApplication.instance.getCacheDir(), "p2");
        ArrayList<PageMapEntry> pages = new ArrayList<>();
        pages.add(new PageMapEntry(first.getPath(), 1, 10, 19));
        pages.add(new PageMapEntry(second.getPath(), 2, 30, 39));
        downloader.downloadRange(null, ContentDbPool.getInstance().openDatabase(), url, 10, 39, new DownloadParam(), pages);
        ContentDbPool.getInstance().closeDatabase();
        assertArrayEquals(Arrays.copyOfRange(pdf, 30, 40), Files.readAllBytes(second.toPath()));

        BackendServer.refuseFiles("books/");
        try {
            downloader.downloadFile(null, url, -1, -1, new DownloadParam(), new File(whole.getPath() + "2"));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("403"));
        }
    }

    private static DownloadParam task(int type) {
        DownloadParam task = new DownloadParam();
        task.type = type;
        return task;
    }

    /**
     * A PDF book takes its main tasks first when they are the book's own files, else the secondary
     * queue's, then the PDF queue's; a media book the main queue only; others the PDF queue first.
     */
    @Test
    public void taskQueues() {
        PdfTaskQueue queue = PdfTaskQueue.getInstance();
        queue.clearAllTasks();
        Book pdfBook = new Book(1, 1, 0, 0, 0, 0, 0, false, false, "", "", 1);
        ArrayList<DownloadParam> main = new ArrayList<>(Arrays.asList(task(15), task(5)));
        queue.setMainTasks(main);
        ArrayList<DownloadParam> secondary = new ArrayList<>(Arrays.asList(task(1)));
        queue.addSecondaryTasks(secondary);
        queue.setPdfTasks(new ArrayList<>(Arrays.asList(task(23))));

        Pair<DownloadParam, Integer> next = queue.chooseNextTask(pdfBook);
        assertEquals(15, next.first.type);
        assertEquals(0, (int) next.second);
        main.remove(0);
        next = queue.chooseNextTask(pdfBook);
        assertEquals(1, next.first.type);
        assertEquals(1, (int) next.second);
        queue.clearSecondaryTasks();
        assertEquals(2, (int) queue.chooseNextTask(pdfBook).second);

        Book mediaBook = new Book(5, 1, 0, 0, 0, 0, 0, false, false, "", "", 5);
        assertEquals(5, queue.chooseNextTask(mediaBook).first.type);
        Book imageBook = new Book(2, 1, 0, 0, 0, 0, 0, false, false, "", "", 2);
        assertEquals(23, queue.chooseNextTask(imageBook).first.type);
        assertNull(queue.chooseNextTask(null));
        queue.clearAllTasks();
        assertFalse(queue.hasPendingTasks());
    }

    /** A book asked for again takes the selection of its copy in the queue, wherever that stands, and goes last. */
    @Test
    public void aBookAskedForAgainKeepsItsSelection() throws Exception {
        AppHost.start();
        DownloadQueueManager queue = DownloadQueueManager.getInstance();
        queue.clearDownloadingItems();
        queue.addDownloading(new Book(7, 1, 0, 0, 0, 0, 0, false, true, "", "", 1), true);
        queue.addDownloading(new Book(8, 1, 0, 0, 0, 0, 0, false, false, "", "", 1), true);
        queue.addPending(new Book(7, 1, 0, 0, 0, 0, 0, false, false, "", "", 1));
        queue.saveAndSync(ContentDbPool.getInstance().openDatabase());
        ContentDbPool.getInstance().closeDatabase();
        assertEquals(7, queue.getLastDownloading().bookId);
        queue.clearDownloadingItems();
    }
}
