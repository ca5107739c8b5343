package com.bravano.vvportal.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * The host of a book set (a package of books). The store code checks for it as a host that shows
 * a book's full-screen detail in container_fullscreen_book_set and refreshes its page after a
 * purchase; the book-set page itself comes with its screen.
 */
public class BookSetActivity extends FragmentActivity {

    /** 0 shows the package's cover rows, anything else its content rows. */
    public int bookSetType;

    public void refreshPage() {
    }

    public void refreshSecondary() {
    }
}
