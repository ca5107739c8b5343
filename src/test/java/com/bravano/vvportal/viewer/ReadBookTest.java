package com.bravano.vvportal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.turning.TurningPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * A book is read on a phone, first upright (pages one under the other), then turned
 * (pages left and right): turning and a jump from the contents in both, toolbars, a bookmark
 * found in the menu, and a jump from a search. Drawn natively, as Launch is, so that a touch puts
 * the screen in touch mode, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        Steps.menu(viewer, "Contents");
        Steps.tapDialog(viewer, "Friends");
        assertEquals(8, viewer.bookInfo.currentPage);
        assertEquals("8 / 12", ((TextView) viewer.findViewById(R.id.pageNumber)).getText().toString());
        RecyclerView pages = viewer.findViewById(R.id.rv_viewer_book);
        assertEquals(8, ((TurningPageView) pages.getChildViewHolder(pages.getChildAt(0))).pageNumber);

        viewer = (BookActivity) Steps.rotate(viewer, "land");
        assertNotNull(viewer.getTurningViewerFragment());
        Steps.next(viewer, "");
        Steps.next(viewer, "");
        assertEquals(10, viewer.bookInfo.currentPage);
        Steps.previous(viewer, "");
        assertEquals(9, viewer.bookInfo.currentPage);

        Steps.toolbars(viewer, "");
        assertTrue(viewer.viewerState.toolsShown);
        Steps.toolbars(viewer, "");
        assertFalse(viewer.viewerState.toolsShown);

        Steps.bookmark(viewer, "");
        assertEquals(Collections.singletonList(9), viewer.bookInfo.bookmarks);
        Steps.menu(viewer, "Bookmarks");
        assertTrue(Steps.dialogTexts(viewer).contains("Page 9"));

        Steps.menu(viewer, "Contents");
        Steps.tapDialog(viewer, "The wood");
        assertEquals(2, viewer.bookInfo.currentPage);

        Steps.search(viewer, "owl");
        Steps.tap(viewer, "At night the owl sang them a");
        assertEquals(10, viewer.bookInfo.currentPage);
    }

    /** On a pad turned, pages show in spreads; a turn keeps the views of the spreads the pager holds. */
    @Test
    public void aPadTurnKeepsTheSpreadsHeld() throws Exception {
        RuntimeEnvironment.setQualifiers("sw720dp-land");
        Activity store = AppHost.start().get();
        BookActivity viewer = (BookActivity) Steps.openBook(store, "1");
        Steps.next(viewer, "");
        Steps.next(viewer, "");
        assertEquals(4, viewer.bookInfo.currentPage);
        Steps.next(viewer, "");
        assertEquals(6, viewer.bookInfo.currentPage);
        assertNotNull(viewer.getTurningViewerFragment().pageViewManager.getPageLayout(2));
    }
}
