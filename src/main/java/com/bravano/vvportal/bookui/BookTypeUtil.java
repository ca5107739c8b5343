package com.bravano.vvportal.bookui;

import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.logs.ErrorLogger;

/**
 * The integer codes that the server and the local tables use for items, charges, books, series
 * and download tasks, and the questions the code asks of them. Each code is one constant below;
 * each question is one rule over these constants. The backend stand-in's catalogue serves the
 * same codes.
 */
public final class BookTypeUtil {

    // ---- item types: what a shelf entry, buy record, period goods row or message carries ----

    /** No item: a server item code that is neither a book nor a series. */
    public static final int ITEM_NONE = 0;
    /**
     * A single book. BookDetailLoader.loadBookInfo checks the shelf with 1 for books and
     * loadSeriesInfo with 2; parseBookOrSeries reads "book" for 1;
     * ResponseParser.processLastPurchaseRecord keeps 1 and 2.
     */
    public static final int ITEM_BOOK = 1;
    /**
     * A series. parseBookOrSeries reads "series" for 2; PurchaseDao.getSeriesBookIds queries
     * buy_record.type 2 and looks the ids up as series.
     */
    public static final int ITEM_SERIES = 2;

    // ---- charge types: book_charge, period goods "charge", BookInfo.chargeType ----

    /**
     * Free: read without login (BookLayoutUtil.getFreeActionType gives 0); the label shows the
     * free text and the struck original price (bindLabels).
     */
    public static final int CHARGE_FREE = 1;
    /**
     * Free for members: a guest (member type 2) must log in or buy (getFreeActionType gives 1,
     * BookshelfTasks.isBookInfoAvailable); the label shows the member text and the original price.
     */
    public static final int CHARGE_MEMBER_FREE = 2;
    /** Paid: readable only when bought (getFreeActionType gives 2, isBookInfoAvailable). */
    public static final int CHARGE_PAID = 3;
    /** Free with no price shown: both price labels are hidden (BookLayoutUtil.setVisibilityPair). */
    public static final int CHARGE_FREE_NO_PRICE = 4;
    /** Taken off sale: ResponseParser.parseBook drops such a book. */
    public static final int CHARGE_OFF_SHELF = 5;

    // ---- book types: book_type, BookInfo.type, the download Book's bookType ----

    /**
     * A paged PDF book with page links and media, cut into pages on the device from its page maps
     * (download tasks 11 to 15). BookLauncher.openPendingBook opens a pending book as type 1.
     */
    public static final int BOOK_PDF = 1;
    /** A paged book whose pages are images, fetched one by one over http. */
    public static final int BOOK_IMAGE = 2;
    /** A paged journal issue, sold on its own or with its journal series (is_exist_buy_series). */
    public static final int BOOK_MAGAZINE = 3;
    /** An EPUB book: one file, read by chapters. */
    public static final int BOOK_EPUB = 4;
    /** An audio book: a list of audio lessons. */
    public static final int BOOK_AUDIO = 5;
    /** A video book: a list of video lessons. */
    public static final int BOOK_VIDEO = 6;
    /** A column: lessons published over time (book "column", column_is_over). */
    public static final int BOOK_COLUMN = 7;
    /** A course: a "course" object with its view url, exams and related lessons. */
    public static final int BOOK_COURSE = 8;
    /** A course whose lessons play as media (BookLauncher stops and starts media for it). */
    public static final int BOOK_MEDIA_COURSE = 9;
    /** A micro library: opens MicroLibActivity (BookLauncher.createOpenIntent). */
    public static final int BOOK_MICRO_LIB = 10;
    /**
     * A media book whose content opens full screen over the store (BookLauncher.openFullscreenBook
     * through FragmentUtils.buildDetailTransaction) instead of in the viewer.
     */
    public static final int BOOK_FULLSCREEN = 11;

    // ---- series types: series_type_id ----

    /** A series of books. */
    public static final int SERIES_BOOK = 1;
    /** A series of web pages: its items come from the "web" array (ResponseParser.saveBookSeries). */
    public static final int SERIES_WEB = 2;
    /** A series of audio and video: BookLayoutUtil.updateFlagVisibility flags it when paid. */
    public static final int SERIES_MEDIA = 3;

