/*
 * Declares the two sides of the reader: the screen that shows pages and the engine it drives. In
 * EpubReaderActivity, the engine is created with the screen and hands back its listener through
 * setListener before onInit is called. Opening a book goes initLayout, setBasePath, hasContent,
 * loadToc, renderView, then page queries. release ends the engine's use.
 */
package com.bravano.vvportal.epubx;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bravano.vvportal.epubx.activity.model.PagePosition;
import com.bravano.vvportal.epubx.activity.model.TextStyle;
import com.bravano.vvportal.epubx.activity.model.TocEntry;

import java.util.ArrayList;

/**
 * The reader screen (ReaderHost) and what reads the book for it (ReaderListener, EpubReaderHost).
 * Chapter numbers are from 1, pages of the whole book from 0.
 */
public interface ReaderContract {

    interface ReaderHost {
        void setListener(ReaderListener listener);

        /** The page to show for the given one, as the screen lays pages out. */
        int convertPageIndex(int page);

        int getTotalPages();
    }

    interface ReaderListener {
        void onInit();

        void initLayout(int width, int height);

        void loadToc(int parentId, ArrayList<TocEntry> out);

        void setBasePath(String basePath);

        void addNote(String noteId, String content, String chapterId, String backup);

        void renderView(String baseUrl, String title, boolean isDouble, boolean showBack, WebView view, int width, int height, float density, String bgPath, boolean isVertical, int chapterCount, boolean paginated, int topMargin, int bottomMargin);

        /**
         * Returns the new total page count, used after a resize.
         */
        int layoutPage(int pageWidth, int pageHeight, float density, String bgPath, boolean isVertical, int fontSize);

        int getFontSize();

        void setDoubleSpread(boolean doubleSpread);

        /**
         * Checked right after setBasePath; false stops the book from opening.
         */
        boolean hasContent();

        WebResourceResponse interceptResource(String url, String mimeType, int status);

        Bitmap loadImage(String cacheId);

        /**
         * Called in onDestroy before the WebView is destroyed.
         */
        void release();

        void jumpToAnchor(String anchor);

        /**
         * The activity divides page by pageCount to get the progress through the chapter.
         */
        PagePosition locatePage(int page);

        /**
         * The page returned counts from 1 within the chapter: with the chapter starting at book
         * page 10 and seek page 3, the activity shows page 12.
         */
        PagePosition toPageSeek(int chapterIndex, float progress);

        /**
         * The activity takes page as the chapter's first book page, and uses the last chapter's
         * pageCount + 1 as the book's total.
         */
        PagePosition pageRangeFor(int chapterIndex);

        void scrollToPage(int position, float dx);

        int getPagesInChapter(int chapterIndex);

        void scrollToOffset(int currentPage, float offset);

        int convertPageIndex(int currentPage);

        String chapterHrefAt(int chapterIndex);

        String pageUrlAt(int pageIndex);

        int getTotalPages();

        int getChapterCount();

        boolean hasResource(String name);

        boolean isFixedLayout();

        boolean isVertical();

        String getChapterPath(int chapterIndex);

        String renderPageContent(int currentPage, int totalPages, boolean isTopByDefault, String theme, TextStyle style);

        String renderAnchorContent(int currentPage, String anchor, boolean isVertical, String theme, TextStyle style);

        String pageTitleAt(int index);

        String absoluteUrlAt(int currentPage);

        String getPageHtml(int currentPage);

        int getCurrentChapter();

        void clearContent();

        void onPause();
    }
}
