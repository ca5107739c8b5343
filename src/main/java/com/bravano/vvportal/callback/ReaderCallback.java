/*
 * Receives reader events of several kinds: opening a BookInfo, a Book's position within a series
 * with a reading flag and direction, a command carrying a page string, and readiness.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.SeriesInfo;

public interface ReaderCallback {
    void onContentOpen(BookInfo book);

    void onBookPosition(Book book, SeriesInfo series, boolean reading, int direction);

    void onCommand(BookInfo2 bookInfo2, String jsPage);

    void onReaderReady();
}
