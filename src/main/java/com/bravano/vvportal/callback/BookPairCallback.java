/*
 * Single-method listener told of an error tied to a Book and a Category.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.Category;

public interface BookPairCallback {
    void onBookError(Book book, Category category);
}
