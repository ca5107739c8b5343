package com.bravano.vvportal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BookFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book of the store opens through the loading screen once its first pages have come. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {

    @Test
    public void opensAtItsFirstPage() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");

        assertEquals(12, viewer.bookInfo.pageCount);
        assertEquals(1, viewer.bookInfo.currentPage);
        for (int page = 1; page <= 3; page++) {
            assertTrue(BookFileUtil.getMapFile(viewer.bookInfo.bookId, page).exists());
        }
        assertEquals(4, viewer.bookInfo.outlineItems.size());
        assertEquals("1 / 12", ((TextView) viewer.findViewById(R.id.pageNumber)).getText().toString());
    }

    /** A book that is not bought opens on trial: its trial pages and one that stands for the rest. */
    @Test
    public void opensOnTrialWhenNotBought() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "2");

        assertTrue(viewer.bookInfo.isOnlyPreview);
        assertEquals(2, viewer.bookInfo.freePageCount);
        assertEquals(3, viewer.bookInfo.pageCount);
        assertTrue(viewer.viewerState.trialMode);
        assertEquals(3, viewer.viewerState.book.accessType);
    }
}
