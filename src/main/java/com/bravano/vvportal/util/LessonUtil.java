package com.bravano.vvportal.util;

import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The page arithmetic of the viewer, and the lesson lists of a book's download.
 * <p>
 * Pages are numbered from 1. The left/right viewer pages through items of a ViewPager: in spread
 * mode (two pages side by side, left to right) an item shows two pages, otherwise one. In spread
 * mode with singleFirstPage the first page stands alone as the right half of item 0, so item i
 * shows pages 2i and 2i+1 (page 0 being the empty left half); without it item i shows pages
 * 2i+1 and 2i+2. Right-to-left books are shown one page per item. An item's pages are kept as
 * {first, second}, 0 standing for no page.
 */
public final class LessonUtil {

    private LessonUtil() {
    }

    private static boolean isSpread(boolean isDualPage, boolean isRightToLeft) {
        return isDualPage && !isRightToLeft;
    }

    /** The ViewPager item that shows the page. */
    public static int getItemIndex(boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int pageCount, int page) {
        if (!isSpread(isDualPage, isRightToLeft)) {
            return page - 1;
        }
        return singleFirstPage ? page / 2 : (page - 1) / 2;
    }

    /** The pages {first, second} that the item shows; second is 0 with one page per item. */
    public static int[] getPagesForItem(boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int item) {
        if (!isSpread(isDualPage, isRightToLeft)) {
            return new int[]{item + 1, 0};
        }
        int first = singleFirstPage ? item * 2 : item * 2 + 1;
        return new int[]{first, first + 1};
    }

    /**
     * The pages shown together with the page: its spread {first, second}, or {page} alone. The
     * first entry is the key under which the viewer keeps the item's view.
     */
    public static int[] getDisplayPages(boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int pageCount, int page) {
        if (!isSpread(isDualPage, isRightToLeft)) {
            return new int[]{page};
        }
        return getPagesForItem(isDualPage, isRightToLeft, singleFirstPage,
                getItemIndex(isDualPage, isRightToLeft, singleFirstPage, pageCount, page));
    }

    /**
     * A page the viewer can go to: 1 to pageCount, and 0, the empty half that starts item 0, in
     * spread mode with singleFirstPage.
     */
    public static boolean isValidPage(boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int pageCount, int page) {
        int firstPage = isSpread(isDualPage, isRightToLeft) && singleFirstPage ? 0 : 1;
        return page >= firstPage && page <= pageCount;
    }

    /** A page of the up/down viewer, 1 to pageCount. */
    public static boolean isValidPage(int pageCount, int page) {
        return page >= 1 && page <= pageCount;
    }

    /**
     * The pages {first, second} to open at: jumpPage when it is a page of the book, else
     * currentPage brought into the book.
     */
    public static int[] getStartPages(boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int pageCount, int currentPage, int jumpPage) {
        int page = isValidPage(pageCount, jumpPage) ? jumpPage : clampPage(currentPage, pageCount);
        return getPagesForItem(isDualPage, isRightToLeft, singleFirstPage,
                getItemIndex(isDualPage, isRightToLeft, singleFirstPage, pageCount, page));
    }

    /**
     * Whether there is an item to turn to from the one whose first page is firstPage: backward
     * when back is true, else forward.
     */
    public static boolean needsTurn(boolean back, boolean isDualPage, boolean isRightToLeft, boolean singleFirstPage, int pageCount, int firstPage) {
        int target = getTurnTarget(back, isDualPage, isRightToLeft, firstPage);
        return isValidPage(isDualPage, isRightToLeft, singleFirstPage, pageCount, target);
    }

    /** The first page of the item before (back) or after the one whose first page is firstPage. */
    public static int getTurnTarget(boolean back, boolean isDualPage, boolean isRightToLeft, int firstPage) {
        int step = isSpread(isDualPage, isRightToLeft) ? 2 : 1;
        return back ? firstPage - step : firstPage + step;
    }

    /** Whether the up/down viewer can turn from currentPage: forward when next is true, else back. */
    public static boolean canTurnPage(boolean next, int currentPage, int pageCount) {
        return next ? currentPage < pageCount : currentPage > 1;
    }

    /** The page brought into 1 to pageCount. */
    public static int clampPage(int page, int pageCount) {
        return Math.max(1, Math.min(page, pageCount));
    }

