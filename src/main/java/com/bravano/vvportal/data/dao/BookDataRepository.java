/*
 * Reads and writes the stored catalogue and member data. It uses a DbConnection for the main
 * database and, where one is given, a DbConnection2 for viewer.db. Loads build each entity from a
 * cursor row and may pull further rows through the same connections: read record, download state,
 * series books, web items and categories. Saves either update and then insert when no row matched,
 * or delete a whole scope and insert the new list. Cursors are opened and closed within each
 * method; the connections are owned by the caller. The member is always taken from
 * VVPApplication.instance.user.
 */
package com.bravano.vvportal.data.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bean.CategoryItem;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bean.ChannelStyle;
import com.bravano.vvportal.data.dao.portal.PageFetcher;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.microlib.model.LibraryComponent;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.payment.PayFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The books, series, store pages and member records kept in the main database (book, series,
 * web_url, channel, category_new, book_shelf, read_record, search, search_record, service,
 * message), and the content state of a book in viewer.db (its book and download_info rows) where a
 * DbConnection2 is passed. Item types are 1 for a book and 2 for a series, as on the shelf.
 */
public class BookDataRepository {

    /**
     * Volatile so that double-checked locking never hands another thread a reference to a
     * half-built instance.
     */
    private static volatile BookDataRepository instance;

    private BookDataRepository() {
    }

