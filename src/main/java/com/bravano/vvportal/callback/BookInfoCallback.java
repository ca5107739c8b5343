/*
 * Listener receiving a loaded News page and, separately, a loaded Book.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;

public interface BookInfoCallback {
    void onPageLoaded(News news);

    void onBookLoaded(Book book);
}