    /**
     * A page that may be read: a page of the book among the first freePageCount pages (all pages
     * when the book is bought, the trial pages otherwise).
     */
    public static boolean isPageReadable(int pageCount, int page, int freePageCount) {
        return isValidPage(pageCount, page) && page <= freePageCount;
    }

    /** Notes show on the pages that may be read. */
    public static boolean canShowNote(int bookId, int page, int freePageCount, int pageCount) {
        return isPageReadable(pageCount, page, freePageCount);
    }

    /** In lesson mode every page of the book can be marked as a lesson page. */
    public static boolean isLessonPage(int pageCount, int page, boolean lessonMode) {
        return lessonMode && isValidPage(pageCount, page);
    }

    /** The pages whose lesson mark shows: the same pages as isLessonPage. */
    public static boolean isSelectablePage(int bookId, int page, boolean lessonMode, int pageCount) {
        return isLessonPage(pageCount, page, lessonMode);
    }

    /**
     * The saved lesson page can be opened: the book's data is loaded and the page is among its
     * lesson pages.
     */
    public static boolean isValidLessonPage(Object bookData, int lessonPage, Collection<?> lessonList) {
        return bookData != null && lessonPage > 0 && lessonList != null && lessonList.contains(lessonPage);
    }

    /** The pages of a that are not in b. */
    public static HashSet<Integer> subtract(Set<Integer> a, Set<Integer> b) {
        HashSet<Integer> result = new HashSet<>(a);
        result.removeAll(b);
        return result;
    }

    /**
     * The size {width, height} of a page in the up/down viewer: as wide as the screen, its height
     * following the page, scaled up at most maxScale times.
     */
    public static float[] calculatePageSize(float pageWidth, float pageHeight, float maxScale) {
        float screenWidth = DeviceUtil.getScreenWidth();
        if (pageWidth <= 0 || pageHeight <= 0) {
            return new float[]{screenWidth, DeviceUtil.getScreenHeight()};
        }
        float scale = Math.min(screenWidth / pageWidth, maxScale);
        return new float[]{pageWidth * scale, pageHeight * scale};
    }

    /**
     * Where one page of the left/right viewer is drawn, {left, top, width, height}: the page fitted
     * into the screen, or into half of it when two pages show side by side, and centred.
     */
    public static float[] calcPageDimens(float pageWidth, float pageHeight) {
        float screenWidth = DeviceUtil.getScreenWidth();
        float screenHeight = DeviceUtil.getScreenHeight();
        float areaWidth = DeviceUtil.isDoublePageLayout() ? screenWidth / 2 : screenWidth;
        if (pageWidth <= 0 || pageHeight <= 0) {
            return new float[]{(screenWidth - areaWidth) / 2, 0, areaWidth, screenHeight};
        }
        float scale = Math.min(areaWidth / pageWidth, screenHeight / pageHeight);
        float width = pageWidth * scale;
        float height = pageHeight * scale;
        return new float[]{(areaWidth - width) / 2, (screenHeight - height) / 2, width, height};
    }

    /**
     * The lesson ids of the book to download, in four lists: top, the lessons from the current
     * one to the end, fetched first; bottom, the lessons before it; newTop, with isPart the one
     * lesson at startMediaIndex that is asked for now; and the media of the PDF, ids that
     * BookDbWriter.getPdfMedia turns into tasks (the lessons from startMediaIndex on).
     */
    public static ArrayList<ArrayList<Integer>> getLessonLists(int bookId, int currentChapterIndex, boolean isPart, int startMediaIndex) {
        ArrayList<Integer> top = new ArrayList<>();
        ArrayList<Integer> bottom = new ArrayList<>();
        ArrayList<Integer> newTop = new ArrayList<>();
        ArrayList<Integer> pdfMedia = new ArrayList<>();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            List<MediaItem> lessons = BookDbWriter.getInstance().loadBookMultimedia(db2, bookId, 0, true, false).mediaList;
            for (int i = 0; i < lessons.size(); i++) {
                int id = lessons.get(i).id;
                (i >= currentChapterIndex ? top : bottom).add(id);
                if (isPart && i == startMediaIndex) {
                    newTop.add(id);
                }
                if (i >= startMediaIndex) {
                    pdfMedia.add(id);
                }
            }
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
        ArrayList<ArrayList<Integer>> lists = new ArrayList<>();
        lists.add(top);
        lists.add(bottom);
        lists.add(newTop);
        lists.add(pdfMedia);
        return lists;
    }
}
