package com.bravano.vvportal.entity;

import com.bravano.vvportal.multimedia.model.BookMultimedia;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail page of a book: the book, its catalogue facts, related books, media and custom
 * fields, and the status of the request that loaded it.
 */
public class BookDetail implements Serializable {

    public BookInfo book;
    public String isbn;
    /** The book's labels, joined with commas. */
    public String bookMarks;
    /** In seconds. */
    public long openTime;
    /** The size of the book's file as the server writes it. */
    public String fileSize;
    public int categoryId;
    public String categoryText;
    public int saled;
    public int visited;
    public ArrayList<BookInfo> relevantBooks;
    public int chapterCount;
    /** The number of sections (lessons) of the book, shown beside its type. */
    public int sectionCount;
    /** The member price text, shown when the server gives one. */
    public String vipInfo;
    /** The status of the request; book is null unless it is 1. */
    public int status;
    public int wordCount;
    public BookMultimedia multimedia;
    public int displayDetail;
    public String backgroundUrl;
    /** The second intro (book_intr2), shown under the title. */
    public String subtitle;
    public List<BookCustomField> customFields;
    public String intro3;
    public String intro4;
    public String intro5;
    public String intro6;
    /** 1 when the book is on the member's shelf. */
    public int inShelf;

    public BookDetail(BookInfo book, String isbn, String bookMarks, long openTime, String fileSize,
                      int categoryId, String categoryText, int saled, int visited,
                      ArrayList<BookInfo> relevantBooks, int chapterCount, int status, int wordCount,
                      BookMultimedia multimedia, int displayDetail, String backgroundUrl, String subtitle,
                      List<BookCustomField> customFields, String intro3, String intro4, String intro5,
                      String intro6) {
        this.book = book;
        this.isbn = isbn;
        this.bookMarks = bookMarks;
        this.openTime = openTime;
        this.fileSize = fileSize;
        this.categoryId = categoryId;
        this.categoryText = categoryText;
        this.saled = saled;
        this.visited = visited;
        this.relevantBooks = relevantBooks;
        this.chapterCount = chapterCount;
        this.status = status;
        this.wordCount = wordCount;
        this.multimedia = multimedia;
        this.displayDetail = displayDetail;
        this.backgroundUrl = backgroundUrl;
        this.subtitle = subtitle;
        this.customFields = customFields;
        this.intro3 = intro3;
        this.intro4 = intro4;
        this.intro5 = intro5;
        this.intro6 = intro6;
    }
}
