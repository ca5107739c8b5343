/*
 * Checks the member's shelf table through three DAO classes, with member 7 set as the
 * application's user and the main database opened before each test and closed after it. One test
 * adds book 42 through the repository and probes which member and item type the stored row answers
 * to. The other fills the shelf with two books and a series, then removes one book by entry list
 * and the series by id.
 */
package com.bravano.vvportal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.dao.BookShelfDao2;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** A book or series goes on the member's shelf once, and comes off it again. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfDaoTest {

    /**
     * Opened in open() and closed in close(), so each test gets its own connection from the
     * manager.
     */
    private DbConnection db;

    @Before
    public void open() {
        ChannelInfo member = new ChannelInfo();
        member.id = 7;
        VVPApplication.instance.user = member;
        db = DbConnectionManager.getInstance().openDatabase();
    }

    @After
    public void close() {
        DbConnectionManager.getInstance().closeDatabase();
    }

    @Test
    public void putsAnItemOnTheShelfOnce() {
        BookShelfDao shelf = BookShelfDao.getInstance();
        assertEquals(0, shelf.getShelfItemExists(db, 42, 1, 7));

        // The argument order differs from getShelfItemExists: here member, item, type (7, 42, 1);
        // there item, type, member (42, 1, 7).
        long row = BookDataRepository.getInstance().insertItem(db, 7, 42, 1);
        assertEquals(1, shelf.getShelfItemExists(db, 42, 1, 7));
        // A second insert of the same member, item and type is expected to return 0 instead of a
        // row id.
        assertEquals(0, BookDataRepository.getInstance().insertItem(db, 7, 42, 1));
        assertTrue(row > 0);
        // Another member's shelf and the series of the same id are apart.
        assertEquals(0, shelf.getShelfItemExists(db, 42, 1, 8));
        assertEquals(0, shelf.getShelfItemExists(db, 42, 2, 7));
    }

    @Test
    public void takesBooksAndSeriesOffTheShelf() {
        BookShelfDao shelf = BookShelfDao.getInstance();
        shelf.insertShelfItem(db, 7, 42, 1);
        shelf.insertShelfItem(db, 7, 43, 1);
        shelf.insertShelfItem(db, 7, 50, 2);

        BookInfo book = new BookInfo();
        book.id = 42;
        ArrayList<BookEntry> entries = new ArrayList<>();
        entries.add(new BookEntry(1, 0L, 0, book, false));
        shelf.removeShelfItems(db, entries);
        assertEquals(0, shelf.getShelfItemExists(db, 42, 1, 7));
        assertEquals(1, shelf.getShelfItemExists(db, 43, 1, 7));

        assertEquals(1, BookShelfDao2.getInstance().removeFromShelf(db, 7, 50, 2));
        assertEquals(0, shelf.getShelfItemExists(db, 50, 2, 7));
    }
}
