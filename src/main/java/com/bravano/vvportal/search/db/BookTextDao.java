package com.bravano.vvportal.search.db;

import android.content.ContentValues;
import android.graphics.RectF;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.search.SearchResultItem;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of the books' pages in search.db (table book_text), for the search in a book: each
 * piece of text with its page and its box on the page.
 */
public class BookTextDao {

    private static SearchDatabaseCache cache;

    private BookTextDao() {
    }

    private static synchronized SearchDatabaseCache cache() {
        if (cache == null) {
            cache = new SearchDatabaseCache(DemoTool.socialEIrelia(new int[]{0, 0, 0, 0}));
        }
        return cache;
    }

    public static SearchDatabase openDatabase() {
        return cache().getSearchDatabase(DemoTool.socialEIrelia(new int[]{0, 0, 0, 0}));
    }

    public static void closeDatabase() {
        cache().closeDatabase();
    }

    /** Replaces the book's text with the pieces given. */
    public static void saveBookText(SearchDatabase db, int bookId, List<SearchResultItem> items) {
        db.delete("book_text", "book_id =?", new String[]{String.valueOf(bookId)});
        for (SearchResultItem item : items) {
            ContentValues values = new ContentValues();
            values.put("book_id", bookId);
            values.put("item_id", item.id);
            values.put("page", item.page);
            values.put("content", item.text);
            values.put("box_left", item.bounds.left);
            values.put("box_top", item.bounds.top);
            values.put("box_right", item.bounds.right);
            values.put("box_bottom", item.bounds.bottom);
            db.insert("book_text", null, values);
        }
    }

    /** The pieces of the book's pages 1 to maxPage that hold the word, in page order. */
    public static ArrayList<SearchResultItem> search(SearchDatabase db, int bookId, String word, int maxPage) {
        ArrayList<SearchResultItem> items = new ArrayList<>();
        Cursor c = db.query("book_text", new String[]{"item_id", "page", "content", "box_left", "box_top", "box_right", "box_bottom"},
                "book_id =? AND page <=? AND content LIKE ?",
                new String[]{String.valueOf(bookId), String.valueOf(maxPage), "%" + word + "%"}, null, null, "page, item_id");
        if (c != null) {
            while (c.moveToNext()) {
                items.add(new SearchResultItem(c.getInt(0), c.getInt(1), c.getString(2),
                        new RectF(c.getFloat(3), c.getFloat(4), c.getFloat(5), c.getFloat(6))));
            }
        }
        db.closeCursor(c);
        return items;
    }
}