    // ---- download task types: DownloadParam.type ----

    /**
     * A page file, kept encrypted (DownloadUtils.getPdfUrl adds ".crypt"); page 1 of it updates
     * the download task state (PdfDownloadThread.finishTask).
     */
    public static final int TASK_PAGE = 4;
    /** A page file kept plain; page 1 of it updates the task state like TASK_PAGE. */
    public static final int TASK_PAGE_PLAIN = 5;
    /**
     * One item (lesson or media file) of a book: PdfDownloadThread reports its state 3 or 5 and
     * PdfPageManager.addRange its item state.
     */
    public static final int TASK_ITEM = 8;

    private BookTypeUtil() {
    }

    // ---- item types ----

    /** The server's item code as a local item type; codes other than book and series give ITEM_NONE. */
    public static int toItemType(int serverItemType) {
        return serverItemType == ITEM_BOOK || serverItemType == ITEM_SERIES ? serverItemType : ITEM_NONE;
    }

    public static boolean isBook(int itemType) {
        return itemType == ITEM_BOOK;
    }

    public static boolean isBook(BookEntry entry) {
        return isBook(entry.itemType);
    }

    public static boolean isSeries(int itemType) {
        return itemType == ITEM_SERIES;
    }

    // ---- charge types ----

    /** Paid content: never free, readable only when bought. */
    public static boolean isPaidType(int chargeType) {
        return chargeType == CHARGE_PAID;
    }

    /** Readable by anyone with no purchase and no login. */
    public static boolean isFree(int chargeType) {
        return chargeType == CHARGE_FREE || chargeType == CHARGE_FREE_NO_PRICE;
    }

    /** Free only to logged-in members: a guest logs in or buys. */
    public static boolean isLimitedType(int chargeType) {
        return chargeType == CHARGE_MEMBER_FREE;
    }

    // ---- book types ----

    /** A code this app knows; ResponseParser.parseBook drops the others. */
    public static boolean isSupportedType(int bookType) {
        return bookType >= BOOK_PDF && bookType <= BOOK_FULLSCREEN;
    }

    public static boolean isPdfBook(int bookType) {
        return bookType == BOOK_PDF;
    }

    public static boolean isImageBook(int bookType) {
        return bookType == BOOK_IMAGE;
    }

    public static boolean isMagazineBook(int bookType) {
        return bookType == BOOK_MAGAZINE;
    }

    public static boolean isEpub(int bookType) {
        return bookType == BOOK_EPUB;
    }

    public static boolean isAudioBook(int bookType) {
        return bookType == BOOK_AUDIO;
    }

    /** Audio, video and full-screen video books: their lessons are media files. */
    public static boolean isMediaBook(int bookType) {
        return bookType == BOOK_AUDIO || bookType == BOOK_VIDEO || bookType == BOOK_FULLSCREEN;
    }

    public static boolean isColumn(int bookType) {
        return bookType == BOOK_COLUMN;
    }

    /** Both kinds of course: each is parsed from its "course" object. */
    public static boolean isCourse(int bookType) {
        return bookType == BOOK_COURSE || bookType == BOOK_MEDIA_COURSE;
    }

    public static boolean isMediaCourse(int bookType) {
        return bookType == BOOK_MEDIA_COURSE;
    }

    public static boolean isMicroLib(int bookType) {
        return bookType == BOOK_MICRO_LIB;
    }

    public static boolean isFullscreen(int bookType) {
        return bookType == BOOK_FULLSCREEN;
    }

    /** A book made of pages (PDF, images, journal issue): its detail shows the page count. */
    public static boolean isPictureBook(int bookType) {
        return bookType == BOOK_PDF || bookType == BOOK_IMAGE || bookType == BOOK_MAGAZINE;
    }

    /**
     * The detail page is always shown for books with a lesson list, whatever display_detail says
     * (ResponseParser.parseBook).
     */
    public static boolean hasDisplayDetail(int bookType) {
        return isMediaBook(bookType) || isColumn(bookType) || isCourse(bookType);
    }

