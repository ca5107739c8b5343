/*
 * Reads a book's link file once into a map from page number to that page's links, kept in file
 * order. load finds the file through BookFileUtil, reads all its bytes, parses the JSON and hands
 * each link object to parseItem, which fills a MediaControlItem and turns its file names into
 * device paths. One mediaIndex counter runs across all pages, so each link gets a place that is
 * unique within the book. A failure while reading or parsing is logged, and the pages finished
 * before it are still returned.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.util.BookFileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The links of one page of a book. A book's links come with its zip (DownloadDispatcher unpacks
 * it into the book's folder) as "links.json": {"pages": [{"page": n, "links": [{"link_id",
 * "link_type", "icon_type", "embed_type", "embed_path", "video_path", "media_id", "video_media_id",
 * "subtitle_url", "file_status", "link_location", "blank_id", "x", "y", "width", "height",
 * "width_ratio", "height_ratio", "state": {"display_type", "border_color", "fill_color",
 * "border_alpha", "fill_alpha", "blink_count"}}]}]}, the files named relative to the folder.
 */
public class MediaControlPage {

    public final int pageIndex;
    public final ArrayList<MediaControlItem> items = new ArrayList<>();

    public MediaControlPage(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The book's pages with links, by page; empty when its links are not on the device. */
    public static HashMap<Integer, MediaControlPage> load(int bookId) {
        HashMap<Integer, MediaControlPage> pages = new HashMap<>();
        File file = BookFileUtil.getBookFile(bookId, "links.json");
        if (!file.exists()) {
            return pages;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length cast to int, and the loop keeps reading
            // because one read may return fewer bytes than asked; a -1 ends it early and leaves
            // the unread tail as zero bytes.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // A missing "pages" array gives null, so the loop below runs zero times and an empty
            // map comes back.
            JSONArray list = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optJSONArray("pages");
            // The counter is not reset per page: two links on page 1 followed by one on page 3 get
            // 0, 1 and 2.
            int mediaIndex = 0;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject pageJson = list.getJSONObject(i);
                // "page" is required: getInt throws on a missing or non-numeric value, which ends
                // the whole load through the catch below.
                MediaControlPage page = new MediaControlPage(pageJson.getInt("page"));
                JSONArray links = pageJson.optJSONArray("links");
                for (int j = 0; links != null && j < links.length(); j++) {
                    page.items.add(parseItem(bookId, page.pageIndex, mediaIndex++, links.getJSONObject(j)));
                }
                // A page listed twice replaces its earlier entry, while the mediaIndex values the
                // replaced links took stay used.
                pages.put(page.pageIndex, page);
            }
        } catch (Exception e) {
            // The partly filled map is returned rather than null, so callers cannot tell a broken
            // file from a short one.
            ErrorLogger.log(e);
        }
        return pages;
    }

    private static String localPath(int bookId, String path) {
        // optString gives "" for a missing key, and an empty name stays empty rather than
        // resolving to the book's folder itself.
        return path.isEmpty() ? "" : BookFileUtil.getBookFile(bookId, path).getAbsolutePath();
    }

    private static MediaControlItem parseItem(int bookId, int pageIndex, int mediaIndex, JSONObject json) {
        MediaControlItem item = new MediaControlItem();
        item.pageIndex = pageIndex;
        item.mediaIndex = mediaIndex;
        // Missing integer keys read as 0 through optInt.
        item.linkId = json.optInt("link_id");
        item.linkType = json.optInt("link_type");
        item.iconType = json.optInt("icon_type");
        item.embedType = json.optInt("embed_type");
        item.embedPath = json.optString("embed_path");
        item.localPath = localPath(bookId, item.embedPath);
        item.videoLocalPath = localPath(bookId, json.optString("video_path"));
        item.mediaId = json.optString("media_id");
        item.videoMediaId = json.optString("video_media_id");
        item.subtitleUrl = json.optString("subtitle_url");
        item.fileStatus = json.optInt("file_status");
        item.linkLocation = json.optString("link_location");
        item.blankId = json.optInt("blank_id");
        // optDouble with no fallback gives NaN for a missing coordinate, and the float cast keeps
        // it NaN.
        item.x = (float) json.optDouble("x");
        item.y = (float) json.optDouble("y");
        item.width = (float) json.optDouble("width");
        item.height = (float) json.optDouble("height");
        // Without explicit ratios the poster size falls back to the link's own width and height.
        item.widthRatio = (float) json.optDouble("width_ratio", item.width);
        item.heightRatio = (float) json.optDouble("height_ratio", item.height);
        JSONObject state = json.optJSONObject("state");
        // With no "state" object item.state stays null; when it is present, a missing border
        // colour defaults to "000000" and a missing fill to "FFFFFF".
        if (state != null) {
            item.state = new MediaControlState(state.optInt("display_type"), state.optString("border_color", "000000"),
                    state.optString("fill_color", "FFFFFF"), state.optInt("border_alpha"), state.optInt("fill_alpha"),
                    state.optInt("blink_count"));
        }
        return item;
    }
}
