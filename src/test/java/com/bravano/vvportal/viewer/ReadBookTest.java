package com.bravano.vvportal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.pdf.BookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * J11: a book is read on a phone, first upright (pages one under the other), then turned
 * (pages left and right): turning, toolbars, a bookmark found in the menu, a jump from the
 * contents and one from a search.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBookTest {

    @Test
    public void readsInBothModes() throws Exception {
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");
        assertNotNull(viewer.getTurningFragment());
        Steps.next(viewer, "");
        assertEquals(2, viewer.bookInfo.currentPage);
        Steps.previous(viewer, "");
        assertEquals(1, viewer.bookInfo.currentPage);

        viewer = (BookActivity) Steps.rotate(viewer, "land");
        assertNotNull(viewer.getTurningViewerFragment());
        Steps.next(viewer, "");
        Steps.next(viewer, "");
        assertEquals(3, viewer.bookInfo.currentPage);
        Steps.previous(viewer, "");
        assertEquals(2, viewer.bookInfo.currentPage);

        Steps.toolbars(viewer, "");
        assertTrue(viewer.viewerState.toolsShown);
        Steps.toolbars(viewer, "");
        assertFalse(viewer.viewerState.toolsShown);

        Steps.bookmark(viewer, "");
        assertEquals(Collections.singletonList(2), viewer.bookInfo.bookmarks);
        Steps.menu(viewer, "Bookmarks");
        assertTrue(Steps.dialogTexts(viewer).contains("The wood"));

        Steps.menu(viewer, "Contents");
        Steps.tapDialog(viewer, "Friends");
        assertEquals(8, viewer.bookInfo.currentPage);

        Steps.search(viewer, "owl");
        Steps.tap(viewer, "At night the owl sang them a");
        assertEquals(10, viewer.bookInfo.currentPage);
    }
}