    /** Paged books are laid out by their page size, kept on the device. */
    public static boolean needsPageSize(int bookType) {
        return isPictureBook(bookType);
    }

    /** Paged books keep a read record per page. */
    public static boolean usesPageRecords(int bookType) {
        return isPictureBook(bookType);
    }

    /** EPUB books keep a read record per chapter. */
    public static boolean usesChapterRecords(int bookType) {
        return bookType == BOOK_EPUB;
    }

    /** An EPUB is one file, whose local path the detail carries. */
    public static boolean needsFilePath(int bookType) {
        return bookType == BOOK_EPUB;
    }

    /** Audio covers are square. */
    public static boolean isSquareCover(int bookType) {
        return bookType == BOOK_AUDIO;
    }

    /** Printed books carry their title on the cover; every other kind shows its name. */
    public static boolean showsName(int bookType) {
        return !isPictureBook(bookType) && bookType != BOOK_EPUB;
    }

    /** A journal issue, which can also be had by buying its series. */
    public static boolean isSeriesBook(int bookType) {
        return bookType == BOOK_MAGAZINE;
    }

    // ---- book types, as the download queue sees them ----

    /** Pages are cut on the device from the PDF and its page maps (tasks 11 to 15). */
    public static boolean isLocalBook(int bookType) {
        return bookType == BOOK_PDF;
    }

    /** Every file is fetched as it is over http. */
    public static boolean isHttpBook(int bookType) {
        return bookType == BOOK_IMAGE;
    }

    /** The content is split into one file per lesson. */
    public static boolean isSplitBook(int bookType) {
        return isMediaBook(bookType) || isColumn(bookType);
    }

    /** Besides the main queue, tasks come from the secondary and pdf queues (PdfTaskQueue). */
    public static boolean isQueuedBook(int bookType) {
        return bookType == BOOK_PDF;
    }

    /** A PDF with media: its main tasks go first, then the secondary and pdf queues. */
    public static boolean isMediaAndPdf(int bookType) {
        return bookType == BOOK_PDF;
    }

    /** Media only: tasks come from the main queue alone. */
    public static boolean isMediaOnly(int bookType) {
        return isMediaBook(bookType);
    }

    /** The page data (book info and page maps) must be loaded before pages are queued. */
    public static boolean needsBookInfo(int bookType) {
        return bookType == BOOK_PDF;
    }

    /** The first pages to fetch are picked from the book info's page indexes. */
    public static boolean startsFromBookInfo(int bookType) {
        return bookType == BOOK_PDF;
    }

    /**
     * Page images are fetched in order from the first page, and the files of a book of lessons
     * from the first lesson.
     */
    public static boolean startsFromFirstPage(int bookType) {
        return bookType == BOOK_IMAGE || isSplitBook(bookType) || isCourse(bookType);
    }

    public static void logUnsupported(int bookType) {
        ErrorLogger.log(new IllegalArgumentException("unsupported book type " + bookType));
    }

    // ---- series types ----

    public static boolean isWebType(int seriesType) {
        return seriesType == SERIES_WEB;
    }

    public static boolean isMediaCategory(int seriesType) {
        return seriesType == SERIES_MEDIA;
    }

    // ---- download task types ----

    private static boolean isPageTask(int taskType) {
        return taskType == TASK_PAGE || taskType == TASK_PAGE_PLAIN;
    }

    /** Item tasks report their own state, item by item. */
    public static boolean isCollectable(int taskType) {
        return taskType == TASK_ITEM;
    }

    /** A failed page task shows the loading screen again: the reader waits for pages. */
    public static boolean needsLoadingDialog(int taskType) {
        return isPageTask(taskType);
    }

    /** Page tasks belong to a page range, whose state is kept when another range goes first. */
    public static boolean isRangeHeadType(int taskType) {
        return isPageTask(taskType);
    }

    /** A range that starts with page tasks goes ahead of the queue. */
    public static boolean isPriorityType(int taskType) {
        return isPageTask(taskType);
    }

    /** Page tasks already queued move behind a range that goes ahead. */
    public static boolean isMovableType(int taskType) {
        return isPageTask(taskType);
    }
}
