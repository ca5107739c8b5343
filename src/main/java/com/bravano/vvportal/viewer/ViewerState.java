package com.bravano.vvportal.viewer;

import com.bravano.vvportal.entity.BookInfo;

import java.io.Serializable;

/** What the viewer's toolbars show: whether the book is read on trial and how the bars stand. */
public class ViewerState implements Serializable {

    /** The book as the toolbars offer it. */
    public static class BookAccess implements Serializable {
        /** 1 read, 2 log in to read on, 3 buy to read on (BookLayoutUtil.getFreeActionType + 1). */
        public int accessType = 1;
        public BookInfo info;
    }

    /** Only the trial pages may be read; the login or buy button shows. */
    public boolean trialMode;
    public BookAccess book = new BookAccess();
    /** The header and footer bars show. */
    public boolean toolsShown;
    /** The bars stay until the switch button hides them. */
    public boolean toolsPinned;
    public boolean audioProgressShown;
}
