/*
 * Builds the logged-in member's bookshelf and recent-reading list from local tables.
 * getShelfAndRecords gets purchased series book ids from PurchaseDao and loads shelf rows of type
 * 1 as book entries and type 2 as series entries. It then keeps only the read records whose book
 * is on the shelf directly or inside a shelved series. Each series entry also gets a book-id index
 * map and a status and percent derived from its books' read statuses. The loaders and isOnShelf
 * read VVPApplication.instance.user and return empty or false when it is null.
 */
package com.bravano.vvportal.data.dao;

import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download.queue.DownloadQueueManager;
import com.bravano.vvportal.bookui.BookTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BookShelfDao2 {

    /**
     * Lazily created singleton; volatile so a thread that skips the lock still sees a fully built
     * instance.
     */
    private static volatile BookShelfDao2 instance;

    private BookShelfDao2() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * inner check stops two racing threads from each building one.
     */
    public static BookShelfDao2 getInstance() {
        if (instance == null) {
            synchronized (BookShelfDao2.class) {
                if (instance == null) {
                    instance = new BookShelfDao2();
                }
            }
        }

        return instance;
    }

    /**
     * The match needs member, resource id and type together, so a book and a series sharing an id
     * are removed separately; returns what dc.delete reports.
     */
    public int removeFromShelf(DbConnection dc, int userId, int resId, int resType) {
        return dc.delete("book_shelf", "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(userId), String.valueOf(resId), String.valueOf(resType)});
    }

    /**
     * The "shelf" list holds all book entries first, then all series entries, each group newest
     * add_time first. The "record" list holds at most 4 or 6 filtered read records. The raw
     * ArrayList values mean callers cast by key.
     */
    public HashMap<String, ArrayList> getShelfAndRecords(DbConnection dc, DbConnection2 dc2) {
        ArrayList<BookEntry> shelf = new ArrayList<>();
        ArrayList<BookEntry> bookEntries;
        ArrayList<BookEntry> seriesEntries;
        ArrayList<String> idList;
        ArrayList<BookInfo> records;
        HashMap<String, ArrayList> map;

        map = new HashMap<>();

        // Fetched once and handed to both loaders and the record filter, so every
        // getBookFromCursor call sees the same list.
        idList = PurchaseDao.getInstance().getSeriesBookIds(dc);
        bookEntries = loadBookItems(dc, dc2, idList);
        seriesEntries = loadSeriesItems(dc, dc2, idList);
        if (!bookEntries.isEmpty()) {
            shelf.addAll(bookEntries);
        }
        if (!seriesEntries.isEmpty()) {
            shelf.addAll(seriesEntries);
        }
        // Must run after the shelf is assembled, because series membership is checked against the
        // in-memory series entries.
        records = filterRecentRecords(dc, dc2, shelf, idList);
        map.put("shelf", shelf);
        map.put("record", records);
        return map;
    }

    private ArrayList<BookEntry> loadBookItems(DbConnection dc, DbConnection2 dc2, ArrayList<String> seriesBookIdList) {
        ArrayList<BookEntry> entries = new ArrayList<>();
        if (VVPApplication.instance.user != null) {
            // Shelf type 1 rows joined to the book table; the shelf columns are read by name
            // before the row is turned into a BookInfo.
            String sql = "SELECT bs.add_time,bs.order_no,b.* FROM book_shelf AS bs INNER JOIN book AS b ON bs.id = b.book_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";
            Cursor c = dc.rawQuery(sql, new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(1)});
            if (c != null) {
                while (c.moveToNext()) {
                    long time = c.getLong(c.getColumnIndex("add_time"));
                    int order = c.getInt(c.getColumnIndex("order_no"));
                    BookInfo bi = BookDataRepository.getInstance().getBookFromCursor(dc, dc2, c, true, false, seriesBookIdList, true, true);
                    BookEntry be = new BookEntry(BookTypeUtil.ITEM_BOOK, time, order, bi, false);
                    entries.add(be);
                }
            }
            dc.closeCursor(c);
        }
        return entries;
    }

    private ArrayList<BookEntry> loadSeriesItems(DbConnection dc, DbConnection2 dc2, ArrayList<String> seriesBookIdList) {
        ArrayList<BookEntry> entries = new ArrayList<>();
        if (VVPApplication.instance.user != null) {
            // Same as the book query but for shelf type 2 rows joined to the series table, plus
            // the per-row item_add_book_count.
            String sql = "SELECT bs.add_time,bs.order_no,bs.item_add_book_count,bs.id AS bs_id,s.* FROM book_shelf AS bs INNER JOIN series AS s ON bs.id = s.series_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ";
            Cursor c = dc.rawQuery(sql, new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(2)});
            if (c != null) {
                while (c.moveToNext()) {
                    long time = c.getLong(c.getColumnIndex("add_time"));
                    int order = c.getInt(c.getColumnIndex("order_no"));
                    int itemAddBookCount = c.getInt(c.getColumnIndex("item_add_book_count"));
                    SeriesInfo si = BookDataRepository.getInstance().getSeriesFromCursor(dc, dc2, c, true, false, seriesBookIdList, true, -1);
                    // Order matters: the index map and the progress both read si.books, which
                    // getSeriesFromCursor has filled by now.
                    si.itemAddBookCount = itemAddBookCount;
                    si.bookIndexMap = indexByBookId(si);
                    // Calls computeProgress with currentStatus -1, which makes resolveStatus
                    // return its default, so the stored status ignores any earlier value.
                    updateProgress(si);
                    BookEntry be = new BookEntry(BookTypeUtil.ITEM_SERIES, time, order, si, false);
                    entries.add(be);
                }
            }
            dc.closeCursor(c);
        }
        return entries;
    }

    private ArrayList<BookInfo> filterRecentRecords(DbConnection dc, DbConnection2 dc2, ArrayList<BookEntry> shelf, ArrayList<String> seriesBookIdList) {
        ArrayList<BookInfo> filterList = new ArrayList<>();
        // 只保留在书架上或属于书架上系列的书的阅读记录
        if (shelf != null && !shelf.isEmpty()) {
            // Cap on kept records: 6 on a pad, 4 otherwise.
            int recordCount = DeviceUtil.isPad() ? 6 : 4;

            // Records arrive newest read first, so stopping at the cap keeps the most recent ones.
            ArrayList<BookInfo> records = loadReadRecords(dc, dc2, seriesBookIdList);
            for (int i = 0, recordLen = records.size(); i < recordLen; i++) {
                BookInfo record = records.get(i);
                // Direct check against type 1 shelf rows only; a book that sits inside a shelved
                // series is found by the scan below instead.
                boolean onShelf = isOnShelf(dc, record.id);

                for (int j = 0; j < shelf.size(); j++) {
                    BookEntry bookEntry = shelf.get(j);
                    if (!onShelf && BookTypeUtil.isSeries(bookEntry.itemType)) {
                        // The cast holds because only ITEM_SERIES entries carry a SeriesInfo; the
                        // scan stops at the first matching book id.
                        ArrayList<BookInfo> seriesBooks = ((SeriesInfo) bookEntry.item).books;
                        for (BookInfo seriesBook : seriesBooks) {
                            if (seriesBook.id == record.id) {
                                onShelf = true;
                                break;
                            }
                        }
                    }

                    if (onShelf) {
                        break;
                    }
                }

                if (onShelf) {
                    filterList.add(record);
                }

                // Returns as soon as the cap is reached. Example on a phone: if the 3rd, 5th, 6th
                // and 9th records qualify, the method returns after the 9th without reading
                // further.
                if (filterList.size() == recordCount) {
                    return filterList;
                }
            }
        }

        return filterList;
    }

    private boolean isOnShelf(DbConnection dc, int bookId) {
        boolean isOnShelf = false;

        if (VVPApplication.instance.user != null) {
            // Only the row count is used, so the single projected column is enough.
            Cursor c = dc.query("book_shelf", new String[]{"id"},
                    "member_id =? AND id =? AND type =?",
                    new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(bookId), String.valueOf(1)}, null, null, null);
            if (c != null) {
                if (0 != c.getCount()) {
                    isOnShelf = true;
                }
            }
            dc.closeCursor(c);
        }

        return isOnShelf;
    }

    private ArrayList<BookInfo> loadReadRecords(DbConnection dc, DbConnection2 dc2, ArrayList<String> seriesBookIdList) {
        ArrayList<BookInfo> records = new ArrayList<>();
        if (VVPApplication.instance.user != null) {
            // Ordered by last_read_time descending so the caller's cap keeps the newest reads.
            String sql = "SELECT b.* FROM read_record AS r LEFT JOIN book AS b ON r.book_id = b.book_id WHERE r.member_id =? ORDER BY r.last_read_time DESC ";
            Cursor c = dc.rawQuery(sql, new String[]{String.valueOf(VVPApplication.instance.user.id)});
            if (c != null) {
                while (c.moveToNext()) {
                    BookInfo bi = BookDataRepository.getInstance().getBookFromCursor(dc, dc2, c, true, false, seriesBookIdList, true, true);
                    records.add(bi);
                }
            }
            dc.closeCursor(c);
        }
        return records;
    }

    /**
     * 计算系列的阅读状态和进度
     *
     * @return {状态, 百分比}
     */
    public int[] computeProgress(SeriesInfo si, int currentStatus) {
        // Counts sub-books by readStatus: 3 as finished, 4 as reading, 0 as unstarted, 1 as
        // completed. Any other value lands in no bucket but still counts toward subBookCount.
        int status = 0;
        int percent;
        // A null series yields {0, 0}.
        if (si == null) return new int[]{status, 0};

        ArrayList<BookInfo> info = si.books;
        int unstartCount, readingCount, completedCount, finishedCount;

        // si.books must be non-null. An empty list gives 0 == 0 in the first test below, so it
        // reports 100% with status 3.
        int subBookCount = info.size();
        unstartCount = readingCount = completedCount = finishedCount = 0;

        for (int i = 0; i < subBookCount; i++) {
            BookInfo subBook = info.get(i);
            if (subBook.readStatus == 3) {
                finishedCount++;
            } else if (subBook.readStatus == 4) {
                readingCount++;
            } else if (subBook.readStatus == 0) {
                unstartCount++;
            } else if (subBook.readStatus == 1) {
                completedCount++;
            }
        }

        // Example: 4 books with one finished and three unstarted gives neither extreme. Percent is
        // 1/4*100 = 25, and with no completed or reading books the status comes from resolveStatus
        // with default 2.
        if (finishedCount == subBookCount) {
            percent = 100;
            status = 3;
        } else if (unstartCount == subBookCount) {
            percent = 0;
            status = 0;
        } else {
            // Truncates toward zero, e.g. 1 of 3 finished gives 33, and 2 of 3 gives 66.
            percent = (int) (1.0 * finishedCount / subBookCount * 100.0);
            // A mixed series with nothing finished shows 1% rather than 0%, so it is never shown
            // as untouched.
            if (percent == 0) percent = 1;
            // Precedence: any completed book gives status 1; otherwise any reading book gives a
            // resolved 4; otherwise a resolved 2.
            if (completedCount != 0) status = 1;
            else if (readingCount != 0) status = resolveStatus(si, currentStatus, 4);
            else status = resolveStatus(si, currentStatus, 2);
        }
        int[] data = new int[2];
        data[0] = status;
        data[1] = percent;
        return data;
    }

    /**
     * Writes computeProgress results straight onto the series, so shelf entries carry status and
     * percent without a later pass.
     */
    private void updateProgress(SeriesInfo si) {
        int progressStatus;
        int progressPercent;
        int[] progress = computeProgress(si, -1);
        progressStatus = progress[0];
        progressPercent = progress[1];
        si.readStatus = progressStatus;
        si.readProgress = progressPercent;
    }

    /**
     * Maps each book id to its position in si.books; a repeated id keeps its last position, and
     * null or empty books give an empty map.
     */
    HashMap<Integer, Integer> indexByBookId(SeriesInfo si) {
        HashMap<Integer, Integer> map = new HashMap<>();
        if (si.books != null && !si.books.isEmpty()) {
            for (int i = 0, bookLen = si.books.size(); i < bookLen; i++) {
                BookInfo book = si.books.get(i);
                map.put(book.id, i);
            }
        }
        return map;
    }

    private int resolveStatus(SeriesInfo si, int currentStatus, int defaultStatus) {
        // Keeps currentStatus only when it is not 2, 0 or -1 and isReadable is true; otherwise
        // returns defaultStatus. Example: currentStatus 5 with a download running stays 5, and
        // without one it falls back to the default.
        return currentStatus == 2 || currentStatus == 0 || !isReadable(si) || currentStatus == -1 ? defaultStatus : currentStatus;
    }

    private boolean isReadable(SeriesInfo series) {
        // Delegates to DownloadQueueManager.hasDownloadingOf for this series.
        return DownloadQueueManager.getInstance().hasDownloadingOf(series);
    }
}
