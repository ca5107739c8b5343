/*
 * Receives a player's whole setup in one call: index, format, type, URL, direction, title and
 * book.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.Book;

public interface PlayerCallback {
    void onPlayerSetup(int index, String format, int playerType, String url, int direction, String title, Book fileResBook);
}
