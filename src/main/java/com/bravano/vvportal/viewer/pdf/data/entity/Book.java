package com.bravano.vvportal.viewer.pdf.data.entity;

/**
 * A book as the download queue handles it: its download progress and state for the member
 * (download_info in viewer.db), and what the page downloads need to know of it.
 */
public class Book {

    public int bookId;
    /** The page to download first. */
    public int currentPage;
    public int memberId;
    public int mediaProgress;
    public int pdfProgress;
    public int mediaStatus;
    public int pdfStatus;
    /** Kept for reading offline. */
    public boolean isOffline;
    /** The book being downloaded now. */
    public boolean isSelected;
    public String name;
    public String cover;
    public int bookType;
    public int seriesId;
    public int companyId;
    public int appId;
    /** The key of the book's page files. */
    public String key;
    public boolean landscape;
    /** How the pages are downloaded. */
    public int mode;
    public int pageWidth;
    public int pageHeight;

    public Book(int bookId, int currentPage, int memberId, int mediaProgress, int pdfProgress,
                int mediaStatus, int pdfStatus, boolean isOffline, boolean isSelected, String name,
                String cover, int bookType) {
        this.bookId = bookId;
        this.currentPage = currentPage;
        this.memberId = memberId;
        this.mediaProgress = mediaProgress;
        this.pdfProgress = pdfProgress;
        this.mediaStatus = mediaStatus;
        this.pdfStatus = pdfStatus;
        this.isOffline = isOffline;
        this.isSelected = isSelected;
        this.name = name;
        this.cover = cover;
        this.bookType = bookType;
    }

    /** One entry per book and member: the queue lists a book once (DownloadQueueManager). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Book && ((Book) o).bookId == bookId && ((Book) o).memberId == memberId;
    }

    @Override
    public int hashCode() {
        return 31 * bookId + memberId;
    }

    /** Takes over the download progress and state of the same book's other entry. */
    public void updateFrom(Book other) {
        currentPage = other.currentPage;
        mediaProgress = other.mediaProgress;
        pdfProgress = other.pdfProgress;
        mediaStatus = other.mediaStatus;
        pdfStatus = other.pdfStatus;
        isOffline = other.isOffline;
        isSelected = other.isSelected;
    }
}
