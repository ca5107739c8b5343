package com.bravano.vvportal.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.util.LessonUtil;
import com.bravano.vvportal.util.ViewerPageUtils;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The viewer's page rules: spreads and right-to-left books, turning, the page a book opens at, and the trial's limits. */
@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {

    /** Dual page, left to right: the cover alone (page 0 the empty half) or not; right to left one page an item. */
    @Test
    public void spreadsAndRightToLeft() {
        assertEquals(0, LessonUtil.getItemIndex(true, false, true, 12, 1));
        assertEquals(1, LessonUtil.getItemIndex(true, false, true, 12, 3));
        assertArrayEquals(new int[]{2, 3}, LessonUtil.getPagesForItem(true, false, true, 1));
        assertArrayEquals(new int[]{3, 4}, LessonUtil.getPagesForItem(true, false, false, 1));
        assertArrayEquals(new int[]{4, 5}, LessonUtil.getDisplayPages(true, false, true, 12, 5));
        assertTrue(LessonUtil.isValidPage(true, false, true, 12, 0));
        assertFalse(LessonUtil.isValidPage(true, false, false, 12, 0));
        assertFalse(LessonUtil.isValidPage(true, false, true, 12, 13));

        assertEquals(4, LessonUtil.getItemIndex(true, true, true, 12, 5));
        assertArrayEquals(new int[]{5, 0}, LessonUtil.getPagesForItem(true, true, true, 4));
        assertArrayEquals(new int[]{5}, LessonUtil.getDisplayPages(true, true, true, 12, 5));
    }

    /** A turn goes a spread at a time in dual page left to right, else a page, and not past either end. */
    @Test
    public void turning() {
        assertEquals(6, LessonUtil.getTurnTarget(false, true, false, 4));
        assertEquals(5, LessonUtil.getTurnTarget(false, true, true, 4));
        assertEquals(3, LessonUtil.getTurnTarget(true, false, false, 4));
        assertTrue(LessonUtil.needsTurn(true, true, false, true, 12, 2));
        assertFalse(LessonUtil.needsTurn(true, true, false, false, 12, 1));
        assertFalse(LessonUtil.needsTurn(false, false, false, false, 12, 12));
        assertTrue(LessonUtil.canTurnPage(true, 11, 12));
        assertFalse(LessonUtil.canTurnPage(false, 1, 12));
        assertArrayEquals(new int[]{5, 0}, LessonUtil.getStartPages(false, false, false, 12, 3, 5));
        assertArrayEquals(new int[]{12, 0}, LessonUtil.getStartPages(false, false, false, 12, 20, 0));
    }

    /** A large screen opens at the saved lesson page when it is one of the lesson pages, unless a lesson was clicked. */
    @Test
    public void openingPage() {
        PdfBookInfo book = new PdfBookInfo();
        book.book = new BookInfo();
        book.startPage = 2;
        book.lessonPage = 5;
        book.bookmarks.add(5);

        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals(5, ViewerPageUtils.choosePageIndex(false, book));
        assertEquals(2, ViewerPageUtils.choosePageIndex(true, book));
        book.bookmarks.clear();
        assertEquals(2, ViewerPageUtils.choosePageIndex(false, book));

        book.bookmarks.add(5);
        RuntimeEnvironment.setQualifiers("normal");
        assertEquals(2, ViewerPageUtils.choosePageIndex(false, book));
    }

    /** On trial only the trial pages may be read, marked and shown notes on. */
    @Test
    public void previewLimits() {
        assertTrue(LessonUtil.isPageReadable(3, 2, 2));
        assertFalse(LessonUtil.isPageReadable(3, 3, 2));
        assertFalse(LessonUtil.canShowNote(2, 3, 2, 3));
        assertEquals(1, LessonUtil.clampPage(0, 3));
        assertTrue(LessonUtil.isLessonPage(3, 3, true));
        assertFalse(LessonUtil.isLessonPage(3, 3, false));
    }
}
