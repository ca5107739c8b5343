package com.bravano.vvportal.viewer.pdf;

import android.graphics.RectF;

import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.search.SearchResultItem;
import com.bravano.vvportal.search.db.BookTextDao;
import com.bravano.vvportal.search.db.SearchDatabase;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.util.StreamUtils;
import com.bravano.vvportal.viewer.pdf.model.OutlineItem;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A paged book's contents and the text of its pages, which come with the book from the file
 * server as contents.json in the book's folder:
 * <pre>
 * {"contents": [{"title": "...", "page": 1, "level": 0}, ...],
 *  "text": [{"id": 1, "page": 1, "text": "...", "box": [left, top, right, bottom]}, ...]}
 * </pre>
 * The file is kept in the book's folder for the contents; the text goes into search.db for the
 * search in the book. Boxes are in the page image's pixels.
 */
public final class BookContents {

    private static final String FILE_NAME = "contents.json";

    private BookContents() {
    }

    private static File getFile(int bookId) {
        return BookFileUtil.getBookFile(bookId, FILE_NAME);
    }

    /**
     * Fetches the book's contents and text unless the device has them; false when they could not
     * be had. Runs on the caller's thread, which must not be the main thread.
     */
    public static boolean fetch(int bookId) {
        File file = getFile(bookId);
        if (file.exists()) {
            return true;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(DownloadUtils.getFilePath(
                    DownloadUtils.getBookPath(bookId) + "/" + FILE_NAME)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            saveText(bookId, new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
            // The file is written last, so a book whose text was not stored is fetched again.
            ImageUtil.saveToFile(bytes, file);
            return true;
        } catch (IOException | JSONException e) {
            ErrorLogger.log(e);
            return false;
        } finally {
            StreamUtils.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void saveText(int bookId, JSONObject json) throws JSONException {
        ArrayList<SearchResultItem> items = new ArrayList<>();
        JSONArray text = json.optJSONArray("text");
        for (int i = 0; text != null && i < text.length(); i++) {
            JSONObject item = text.getJSONObject(i);
            JSONArray box = item.getJSONArray("box");
            items.add(new SearchResultItem(item.getInt("id"), item.getInt("page"), item.getString("text"),
                    new RectF((float) box.getDouble(0), (float) box.getDouble(1), (float) box.getDouble(2), (float) box.getDouble(3))));
        }
        SearchDatabase db = BookTextDao.openDatabase();
        try {
            BookTextDao.saveBookText(db, bookId, items);
        } finally {
            BookTextDao.closeDatabase();
        }
    }

    /**
     * Reads the contents into the book: outlineItems, hasOutline and pageIndexMap (a page to its
     * first entry). A book without the file has no contents.
     */
    public static void load(PdfBookInfo book) {
        File file = getFile(book.bookId);
        if (!file.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray contents = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8)).optJSONArray("contents");
            for (int i = 0; contents != null && i < contents.length(); i++) {
                JSONObject entry = contents.getJSONObject(i);
                OutlineItem item = new OutlineItem(entry.getString("title"), entry.getInt("page"), entry.optInt("level"));
                if (!book.pageIndexMap.containsKey(item.page)) {
                    book.pageIndexMap.put(item.page, book.outlineItems.size());
                }
                book.outlineItems.add(item);
            }
            book.hasOutline = !book.outlineItems.isEmpty();
        } catch (IOException | JSONException e) {
            ErrorLogger.log(e);
        } finally {
            StreamUtils.close(in);
        }
    }
}
