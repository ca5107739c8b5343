package com.bravano.vvportal.viewer.pdf.model;

import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the book open in the viewer: which book, its pages and what may be read of them,
 * where the reader stands, the marked pages, the contents, and how the pages are laid out and
 * zoomed. BookActivity builds it once the book is loaded and every part of the viewer reads and
 * moves it; it is kept across a restart of the activity, hence Serializable.
 * <p>
 * Pages are numbered from 1. 0 stands for no page.
 */
public class PdfBookInfo implements Serializable {

    public int bookId;
    /** The member who reads, whose marked pages these are. */
    public int userId;
    /** The book's company. */
    public int ownerId;
    public int bookType;
    public int seriesId;
    /** The book as the store keeps it. */
    public BookInfo book;
    /** When the book was opened, in milliseconds: the statistics' serial number of this reading. */
    public long openTime;

    /** The pages the viewer shows: all of the book, or in preview the trial pages and one more. */
    public int pageCount;
    /** The pages that may be read: all, or the trial pages of a book that is not bought. */
    public int freePageCount;
    /** Only the trial pages may be read; contents entries past them are grey. */
    public boolean isOnlyPreview;
    public int previewPageCount;
    /** In preview the last page stands for the rest of the book and shows no page of it. */
    public boolean lastPageHidden;
    /** The first page stands alone when two pages show side by side, as a book's cover does. */
    public boolean singleFirstPage;
    public boolean rightToLeft;
    /** One page at a time even where two would fit side by side. */
    public boolean singlePageMode;
    public boolean offlineRead;

    public int currentPage = 1;
    /** The pages of the left/right viewer's item on screen, {firstPage, secondPage}. */
    public int firstPage;
    public int secondPage;
    public int nextPage;
    /** The page the up/down viewer moves to. */
    public int targetPage = 1;
    /** The page the left/right viewer opens at, when it is a page of the book. */
    public int jumpPage;
    /** The page to open at: the last page read. */
    public int startPage = 1;
    /** The saved lesson page, opened at on a large screen when it is one of lessonPages. */
    public int lessonPage;
    /** In lesson mode each page can be marked as a lesson page. */
    public boolean lessonMode;

    /** The member's marked pages of the book: bookmarks, which lesson mode calls lesson pages. */
    public ArrayList<Integer> bookmarks = new ArrayList<>();
    /** The contents. */
    public ArrayList<OutlineItem> outlineItems = new ArrayList<>();
    public boolean hasOutline;
    /** Page number to the index of its entry in outlineItems. */
    public HashMap<Integer, Integer> pageIndexMap = new HashMap<>();

    /** The size of a page image. */
    public float pageWidth;
    public float pageHeight;
    /** The size of the area the pages are shown in. */
    public float viewWidth;
    public float viewHeight;
    /** Where one page is drawn in the left/right viewer. */
    public float displayLeft;
    public float displayTop;
    public float displayWidth;
    public float displayHeight;
    /** The size of a page in the up/down viewer, as wide as the view. */
    public float fitWidth;
    public float contentHeight;
    /** Where the page as shown lies in its layout, for LinkView (layOutLinks). */
    public float offsetX;
    public float offsetY;

    /** 1 zoom on a pad, 2 never, 3 unless in preview, 4 when allowed and not in preview; else always. */
    public int zoomMode;
    public boolean zoomAllowed;
    public boolean autoZoom;
    public float zoomScale = 1.0f;
    public boolean ignoreZoom;
    public boolean isZooming;
    public boolean isTurning;

    /** The page images: a String.format pattern taking the page number. */
    public String pageImagePathFormat;
    /** The book's PDF name, which names the file of each page, and its page database password. */
    public String pdfName;
    public String dbPassword;

    public boolean linkClickDisabled;
    /** The answers given on the pages' blanks, by page. */
    public Map<Integer, Boolean> blankStatusMap = new HashMap<>();
    /** The colours of the pages' question blanks (QuestionBlank.init): line, selected, right, wrong; null for the defaults. */
    public int[] blankSettings;
    /** The media link playing now (MediaControlItem.mediaIndex). */
    public int playingMediaIndex = -1;

    /** {left, top, width, height} of a page in the left/right viewer (LessonUtil.calcPageDimens). */
    public void setPageDimens(float[] dimens) {
        displayLeft = dimens[0];
        displayTop = dimens[1];
        displayWidth = dimens[2];
        displayHeight = dimens[3];
    }

    /**
     * Lays the links out over the page as shown, at left, top, width x height: LinkView.updateLayout
     * places a link at its page fractions of pageWidth x pageHeight (in landscape, half the width a
     * page) from offsetX, offsetY; the book's own page size is kept.
     */
    public void layOutLinks(List<LinkView> links, float left, float top, float width, float height) {
        float ownWidth = pageWidth;
        float ownHeight = pageHeight;
        offsetX = left;
        offsetY = top;
        pageWidth = width;
        pageHeight = height;
        for (LinkView link : links) {
            link.updateLayout();
        }
        pageWidth = ownWidth;
        pageHeight = ownHeight;
    }

    /** {width, height} of a page in the up/down viewer (LessonUtil.calculatePageSize). */
    public void setPageSize(float[] size) {
        fitWidth = size[0];
        contentHeight = size[1];
    }
}
