package com.bravano.vvportal.data.dao.portal;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.entity.PageInfo;
import com.bravano.vvportal.model.News;

import java.util.List;

/**
 * The web items (web_url) of the store's series, the member's read records (read_record) and the
 * updates of stored series and books that the server reports.
 */
public class PageFetcher {

    private static volatile PageFetcher instance;

    private PageFetcher() {
    }

    public static PageFetcher getInstance() {
        if (instance == null) {
            synchronized (PageFetcher.class) {
                if (instance == null) {
                    instance = new PageFetcher();
                }
            }
        }
        return instance;
    }

    /** Writes the web item's row, replacing the stored one with the same id. */
    public void savePage(DbConnection dc, News page) {
        ContentValues cv = new ContentValues();
        cv.put("id", page.webUrlId);
        cv.put("series_id", page.seriesId);
        cv.put("title", page.title);
        cv.put("summary", page.summary);
        cv.put("web_order", page.order);
        cv.put("service_type", page.serviceType);
        cv.put("service_id", page.serviceId);
        cv.put("type", page.type);
        cv.put("item_type", page.itemType);
        cv.put("extend", page.extend);
        cv.put("up_count", page.upCount);
        cv.put("url", page.url);
        cv.put("web_from", page.source);
        cv.put("image_url", page.imageUrl);
        cv.put("start_time", page.startTime);
        cv.put("start_time_str", page.startTimeStr);
        cv.put("end_time", page.endTime);
        cv.put("end_time_str", page.endTimeStr);
        cv.put("show_title", page.showTitle);
        cv.put("show_praise", page.showPraise);
        cv.put("show_comment", page.showComment);
        cv.put("show_share", page.showShare);
        cv.put("image_position", page.imagePosition);
        cv.put("comment_count", page.commentCount);
        cv.put("share_count", page.shareCount);
        cv.put("journal_img_url", page.journalImgUrl);
        cv.put("create_time", page.createTime);
        cv.put("book_id", page.bookId);
        cv.put("bgm_url", page.bgmUrl);
        cv.put("bgm_name", page.bgmName);
        cv.put("bgm_time", page.bgmTime);
        cv.put("show_read", page.showRead);
        cv.put("show_source", page.showSource);
        cv.put("show_time", page.showTime);
        cv.put("read_count", page.readCount);
        dc.delete("web_url", "id =?", new String[]{String.valueOf(page.webUrlId)});
        dc.insert("web_url", null, cv);
    }

    /** Builds the web item at the cursor's web_url row, as an item of the series. */
    public News getPageFromCursor(Cursor c, int seriesId) {
        return new News(
                c.getInt(c.getColumnIndex("id")), seriesId,
                c.getString(c.getColumnIndex("title")),
                c.getString(c.getColumnIndex("summary")),
                c.getInt(c.getColumnIndex("web_order")),
                c.getInt(c.getColumnIndex("service_type")),
                c.getInt(c.getColumnIndex("service_id")),
                c.getInt(c.getColumnIndex("type")),
                c.getInt(c.getColumnIndex("item_type")),
                c.getInt(c.getColumnIndex("extend")),
                c.getString(c.getColumnIndex("url")),
                c.getString(c.getColumnIndex("image_url")),
                false,
                c.getString(c.getColumnIndex("web_from")),
                c.getInt(c.getColumnIndex("up_count")),
                c.getLong(c.getColumnIndex("start_time")),
                c.getString(c.getColumnIndex("start_time_str")),
                c.getLong(c.getColumnIndex("end_time")),
                c.getString(c.getColumnIndex("end_time_str")),
                c.getInt(c.getColumnIndex("show_title")),
                c.getInt(c.getColumnIndex("show_praise")),
                c.getInt(c.getColumnIndex("show_comment")),
                c.getInt(c.getColumnIndex("show_share")),
                c.getInt(c.getColumnIndex("image_position")),
                c.getInt(c.getColumnIndex("comment_count")),
                c.getInt(c.getColumnIndex("share_count")),
                c.getString(c.getColumnIndex("journal_img_url")),
                c.getLong(c.getColumnIndex("create_time")),
                c.getInt(c.getColumnIndex("book_id")),
                c.getString(c.getColumnIndex("bgm_url")),
                c.getString(c.getColumnIndex("bgm_name")),
                c.getString(c.getColumnIndex("bgm_time")),
                c.getInt(c.getColumnIndex("show_read")),
                c.getInt(c.getColumnIndex("show_source")),
                c.getInt(c.getColumnIndex("show_time")),
                c.getInt(c.getColumnIndex("read_count")));
    }

    /**
     * Writes the current member's read record of the book: the page position and when it was read.
     * values is cleared first, so the caller may reuse one instance.
     */
    public void saveReadRecord(DbConnection dc, int bookId, ContentValues values, PageInfo page) {
        if (VVPApplication.instance.user == null) {
            return;
        }
        String[] args = new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(bookId)};
        values.clear();
        values.put("last_page_no", page.position);
        values.put("last_read_time", page.time);
        if (dc.update("read_record", values, "member_id =? AND book_id =?", args) == 0) {
            values.put("member_id", VVPApplication.instance.user.id);
            values.put("book_id", bookId);
            dc.insert("read_record", null, values);
        }
    }

    /** Marks the books' lesson lists as updated now (list_last_update_time, in seconds). */
    public void markBooksChanged(DbConnection dc, List<Integer> bookIds) {
        ContentValues cv = new ContentValues();
        cv.put("list_last_update_time", System.currentTimeMillis() / 1000);
        for (int bookId : bookIds) {
            dc.update("book", cv, "book_id =?", new String[]{String.valueOf(bookId)});
        }
    }

    /**
     * Takes over what the server reports of a stored series: its thumbnail and its book ids
     * (allIds, comma-joined), and counts the newCount books it gained (newIds) on the current
     * member's shelf entry of it, which then shows them as new. With replaceCount the shelf count is set to newCount instead of
     * added to. Returns whether the series is stored.
     */
    public boolean updateSeries(DbConnection dc, int seriesId, String thumb, boolean replaceCount, String allIds,
                                int newCount, List<String> newIds) {
        ContentValues cv = new ContentValues();
        cv.put("series_thumb", thumb);
        cv.put("series_book_id", allIds);
        boolean stored = dc.update("series", cv, "series_id =?", new String[]{String.valueOf(seriesId)}) != 0;
        if (stored && VVPApplication.instance.user != null && (newCount != 0 || replaceCount)) {
            String[] args = new String[]{String.valueOf(VVPApplication.instance.user.id), String.valueOf(seriesId)};
            int count = newCount;
            if (!replaceCount) {
                Cursor c = dc.query("book_shelf", new String[]{"item_add_book_count"},
                        "member_id =? AND id =? AND type = 2", args, null, null, null);
                if (c != null && c.moveToNext()) {
                    count += c.getInt(0);
                }
                dc.closeCursor(c);
            }
            ContentValues shelf = new ContentValues();
            shelf.put("item_add_book_count", count);
            dc.update("book_shelf", shelf, "member_id =? AND id =? AND type = 2", args);
        }
        return stored;
    }
}
