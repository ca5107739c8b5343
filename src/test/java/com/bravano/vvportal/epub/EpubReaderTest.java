/*
 * Drives the app from the store into the EPUB reader for book 4 as one continuous session. It
 * seeds a partial download, checks that the finished file matches the server stub byte for byte,
 * and checks the table of contents, page turning, and the guest's lock on the third chapter. It
 * then saves a bookmark and reads it back from the content database, and adds and deletes a note.
 * All steps share one reader, so their order matters: the bookmark check depends on the jump to
 * The Pond before it.
 */
package com.bravano.vvportal.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.model.TocEntry;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The store's EPUB book is downloaded (resumed) and read: a page turn, the contents, a
 * bookmark, a note.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

    @Test
    public void readsTheStoresEpub() throws Exception {
        Activity store = AppHost.start().get();
        // The first part of the book's file came before: its download goes on from there.
        String url = DownloadUtils.getFilePath(DownloadUtils.getBookPath(4) + "/book.epub");
        byte[] epub = Files.readAllBytes(Paths.get("stubs/server/files/books/4/book.epub"));
        // The local file is keyed by the hex form of the book's download URL, so the seeded part
        // must use the same URL that DownloadUtils builds for book 4.
        File file = BookFileUtil.getBookFile(HexUtils.toHex(url));
        // The first 1000 bytes of the stub, written beside the book file with a ".temp" suffix,
        // are what the download must continue from.
        Files.write(Paths.get(file + ".temp"), Arrays.copyOf(epub, 1000));
        EpubReaderActivity reader = (EpubReaderActivity) Steps.read(store, "4");
        // A full match proves the resumed bytes join the seeded 1000 with nothing lost or
        // repeated.
        assertArrayEquals(epub, Files.readAllBytes(file.toPath()));

        List<String> toc = new ArrayList<>();
        for (TocEntry entry : reader.epubState.tocList) {
            // Each entry reads "level title @page": level 1 nests The Frogs under The Pond, and
            // both start on page 2.
            toc.add(entry.level + " " + entry.title + " @" + entry.page);
        }
        assertEquals("[0 The Gate @1, 0 The Pond @2, 1 The Frogs @2, 0 The Old Tree @3]", toc.toString());
        TextView title = reader.findViewById(R.id.tv_epub_title);
        TextView page = reader.findViewById(R.id.tv_epub_page);
        assertEquals("The Gate", title.getText().toString());
        // A label "a / b" yields b, so the check after the page turn needs no page count fixed in
        // advance.
        String total = page.getText().toString().split(" / ")[1];

        Steps.tap(reader, "Next");
        assertEquals("2 / " + total, page.getText().toString());

        // A guest reads the book on trial, its first two chapters: the third does not open.
        String before = title.getText().toString();
        Steps.tap(reader, "Contents");
        AppHost.idle();
        Steps.tapDialog(reader, "The Old Tree");
        // An unchanged title shows that tapping the locked chapter did not move the reader.
        assertEquals(before, title.getText().toString());
        Steps.tapDialog(reader, "The Pond");
        assertEquals("The Pond", title.getText().toString());
        // The page The Pond opened on, which the bookmark saved next must carry.
        int pondPage = reader.epubState.currentPageIndex;

        Steps.tap(reader, "Bookmark");
        AppHost.idle();
        assertEquals(pondPage, BookDbWriter.getInstance().loadMarks(ContentDbPool.getInstance().openDatabase(), 4).get(0).pageIndex);
        // Balances the openDatabase call in the check above.
        ContentDbPool.getInstance().closeDatabase();
        Steps.tap(reader, "Contents");
        AppHost.idle();
        Steps.tapDialog(reader, "Bookmarks");
        assertTrue(Steps.dialogTexts(reader).contains("The Pond"));

        Steps.tapDialog(reader, "Back");
        Steps.type(reader, "Three frogs");
        Steps.tap(reader, "Add note");
        Steps.tap(reader, "Contents");
        AppHost.idle();
        Steps.tapDialog(reader, "Notes");
        Steps.tapDialog(reader, "Three frogs");
        Steps.tapDialog(reader, "Delete");
        assertFalse(Steps.dialogTexts(reader).contains("Three frogs"));
        // The reader's own note state is empty too, not only the dialog's list.
        assertTrue(reader.epubState.noteChapters.get(0).notes.isEmpty());
    }
}