    public static BookDataRepository getInstance() {
        // The unlocked check keeps later calls cheap. The check repeated inside the lock stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BookDataRepository.class) {
                if (instance == null) {
                    instance = new BookDataRepository();
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- books

    /**
     * The stored book with its reading and download state and whether the member bought it (alone
     * or in a series), or null when it is not stored.
     */
    public BookInfo getBook(DbConnection dc, DbConnection2 dc2, int bookId) {
        // Passes purchased false and lets the series-bought ids decide. The read record, download
        // state and reading state are all loaded.
        BookInfo book = loadBookInfo(dc, dc2, bookId, true, false, PurchaseDao.getInstance().getSeriesBookIds(dc), true, true);
        if (book != null) {
            // Bought or not: its period goods as stored, with the member's buy records.
            book.periodGoodsList = PurchaseDao.getInstance().getPeriodGoodsByItem(dc, bookId, BookTypeUtil.ITEM_BOOK);
            // The period goods are read before this call, so updateOrderState sees the book's
            // stored goods.
            PayFlow.updateOrderState(book, null);
        }
        return book;
    }

    /**
     * The stored book, or null. withRecord adds the member's last page read, purchased marks it
     * bought, seriesBookIds lists the books bought through a series (those count as bought too),
     * withDownload adds its download state and withState its reading state from viewer.db.
     */
    public BookInfo loadBookInfo(DbConnection dc, DbConnection2 dc2, int bookId, boolean withRecord, boolean purchased,
                                 List<String> seriesBookIds, boolean withDownload, boolean withState) {
        BookInfo book = null;
        // All columns are selected (null), because getBookFromCursor reads every field by name.
        Cursor c = dc.query("book", null, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        // Only the first matching row is used.
        if (c != null && c.moveToNext()) {
            book = getBookFromCursor(dc, dc2, c, withRecord, purchased, seriesBookIds, withDownload, withState);
        }
        // The cursor is closed on both paths, found or not.
        dc.closeCursor(c);
        return book;
    }

    /** Builds the book at the cursor's row (a book row, or a join holding its columns); see loadBookInfo. */
    public BookInfo getBookFromCursor(DbConnection dc, DbConnection2 dc2, Cursor c, boolean withRecord, boolean purchased,
                                      List<String> seriesBookIds, boolean withDownload, boolean withState) {
        BookInfo b = new BookInfo();
        // Columns are found by name, so a join passed in must carry every column read here, under
        // these names.
        b.id = c.getInt(c.getColumnIndex("book_id"));
        b.identifier = c.getString(c.getColumnIndex("book_identifier"));
        b.companyId = c.getInt(c.getColumnIndex("book_company_id"));
        b.companyIdentifier = c.getString(c.getColumnIndex("book_company_identifier"));
        b.totalCount = c.getInt(c.getColumnIndex("book_page"));
        b.name = c.getString(c.getColumnIndex("book_name"));
        b.shortName = c.getString(c.getColumnIndex("book_short_name"));
        b.author = c.getString(c.getColumnIndex("book_author"));
        b.copyright = c.getString(c.getColumnIndex("book_copyright"));
        b.open = c.getInt(c.getColumnIndex("book_open"));
        b.chargeType = c.getInt(c.getColumnIndex("book_charge"));
        b.price = c.getDouble(c.getColumnIndex("book_current_price"));
        b.basePrice = c.getDouble(c.getColumnIndex("book_original_price"));
        b.cover = c.getString(c.getColumnIndex("book_cover"));
        b.intro = c.getString(c.getColumnIndex("book_intro"));
        b.updateTime = c.getLong(c.getColumnIndex("update_time"));
        b.discountStart = c.getLong(c.getColumnIndex("discount_start"));
        b.discountEnd = c.getLong(c.getColumnIndex("discount_end"));
        b.discountPrice = c.getDouble(c.getColumnIndex("discount_price"));
        b.trialCount = c.getInt(c.getColumnIndex("book_trial_page"));
        b.type = c.getInt(c.getColumnIndex("book_type"));
        b.validPeriod = c.getInt(c.getColumnIndex("book_valid_period"));
        b.viewType = c.getInt(c.getColumnIndex("book_view_type"));
        b.simpleIntro = c.getString(c.getColumnIndex("book_simple_intro"));
        b.displayDetail = c.getInt(c.getColumnIndex("book_show_detail"));
        b.baseSaleNum = c.getInt(c.getColumnIndex("book_base_sale_num"));
        b.saleNum = c.getInt(c.getColumnIndex("book_sale_num"));
        b.listLastUpdateTime = c.getLong(c.getColumnIndex("list_last_update_time"));
        // Ids are compared as strings because the list holds strings. For example, book 12 with
        // seriesBookIds ["5", "12"] counts as purchased even when purchased is false.
        b.purchased = purchased || (seriesBookIds != null && seriesBookIds.contains(String.valueOf(b.id)));
        // The read record is per member, so with no member set readProgress keeps its default.
        if (withRecord && VVPApplication.instance.user != null) {
            Cursor r = dc.query("read_record", new String[]{"last_page_no"}, "member_id =? AND book_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(b.id)}, null, null, null);
            if (r != null && r.moveToNext()) {
                b.readProgress = r.getInt(0);
            }
            dc.closeCursor(r);
        }
        // Download state needs both viewer.db and a member. With no download_info row, status,
        // progress and downloaded keep their defaults.
        if (withDownload && dc2 != null && VVPApplication.instance.user != null) {
            Cursor d = dc2.query("download_info", new String[]{"download_pdf_status", "download_pdf_progress"},
                    "download_book_id =? AND download_member_id =?",
                    new String[]{String.valueOf(b.id), String.valueOf(VVPApplication.instance.user.id)}, null, null, null);
            if (d != null && d.moveToNext()) {
                b.downloadStatus = d.getInt(0);
                b.downloadProgress = d.getInt(1);
                // Progress at 100 or above counts as downloaded. For example, 99 leaves downloaded
                // false.
                b.downloaded = b.downloadProgress >= 100;
            }
            dc2.closeCursor(d);
        }
        if (withState && dc2 != null) {
            // Only the state element is used. It is 0 when viewer.db has no row for this id and
            // type.
            b.readStatus = (Integer) queryBookState(dc, dc2, b.id, b.type)[0];
        }
        return b;
    }

    /**
     * Writes the book's row. With checkUpdate, a book whose server copy is newer than the stored
     * one is marked in viewer.db (book_info.book_update_status 1), so its pages are fetched again.
     */
    public void saveBook(DbConnection dc, DbConnection2 dc2, BookInfo book, boolean checkUpdate) {
        // The check has to run before the write below, since it compares against the update_time
        // that is still stored.
        if (checkUpdate && dc2 != null) {
            Cursor c = dc.query("book", new String[]{"update_time"}, "book_id =?",
                    new String[]{String.valueOf(book.id)}, null, null, null);
            // Marked only when a stored row exists and is older. For example, stored 1000 and
            // server 1200 mark it. A book not stored yet, or one with an equal time, is not
            // marked.
            boolean changed = c != null && c.moveToNext() && c.getLong(0) < book.updateTime;
            dc.closeCursor(c);
            if (changed) {
                ContentValues cv = new ContentValues();
                cv.put("book_update_status", 1);
                // Only an existing book_info row can be marked; when viewer.db has none, the
                // update touches nothing.
                dc2.update("book_info", cv, "book_id =?", new String[]{String.valueOf(book.id)});
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("book_id", book.id);
        cv.put("book_identifier", book.identifier);
        cv.put("book_company_id", book.companyId);
        cv.put("book_company_identifier", book.companyIdentifier);
        cv.put("book_page", book.totalCount);
        cv.put("book_name", book.name);
        cv.put("book_short_name", book.shortName);
        cv.put("book_author", book.author);
        cv.put("book_copyright", book.copyright);
        cv.put("book_open", book.open);
        cv.put("book_charge", book.chargeType);
        cv.put("book_current_price", book.price);
        cv.put("book_original_price", book.basePrice);
        cv.put("book_cover", book.cover);
        cv.put("book_intro", book.intro);
        cv.put("update_time", book.updateTime);
        cv.put("discount_start", book.discountStart);
        cv.put("discount_end", book.discountEnd);
        cv.put("discount_price", book.discountPrice);
        cv.put("book_trial_page", book.trialCount);
        cv.put("book_type", book.type);
        cv.put("book_valid_period", book.validPeriod);
        cv.put("book_view_type", book.viewType);
        cv.put("book_simple_intro", book.simpleIntro);
        cv.put("book_show_detail", book.displayDetail);
        cv.put("book_base_sale_num", book.baseSaleNum);
        cv.put("book_sale_num", book.saleNum);
        cv.put("list_last_update_time", book.listLastUpdateTime);
        // An update by book_id that matches no row returns 0, and only then is the row inserted.
        // This leaves one row per book.
        if (dc.update("book", cv, "book_id =?", new String[]{String.valueOf(book.id)}) == 0) {
            dc.insert("book", null, cv);
        }
    }

    public void saveBooks(DbConnection dc, DbConnection2 dc2, List<BookInfo> books) {
        for (BookInfo book : books) {
            // Books saved in bulk skip the update check, so no book_update_status mark is set for
            // them.
            saveBook(dc, dc2, book, false);
        }
    }

    /**
     * The reading state of the book as viewer.db keeps it: {Integer state, Integer last page};
     * {0, 0} when the book has no content row.
     */
    public Object[] queryBookState(DbConnection dc, DbConnection2 dc2, int bookId, int bookType) {
        // The defaults let callers read both elements without null checks when no row exists.
        Object[] state = new Object[]{0, 0};
        // The row must match both id and type. The same id with another type gives the defaults.
        Cursor c = dc2.query("book", new String[]{"book_status", "last_page"}, "book_id =? AND book_type =?",
                new String[]{String.valueOf(bookId), String.valueOf(bookType)}, null, null, null);
        if (c != null && c.moveToNext()) {
            state[0] = c.getInt(0);
            state[1] = c.getInt(1);
        }
        dc2.closeCursor(c);
        return state;
    }

    /** Sets the book's open status (book_open). */
    public void updateStatus(DbConnection dc, int status, int bookId) {
        ContentValues cv = new ContentValues();
        cv.put("book_open", status);
        dc.update("book", cv, "book_id =?", new String[]{String.valueOf(bookId)});
    }

    /** Sets the open status of a book (itemType 1) or the sale status of a series (itemType 2). */
    public void toggleStatus(DbConnection dc, int status, int itemId, int itemType) {
        // Type 2 goes to the series table; any other value is treated as a book.
        if (itemType == BookTypeUtil.ITEM_SERIES) {
            ContentValues cv = new ContentValues();
            cv.put("series_sell_status", status);
            dc.update("series", cv, "series_id =?", new String[]{String.valueOf(itemId)});
        } else {
            updateStatus(dc, status, itemId);
        }
    }

    /**
     * Whether the item (itemType 2 a series, else a book) is stored; withBooks also asks that every
     * book of a series is stored.
     */
    public boolean containsItem(DbConnection dc, int itemType, String itemId, boolean withBooks) {
        // Every type other than series is looked up in the book table by id.
        if (itemType != BookTypeUtil.ITEM_SERIES) {
            return exists(dc, "book", "book_id =?", itemId);
        }
        Cursor c = dc.query("series", new String[]{"series_book_id"}, "series_id =?", new String[]{itemId},
                null, null, null);
        String bookIds = null;
        if (c != null && c.moveToNext()) {
            bookIds = c.getString(0);
        }
        dc.closeCursor(c);
        // With no series row, or a null book list, the series does not count as stored.
        if (bookIds == null) {
            return false;
        }
        if (withBooks) {
            // One missing book makes the whole series count as not stored.
            for (String id : splitIds(bookIds)) {
                if (!exists(dc, "book", "book_id =?", id)) {
                    return false;
                }
            }
        }
        // Without withBooks, the series row alone is enough.
        return true;
    }

    /**
     * Puts the books of the purchases that are not stored yet into the maps the detail loaders
     * fetch them with: id to identifier and id to company identifier, for books and for series.
     */
    public void collectItemIds(DbConnection dc, HashMap<String, String> bookIds, HashMap<String, String> bookCompanies,
                               HashMap<String, String> seriesIds, HashMap<String, String> seriesCompanies,
                               List<BuyRecord> records) {
        for (BuyRecord r : records) {
            String id = String.valueOf(r.id);
            // Called with withBooks false, so a stored series row skips the record even if some of
            // its books are not stored.
            if (containsItem(dc, r.type, id, false)) {
                continue;
            }
            // Records of type 2 fill the series maps and all others fill the book maps. A repeated
            // id overwrites the earlier entry.
            if (r.type == 2) {
                seriesIds.put(id, r.identifier);
                seriesCompanies.put(id, r.companyIdentifier);
            } else {
                bookIds.put(id, r.identifier);
                bookCompanies.put(id, r.companyIdentifier);
            }
        }
    }

    // ---------------------------------------------------------------- series

    /**
     * The stored series, or null. withBooks loads its books, purchased marks it bought,
     * seriesBookIds lists the books bought through a series, withDownload adds the books' download
     * state, and currentStatus (-1 when not known) is the reading state the caller already has.
     */
    public SeriesInfo loadSeriesInfo(DbConnection dc, DbConnection2 dc2, int seriesId, boolean withBooks,
                                     boolean purchased, List<String> seriesBookIds, boolean withDownload,
                                     int currentStatus) {
        SeriesInfo series = null;
        // All columns are selected, since getSeriesFromCursor reads every field by name.
        Cursor c = dc.query("series", null, "series_id =?", new String[]{String.valueOf(seriesId)}, null, null, null);
        if (c != null && c.moveToNext()) {
            series = getSeriesFromCursor(dc, dc2, c, withBooks, purchased, seriesBookIds, withDownload, currentStatus);
        }
        dc.closeCursor(c);
        return series;
    }

    /** Builds the series at the cursor's row (a series row, or a join holding its columns); see loadSeriesInfo. */
    public SeriesInfo getSeriesFromCursor(DbConnection dc, DbConnection2 dc2, Cursor c, boolean withBooks,
                                          boolean purchased, List<String> seriesBookIds, boolean withDownload,
                                          int currentStatus) {
        SeriesInfo s = new SeriesInfo();
        s.id = c.getInt(c.getColumnIndex("series_id"));
        s.appId = c.getInt(c.getColumnIndex("series_app_id"));
        s.identifier = c.getString(c.getColumnIndex("series_identifier"));
        s.companyId = c.getInt(c.getColumnIndex("series_company_id"));
        s.companyIdentifier = c.getString(c.getColumnIndex("series_company_identifier"));
        s.name = c.getString(c.getColumnIndex("series_name"));
        s.shortName = c.getString(c.getColumnIndex("series_short_name"));
        s.type = c.getInt(c.getColumnIndex("series_type"));
        s.cover = c.getString(c.getColumnIndex("series_cover"));
        // series_book_id holds comma-separated ids. splitIds turns them into strings and gives an
        // empty list for null or "".
        s.bookIds = splitIds(c.getString(c.getColumnIndex("series_book_id")));
        s.sellStatus = c.getInt(c.getColumnIndex("series_sell_status"));
        s.price = c.getDouble(c.getColumnIndex("series_current_price"));
        s.basePrice = c.getDouble(c.getColumnIndex("series_original_price"));
        s.url = c.getString(c.getColumnIndex("series_url"));
        s.channelCover = c.getString(c.getColumnIndex("series_channel_cover"));
        s.thumb = c.getString(c.getColumnIndex("series_thumb"));
        s.updateTime = c.getLong(c.getColumnIndex("update_time"));
        s.intro = c.getString(c.getColumnIndex("series_intro"));
        s.pageId = c.getInt(c.getColumnIndex("series_page_id"));
        s.secondaryStatus = c.getInt(c.getColumnIndex("secondary_status"));
        // Taken as given. Unlike a book, a series is not checked against seriesBookIds.
        s.purchased = purchased;
        // The value -1 means the caller has no state, so readStatus keeps its default.
        if (currentStatus != -1) {
            s.readStatus = currentStatus;
        }
        if (withBooks) {
            for (String id : s.bookIds) {
                // Each book is loaded without a read record, and withDownload drives both its
                // download and reading state. Integer.parseInt throws on an id that is not a
                // number.
                BookInfo book = loadBookInfo(dc, dc2, Integer.parseInt(id), false, purchased, seriesBookIds,
                        withDownload, withDownload);
                // Ids without a stored book are skipped, so books can be shorter than bookIds.
                if (book != null) {
                    s.books.add(book);
                }
            }
        }
        // The web items are loaded whatever withBooks says.
        s.newsList = loadNews(dc, s.id);
        return s;
    }

    /**
     * Writes the series' row and the links to its web items (web_url and rel_web_url_series). A
     * secondary series is one shown on a secondary page (status 16).
     */
    public void saveSeriesInfo(DbConnection dc, SeriesInfo s, boolean secondary) {
        // 16 marks a series shown on a secondary page and 0 any other. checkSeriesSaved matches
        // with the same two values.
        int status = secondary ? 16 : 0;
        ContentValues cv = new ContentValues();
        cv.put("series_id", s.id);
        cv.put("series_app_id", s.appId);
        cv.put("series_identifier", s.identifier);
        cv.put("series_company_id", s.companyId);
        cv.put("series_company_identifier", s.companyIdentifier);
        cv.put("series_name", s.name);
        cv.put("series_short_name", s.shortName);
        cv.put("series_type", s.type);
        cv.put("series_cover", s.cover);
        // Joined with commas to the form splitIds reads back. For example, ["5", "9"] becomes
        // "5,9".
        cv.put("series_book_id", TextUtils.join(",", s.bookIds));
        cv.put("series_sell_status", s.sellStatus);
        cv.put("series_current_price", s.price);
        cv.put("series_original_price", s.basePrice);
        cv.put("series_url", s.url);
        cv.put("series_channel_cover", s.channelCover);
        cv.put("series_thumb", s.thumb);
        cv.put("update_time", s.updateTime);
        cv.put("series_intro", s.intro);
        cv.put("series_page_id", s.pageId);
        cv.put("secondary_status", status);
        // Update first, and insert only when no row matched: one row per series_id.
        if (dc.update("series", cv, "series_id =?", new String[]{String.valueOf(s.id)}) == 0) {
            dc.insert("series", null, cv);
        }
        // Each web item is saved through PageFetcher before the links to it are replaced.
        for (News news : s.newsList) {
            PageFetcher.getInstance().savePage(dc, news);
        }
        // The links get the same status value as the series row.
        WebUrlSeriesDao.getInstance().replaceWebUrlSeries(dc, s.id, s.newsList, s.appId, status);
    }

    public void saveSeriesList(DbConnection dc, List<SeriesInfo> list) {
        for (SeriesInfo s : list) {
            // Series saved as a list are never marked secondary.
            saveSeriesInfo(dc, s, false);
        }
    }

    /** Whether the series is stored, as a secondary series or not. */
    public boolean checkSeriesSaved(DbConnection dc, SeriesInfo s, boolean secondary) {
        // A hit needs the same secondary mark. A series stored as secondary gives false when asked
        // with secondary false.
        Cursor c = dc.query("series", new String[]{"series_id"}, "series_id =? AND secondary_status =?",
                new String[]{String.valueOf(s.id), String.valueOf(secondary ? 16 : 0)}, null, null, null);
        // Only the row count matters here.
        boolean saved = c != null && c.getCount() != 0;
        dc.closeCursor(c);
        return saved;
    }

    /** The ids of the series' books. */
    public ArrayList<String> getSeriesBookIds(DbConnection dc, String seriesId) {
        // An empty list is returned when the series is not stored.
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = dc.query("series", new String[]{"series_book_id"}, "series_id =?", new String[]{seriesId},
                null, null, null);
        if (c != null && c.moveToNext()) {
            ids = splitIds(c.getString(0));
        }
        dc.closeCursor(c);
        return ids;
    }

    /**
     * Whether every book of the series (bookIds, as series_book_id holds them) is stored; with
     * isAuth only books open to readers count. extra is the series' identifier.
     */
    public boolean syncSeriesBooks(DbConnection dc, int seriesId, String extra, String bookIds, boolean isAuth) {
        // Stops at the first book not found. An empty or null bookIds gives no ids, so the result
        // is true.
        for (String id : splitIds(bookIds)) {
            // With isAuth a book must also have book_open 1 to count.
            String where = isAuth ? "book_id =? AND book_open =?" : "book_id =?";
            String[] args = isAuth ? new String[]{id, "1"} : new String[]{id};
            Cursor c = dc.query("book", new String[]{"book_id"}, where, args, null, null, null);
            boolean stored = c != null && c.getCount() != 0;
            dc.closeCursor(c);
            if (!stored) {
                return false;
            }
        }
        return true;
    }

    private ArrayList<News> loadNews(DbConnection dc, int seriesId) {
        ArrayList<News> list = new ArrayList<>();
        // The link table is joined to web_url and ordered by web_order, so items come back in
        // their saved order.
        Cursor c = dc.rawQuery("SELECT w.* FROM rel_web_url_series AS r INNER JOIN web_url AS w ON r.web_url_id = w.id"
                + " WHERE r.series_id =? ORDER BY r.web_order", new String[]{String.valueOf(seriesId)});
        if (c != null) {
            while (c.moveToNext()) {
                list.add(PageFetcher.getInstance().getPageFromCursor(c, seriesId));
            }
        }
        dc.closeCursor(c);
        return list;
    }

    // ---------------------------------------------------------------- store pages

    /**
     * Replaces the rows of a store page (pageId in appId): each channel with its series, their
     * books, the series links and categories.
     */
    public void saveChannels(DbConnection dc, DbConnection2 dc2, List<Channel> channels, int pageId, int appId) {
        // A store page is keyed by page id and app id together.
        String[] page = new String[]{String.valueOf(pageId), String.valueOf(appId)};
        // Categories are keyed by channel, not by page, so they are deleted for each channel the
        // page held before its channel rows go.
        Cursor old = dc.query("channel", new String[]{"channel_id"}, "page_id =? AND app_id =?", page, null, null, null);
        if (old != null) {
            while (old.moveToNext()) {
                String[] channel = new String[]{old.getString(0), String.valueOf(appId)};
                dc.delete("category_child_new", "category_channel_id =? AND category_child_app_id =?", channel);
                dc.delete("category_new", "category_channel_id =? AND category_app_id =?", channel);
            }
        }
        dc.closeCursor(old);
        // The page's channel rows and their series links are then removed, before the new ones are
        // inserted.
        dc.delete("channel", "page_id =? AND app_id =?", page);
        dc.delete("channel_series", "page_id =? AND app_id =?", page);
        // One ContentValues is reused for every insert. Each row clears it first, so no column
        // from the previous row is carried over.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < channels.size(); i++) {
            Channel ch = channels.get(i);
            cv.clear();
            cv.put("page_id", pageId);
            cv.put("app_id", appId);
            // The list position is saved so loadSeriesBooks can restore the server's order by
            // channel_index.
            cv.put("channel_index", i);
            cv.put("channel_id", ch.channelId);
            cv.put("company_id", ch.companyId);
            cv.put("company_identifier", ch.companyIdentifier);
            cv.put("app_identifier", ch.appIdentifier);
            cv.put("channel_type_id", ch.bookType);
            cv.put("channel_name", ch.name);
            cv.put("channel_show_type", ch.type);
            cv.put("channel_show_in_client", ch.showInClient);
            cv.put("channel_order", ch.order);
            cv.put("series_all", ch.content);
            cv.put("channel_identifier", ch.identifier);
            cv.put("channel_show_num", ch.showNum);
            cv.put("phone_top_split", ch.marginPhone);
            cv.put("s_pad_top_split", ch.marginPad);
            cv.put("h_pad_top_split", ch.marginPadLand);
            cv.put("phone_inside_split", ch.heightPhone);
            cv.put("s_pad_inside_split", ch.heightPad);
            cv.put("h_pad_inside_split", ch.heightPadLand);
            cv.put("second_channel_name", ch.secondName);
            cv.put("view_count", ch.viewCount);
            cv.put("view_count_status", ch.viewCountStatus);
            cv.put("show_style", ch.style);
            cv.put("channel_in_page", ch.channelInPage);
            cv.put("top_split", ch.topSplit);
            cv.put("model_pc", ch.modelPc);
            cv.put("model_phone", ch.layoutType);
            cv.put("color_phone", ch.phoneColor);
            cv.put("logo_phone", ch.logoPhone);
            cv.put("picture_position", ch.picturePosition);
            // A null code list is stored as "", which splitIds later reads as an empty list.
            cv.put("code_list", ch.codeList == null ? "" : TextUtils.join(",", ch.codeList));
            ChannelStyle style = ch.channelStyle;
            // Without a style, the style columns are left out of the insert.
            if (style != null) {
                cv.put("style_background_url", style.customBackgroundUrl);
                cv.put("style_color_phone", style.colorPhone);
                cv.put("style_logo_phone", style.logoPhone);
                cv.put("style_nav_icon_color", style.navIconColor);
                cv.put("style_background_color_type", style.backgroundColorType);
                cv.put("style_background_color", style.backgroundColor);
                cv.put("style_nav_text_color", style.navTextColor);
                cv.put("style_channel_index", style.channelIndex);
            }
            dc.insert("channel", null, cv);
            if (ch.seriesList != null) {
                for (int j = 0; j < ch.seriesList.size(); j++) {
                    // Each series' books are written before the series row and its link row.
                    saveBooks(dc, dc2, ch.seriesList.get(j).books);
                    saveSeriesInfo(dc, ch.seriesList.get(j), false);
                    cv.clear();
                    cv.put("page_id", pageId);
                    cv.put("app_id", appId);
                    cv.put("channel_id", ch.channelId);
                    cv.put("series_id", ch.seriesList.get(j).id);
                    // j keeps the series' position inside the channel, read back through
                    // series_order.
                    cv.put("series_order", j);
                    dc.insert("channel_series", null, cv);
                }
            }
            if (ch.categories != null) {
                // saveCategories only inserts. The clearing it relies on is the deletion done at
                // the top of this method.
                saveCategories(dc, ch.categories);
            }
        }
    }

    /** The rows of a store page, in the order the server gave them, each with its series and categories. */
    public ArrayList<Book> loadSeriesBooks(DbConnection dc, DbConnection2 dc2, int pageId, int appId) {
        ArrayList<Book> rows = new ArrayList<>();
        // Ordered by channel_index, the position saveChannels stored.
        Cursor c = dc.query("channel", null, "page_id =? AND app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(appId)}, null, null, "channel_index");
        if (c != null) {
            while (c.moveToNext()) {
                // Each channel row becomes a Channel with its series and categories loaded.
                rows.add(readChannel(dc, dc2, c, pageId, appId));
            }
        }
        dc.closeCursor(c);
        return rows;
    }

    private Channel readChannel(DbConnection dc, DbConnection2 dc2, Cursor c, int pageId, int appId) {
        int channelId = c.getInt(c.getColumnIndex("channel_id"));
        ArrayList<SeriesInfo> seriesList = new ArrayList<>();
        // The channel's series ids, in their saved series_order.
        Cursor s = dc.query("channel_series", new String[]{"series_id"}, "page_id =? AND app_id =? AND channel_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(channelId)},
                null, null, "series_order");
        if (s != null) {
            while (s.moveToNext()) {
                // Loaded with their books but not marked bought, with no download state and no
                // known reading state.
                SeriesInfo series = loadSeriesInfo(dc, dc2, s.getInt(0), true, false, null, false, -1);
                // A link whose series row is gone is skipped.
                if (series != null) {
                    seriesList.add(series);
                }
            }
        }
        dc.closeCursor(s);
        // A ChannelStyle is built for every channel, including one saved without a style, from
        // whatever its style columns hold.
        ChannelStyle style = new ChannelStyle(
                c.getString(c.getColumnIndex("style_background_url")),
                c.getString(c.getColumnIndex("style_color_phone")),
                c.getString(c.getColumnIndex("style_logo_phone")),
                c.getInt(c.getColumnIndex("style_nav_icon_color")),
                c.getInt(c.getColumnIndex("style_background_color_type")),
                c.getString(c.getColumnIndex("style_background_color")),
                c.getString(c.getColumnIndex("style_nav_text_color")),
                channelId, appId,
                c.getInt(c.getColumnIndex("style_channel_index")));
        // Split back into a list; "" gives an empty list.
        String codes = c.getString(c.getColumnIndex("code_list"));
        return new Channel(channelId,
                c.getInt(c.getColumnIndex("company_id")),
                c.getString(c.getColumnIndex("company_identifier")),
                c.getString(c.getColumnIndex("app_identifier")),
                c.getInt(c.getColumnIndex("channel_type_id")),
                c.getString(c.getColumnIndex("channel_name")),
                c.getInt(c.getColumnIndex("channel_show_type")),
                c.getInt(c.getColumnIndex("channel_show_in_client")),
                c.getInt(c.getColumnIndex("channel_order")),
                c.getString(c.getColumnIndex("series_all")),
                c.getString(c.getColumnIndex("channel_identifier")),
                c.getInt(c.getColumnIndex("channel_show_num")),
                c.getInt(c.getColumnIndex("phone_top_split")),
                c.getInt(c.getColumnIndex("s_pad_top_split")),
                c.getInt(c.getColumnIndex("h_pad_top_split")),
                c.getInt(c.getColumnIndex("phone_inside_split")),
                c.getInt(c.getColumnIndex("s_pad_inside_split")),
                c.getInt(c.getColumnIndex("h_pad_inside_split")),
                c.getString(c.getColumnIndex("second_channel_name")),
                c.getInt(c.getColumnIndex("view_count")),
                c.getInt(c.getColumnIndex("view_count_status")),
                c.getInt(c.getColumnIndex("show_style")),
                seriesList,
                loadCategoryList(dc, channelId),
                c.getInt(c.getColumnIndex("channel_in_page")),
                c.getInt(c.getColumnIndex("top_split")),
                c.getInt(c.getColumnIndex("model_pc")),
                c.getInt(c.getColumnIndex("model_phone")),
                c.getInt(c.getColumnIndex("color_phone")),
                c.getString(c.getColumnIndex("logo_phone")),
                new ArrayList<LibraryGroup>(),
                new ArrayList<LibraryComponent>(),
                appId, pageId,
                new ArrayList<>(splitIds(codes)),
                style,
                c.getInt(c.getColumnIndex("picture_position")));
    }

    /**
     * Only inserts rows. Callers that replace categories must delete the old ones first, as
     * saveChannels does.
     */
    private void saveCategories(DbConnection dc, List<Category> categories) {
        ContentValues cv = new ContentValues();
        for (Category cat : categories) {
            cv.clear();
            cv.put("category_id", cat.id);
            cv.put("category_company_id", cat.companyId);
            cv.put("category_company_identifier", cat.companyIdentifier);
            // The category's type is stored as its app id, and loadCategoryList hands it back in
            // that role.
            cv.put("category_app_id", cat.type);
            cv.put("category_app_identifier", cat.appIdentifier);
            cv.put("category_channel_id", cat.channelId);
            cv.put("category_name", cat.name);
            cv.put("category_book_count", cat.bookCount);
            cv.put("category_open_book_count", cat.openBookCount);
            cv.put("category_order", cat.order);
            cv.put("category_cover_url", cat.cover);
            dc.insert("category_new", null, cv);
            for (CategoryItem child : cat.children) {
                cv.clear();
                cv.put("category_child_id", child.categoryId);
                cv.put("category_child_app_id", child.appId);
                cv.put("category_child_app_identifier", child.appIdentifier);
                cv.put("category_child_company_id", child.companyId);
                cv.put("category_child_company_identifier", child.companyIdentifier);
                cv.put("category_channel_id", child.channelId);
                // Each child row keeps its parent's id. loadCategoryList matches children by this
                // id together with the channel.
                cv.put("category_parent_id", cat.id);
                cv.put("category_name", child.name);
                cv.put("category_book_count", child.bookCount);
                cv.put("category_open_book_count", child.openBookCount);
                cv.put("category_order", child.order);
                dc.insert("category_child_new", null, cv);
            }
        }
    }

    /** The categories of a channel (-1: of every channel), in their order, each with its sub-categories. */
    public ArrayList<Category> loadCategoryList(DbConnection dc, int channelId) {
        ArrayList<Category> list = new ArrayList<>();
        // A channel id of -1 drops the filter and returns the categories of every channel.
        String where = channelId == -1 ? null : "category_channel_id =?";
        String[] args = channelId == -1 ? null : new String[]{String.valueOf(channelId)};
        Cursor c = dc.query("category_new", null, where, args, null, null, "category_order");
        if (c != null) {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("category_id"));
                int catChannel = c.getInt(c.getColumnIndex("category_channel_id"));
                int appId = c.getInt(c.getColumnIndex("category_app_id"));
                ArrayList<CategoryItem> children = new ArrayList<>();
                // Children are matched by parent id and channel id, in category_order.
                Cursor k = dc.query("category_child_new", null, "category_parent_id =? AND category_channel_id =?",
                        new String[]{String.valueOf(id), String.valueOf(catChannel)}, null, null, "category_order");
                if (k != null) {
                    while (k.moveToNext()) {
                        // A child's last argument is the parent row's app id, not a column of the
                        // child.
                        children.add(new CategoryItem(
                                k.getInt(k.getColumnIndex("category_child_id")),
                                k.getInt(k.getColumnIndex("category_child_company_id")),
                                k.getString(k.getColumnIndex("category_child_company_identifier")),
                                k.getInt(k.getColumnIndex("category_child_app_id")),
                                k.getString(k.getColumnIndex("category_child_app_identifier")),
                                catChannel,
                                k.getString(k.getColumnIndex("category_name")),
                                k.getInt(k.getColumnIndex("category_book_count")),
                                k.getInt(k.getColumnIndex("category_order")),
                                k.getInt(k.getColumnIndex("category_open_book_count")),
                                appId));
                    }
                }
                dc.closeCursor(k);
                list.add(new Category(id, appId,
                        c.getString(c.getColumnIndex("category_app_identifier")),
                        c.getInt(c.getColumnIndex("category_company_id")),
                        c.getString(c.getColumnIndex("category_company_identifier")),
                        c.getString(c.getColumnIndex("category_name")),
                        c.getInt(c.getColumnIndex("category_book_count")),
                        children,
                        c.getInt(c.getColumnIndex("category_order")),
                        c.getInt(c.getColumnIndex("category_open_book_count")),
                        c.getString(c.getColumnIndex("category_cover_url")),
                        catChannel));
            }
        }
        dc.closeCursor(c);
        return list;
    }

    // ---------------------------------------------------------------- messages and services

    /** Replaces the member's messages with the list. */
    public void saveMessages(DbConnection dc, List<MessageItem> list, int memberId) {
        // Every message of the member is removed first, whatever its member type.
        dc.delete("message", "message_member_id =?", new String[]{String.valueOf(memberId)});
        ContentValues cv = new ContentValues();
        for (MessageItem m : list) {
            cv.clear();
            cv.put("message_id", m.id);
            cv.put("message_member_id", memberId);
            cv.put("message_member_type", m.memberType);
            cv.put("message_content", m.content);
            cv.put("message_title", m.title);
            cv.put("message_time", m.time);
            cv.put("message_type", m.type);
            cv.put("message_link", m.link);
            cv.put("message_order_id", m.orderId);
            // A missing item or order is stored as 0.
            cv.put("message_item_id", m.item == null ? 0 : m.item.id);
            cv.put("message_status", m.status);
            cv.put("message_period_id", m.order == null ? 0 : m.order.id);
            dc.insert("message", null, cv);
        }
    }

    /** The messages of the member of that type, newest first, each with the book or series it is about. */
    public ArrayList<MessageItem> loadMessages(DbConnection dc, DbConnection2 dc2, int memberId, int memberType) {
        ArrayList<MessageItem> list = new ArrayList<>();
        Cursor c = dc.query("message", null, "message_member_id =? AND message_member_type =?",
                new String[]{String.valueOf(memberId), String.valueOf(memberType)}, null, null, "message_time DESC");
        if (c != null) {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndex("message_type"));
                int itemId = c.getInt(c.getColumnIndex("message_item_id"));
                // Type 2 loads a series without books, and type 1 loads the book with its period
                // goods and order state. Any other type gets no item.
                BookInfo2 item = type == 2
                        ? loadSeriesInfo(dc, dc2, itemId, false, false, null, false, -1)
                        : type == 1 ? getBook(dc, dc2, itemId) : null;
                list.add(new MessageItem(
                        c.getInt(c.getColumnIndex("message_id")),
                        c.getString(c.getColumnIndex("message_content")),
                        c.getString(c.getColumnIndex("message_title")),
                        c.getLong(c.getColumnIndex("message_time")),
                        type,
                        c.getString(c.getColumnIndex("message_link")),
                        c.getString(c.getColumnIndex("message_order_id")),
                        item,
                        c.getInt(c.getColumnIndex("message_status")),
                        memberId, memberType,
                        findPeriodGoods(item, c.getInt(c.getColumnIndex("message_period_id")))));
            }
        }
        dc.closeCursor(c);
        return list;
    }

    /**
     * Searches the item's period goods for the stored id. It returns null when there is no item or
     * no match, for example for the 0 stored when a message had no order.
     */
    private PeriodGoods findPeriodGoods(BookInfo2 item, int goodsId) {
        if (item != null) {
            for (PeriodGoods pg : item.periodGoodsList) {
                if (pg.id == goodsId) {
                    return pg;
                }
            }
        }
        return null;
    }

    /** Replaces the member's services with the list. */
    public void saveServiceItems(DbConnection dc, List<ServiceItem> list, int userId) {
        // Every service of the member is removed first, and the list is inserted in its place.
        dc.delete("service", "service_member_id =?", new String[]{String.valueOf(userId)});
        ContentValues cv = new ContentValues();
        for (ServiceItem item : list) {
            cv.clear();
            cv.put("service_id", item.id);
            cv.put("service_member_id", userId);
            cv.put("service_title", item.title);
            cv.put("service_date", item.date);
            cv.put("service_content", item.content);
            cv.put("service_url", item.url);
            cv.put("service_read_type", item.readType);
            cv.put("service_type", item.serviceType);
            dc.insert("service", null, cv);
        }
    }

    /** The member's services, one list for each service type, in the order the types first appear. */
    public ArrayList<ArrayList<ServiceItem>> loadServiceItems(DbConnection dc, int userId) {
        // groups keeps the order the types first appear in; byType finds a type's list among them.
        ArrayList<ArrayList<ServiceItem>> groups = new ArrayList<>();
        HashMap<Integer, ArrayList<ServiceItem>> byType = new HashMap<>();
        Cursor c = dc.query("service", null, "service_member_id =?", new String[]{String.valueOf(userId)},
                null, null, "service_date DESC");
        if (c != null) {
            while (c.moveToNext()) {
                ServiceItem item = new ServiceItem(
                        c.getInt(c.getColumnIndex("service_id")),
                        userId,
                        c.getString(c.getColumnIndex("service_title")),
                        c.getLong(c.getColumnIndex("service_date")),
                        c.getString(c.getColumnIndex("service_content")),
                        c.getString(c.getColumnIndex("service_url")),
                        c.getInt(c.getColumnIndex("service_read_type")),
                        c.getInt(c.getColumnIndex("service_type")));
                // The first item of a type opens its group and adds it to groups at once. For
                // example, rows of types 3, 1, 3 in date order give [[3, 3], [1]].
                ArrayList<ServiceItem> group = byType.get(item.serviceType);
                if (group == null) {
                    group = new ArrayList<>();
                    byType.put(item.serviceType, group);
                    groups.add(group);
                }
                group.add(item);
            }
        }
        dc.closeCursor(c);
        return groups;
    }

    /** Whether the current member has subscribed to the service. */
    public boolean checkSubscribed(DbConnection dc, int serviceId, int serviceType) {
        // With no member set, nothing counts as subscribed.
        if (VVPApplication.instance.user == null) {
            return false;
        }
        Cursor c = dc.query("service", new String[]{"service_id"},
                "service_member_id =? AND service_id =? AND service_type =?",
                new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(serviceId),
                        String.valueOf(serviceType)}, null, null, null);
        boolean subscribed = c != null && c.getCount() != 0;
        dc.closeCursor(c);
        return subscribed;
    }

    // ---------------------------------------------------------------- search

    /** The hot search words the server gave. */
    public ArrayList<String> loadSearchKeywords(DbConnection dc) {
        ArrayList<String> list = new ArrayList<>();
        // Read without ordering, so words come back in whatever order the table returns them.
        Cursor c = dc.query("search", new String[]{"search_keyword"}, null, null, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        dc.closeCursor(c);
        return list;
    }

    /** Replaces the stored hot search words with the ones the server now gives. */
    public void deleteKeywords(DbConnection dc, List<String> keywords) {
        // The whole table is emptied first, whatever the list holds, and only the new words
        // remain.
        dc.delete("search", null, null);
        ContentValues cv = new ContentValues();
        for (String keyword : keywords) {
            cv.clear();
            cv.put("search_keyword", keyword);
            dc.insert("search", null, cv);
        }
    }

    /** The current member's search history, newest first. */
    public ArrayList<String> loadSearchRecords(DbConnection dc) {
        ArrayList<String> list = new ArrayList<>();
        // With no member set, the history is empty.
        if (VVPApplication.instance.user != null) {
            Cursor c = dc.query("search_record", new String[]{"search_word"}, "member_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.user.id)}, null, null, "search_time DESC");
            if (c != null) {
                while (c.moveToNext()) {
                    list.add(c.getString(0));
                }
            }
            dc.closeCursor(c);
        }
        return list;
    }

    /** Puts the word at the top of the current member's search history, once (a word searched again moves up). */
    public void saveSearchRecord(DbConnection dc, String word) {
        if (VVPApplication.instance.user != null) {
            // The old row of the same word is removed first, so each word has a single row,
            // stamped with the newest time.
            deleteByKeyword(dc, word);
            ContentValues cv = new ContentValues();
            cv.put("member_id", VVPApplication.instance.user.id);
            cv.put("search_word", word);
            cv.put("search_time", System.currentTimeMillis());
            dc.insert("search_record", null, cv);
        }
    }

    /** Removes a word from the current member's search history. */
    public void deleteByKeyword(DbConnection dc, String keyword) {
        if (VVPApplication.instance.user != null) {
            dc.delete("search_record", "member_id =? AND search_word =?",
                    new String[]{String.valueOf(VVPApplication.instance.user.id), keyword});
        }
    }

    // ---------------------------------------------------------------- shelf and reading records

    /**
     * Puts the item (itemType 1 a book, 2 a series) on the member's shelf. Returns the new row's
     * id, 0 when it is on the shelf already, and -1 when the insert failed.
     */
    public long insertItem(DbConnection dc, int memberId, int itemId, int itemType) {
        // Only an exact result of 1 counts as already on the shelf.
        if (BookShelfDao.getInstance().getShelfItemExists(dc, itemId, itemType, memberId) == 1) {
            return 0;
        }
        // The result of the shelf insert is returned as it is.
        return BookShelfDao.getInstance().insertShelfItem(dc, memberId, itemId, itemType);
    }

    /**
     * Makes the book the one the current member reads now: its read record gets the current time.
     * Returns the record's row id or the number of rows updated, -1 when no member is set or the
     * write failed.
     */
    public long setCurrentBook(DbConnection dc, int bookId) {
        if (VVPApplication.instance.user == null) {
            return -1;
        }
        // touchReadRecord gives an updated row count or an inserted row id.
        return touchReadRecord(dc, VVPApplication.instance.user.id, bookId);
    }

    /** Records the books as read now by the current member. */
    public void saveItemList(DbConnection dc, List<Integer> bookIds) {
        if (VVPApplication.instance.user != null) {
            for (int bookId : bookIds) {
                // Each book gets the same current-time stamp through touchReadRecord.
                touchReadRecord(dc, VVPApplication.instance.user.id, bookId);
            }
        }
    }

    /** Removes the current member's reading records. */
    public void clearAllRecords(DbConnection dc) {
        if (VVPApplication.instance.user != null) {
            dc.delete("read_record", "member_id =?", new String[]{String.valueOf(VVPApplication.instance.user.id)});
        }
    }

    /**
     * Updates the member's row for the book when one exists, or else inserts it. There is one row
     * per member and book.
     */
    private long touchReadRecord(DbConnection dc, int memberId, int bookId) {
        ContentValues cv = new ContentValues();
        cv.put("last_read_time", System.currentTimeMillis());
        String[] args = new String[]{String.valueOf(memberId), String.valueOf(bookId)};
        int rows = dc.update("read_record", cv, "member_id =? AND book_id =?", args);
        // A positive count means a row existed and was stamped, and that count is the result.
        if (rows != 0) {
            return rows;
        }
        // Member and book ids are added only for the insert, since the update matched on them
        // already.
        cv.put("member_id", memberId);
        cv.put("book_id", bookId);
        return dc.insert("read_record", null, cv);
    }

    // ---------------------------------------------------------------- helpers

    private boolean exists(DbConnection dc, String table, String where, String arg) {
        // All columns are selected, but only the row count is used.
        Cursor c = dc.query(table, null, where, new String[]{arg}, null, null, null);
        boolean found = c != null && c.getCount() != 0;
        dc.closeCursor(c);
        return found;
    }

    /** "5,9" gives ["5", "9"]; null and "" give an empty list. */
    private ArrayList<String> splitIds(String ids) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            // Splits on commas with no trimming. "5, 9" gives "5" and " 9", and a trailing comma
            // adds no empty entry.
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }
}
