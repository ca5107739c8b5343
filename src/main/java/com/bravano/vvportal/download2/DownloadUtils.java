/*
 * Static helpers for the download code. They build file-server and resource URLs, parse a book's
 * PDF page-map JSON into a PdfInfo, and turn that map into per-page PageMapEntry records. They
 * also open ranged HTTP connections and a seeked RandomAccessFile for resumed writes. Playback
 * credentials come from ServerApi.buildMediaTstRequest and are parsed by fetchPlayback or
 * fetchPlaybackSync, each of which holds a pooled database connection open only while it parses.
 * Only the async playback path switches threads: the network call runs on io, and parsing and
 * callbacks run on the main thread.
 */
package com.bravano.vvportal.download2;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.playback.model.PlaybackCredentials;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageMapEntry;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PageRange;
import com.bravano.vvportal.viewer.pdf.bigfile.entity.PdfInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/*
 * 非UI工具方法
 */
public class DownloadUtils {

    /**
     * Error handler for loadPlaybackInfo: the failure is dropped, so the caller only sees a null
     * result.
     */
    private static void ignoreError(Throwable e) {

    }

    public static long fileSize(File file) {
        // A missing file counts as 0 bytes, so a caller resuming a download from this size starts
        // at offset 0.
        return file.exists() ? file.length() : 0;
    }

    public static String getFilePath(String filename) {
        return VVPApplication.instance.urlConfig.fileUrl + "/" + filename;
    }

    public static String getPdfUrl(String path, int taskType) {
        // Task type 103 reads from fileUrl and every other type from resourceUrl; TASK_PAGE, 6 and
        // 7 also get ".crypt" appended, e.g. path "books/5/a" with type 6 gives resourceUrl +
        // "/books/5/a.crypt".
        String url = (taskType == 103 ? VVPApplication.instance.urlConfig.fileUrl : VVPApplication.instance.urlConfig.resourceUrl)
                + "/" + path;

        if (taskType == BookTypeUtil.TASK_PAGE
                || taskType == 6
                || taskType == 7) return url + ".crypt";
        return url;
    }

    /** A book's folder on the file server; its files (page map, PDF, pages, zip) lie under it. */
    public static String getBookPath(int bookId) {
        return "books/" + bookId;
    }

    public static String getResourcePath(String filePath) {
        return VVPApplication.instance.urlConfig.resourceUrl
                + "/" + filePath;
    }

    public static void closeQuietly(InputStream inputStream, RandomAccessFile tmpRaf, HttpURLConnection urlconnection) throws IOException {
        // Null arguments are skipped; the connection is disconnected first, then the file and the
        // stream are closed, and an IOException from one close stops the closes after it.
        if (urlconnection != null) urlconnection.disconnect();
        if (tmpRaf != null) tmpRaf.close();
        if (inputStream != null) inputStream.close();
    }

    @SuppressLint("CheckResult")
    public static PlaybackCredentials loadPlaybackInfo(int productId, String bookUploadPath) throws JSONException, UnsupportedEncodingException {
        // One-slot array so the subscriber lambda can hand back its result. It is read right after
        // subscribe, so it holds a value only if the success path has already run by then; it
        // stays null when the request fails or parsing throws.
        final PlaybackCredentials[] source = new PlaybackCredentials[1];

        ServerApi.buildMediaTstRequest(productId)
                .subscribe(response -> fetchPlaybackSync(source, bookUploadPath, response), DownloadUtils::ignoreError);

        return source[0];
    }

    @SuppressLint("CheckResult")
    public static void loadPlaybackAsync(Consumer<PlaybackCredentials> onSuccess, Consumer<Throwable> onError, int productId, String bookUploadPath) throws JSONException, UnsupportedEncodingException {
        // The request runs on the io scheduler, while fetchPlayback, including its database work
        // and both callbacks, runs on the main thread; request errors go straight to onError
        // without touching the database.
        ServerApi.buildMediaTstRequest(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> fetchPlayback(bookUploadPath, onSuccess, onError, response)
                        , onError);
    }

    private static void fetchPlayback(String bookUploadPath, Consumer<PlaybackCredentials> onSuccess
            , Consumer<Throwable> onError, Pair<String, Map<String, String>> response) throws Exception {
        Map<String, String> responseHeader;
        String responseBody;

        // The pooled connection is released in finally, so each openDatabase here is matched by
        // one closeDatabase even when parsing or onSuccess throws.
        DbConnection dbCn = DbConnectionManager.getInstance().openDatabase();
        try {
            responseBody = response.first;
            responseHeader = response.second;
            PlaybackCredentials source = ResponseParser.parseCredentials(
                    dbCn,
                    responseBody,
                    responseHeader,
                    bookUploadPath);
            onSuccess.accept(source);
        } catch (Exception e) {
            // This also catches exceptions thrown by onSuccess, so a failing success handler is
            // reported through onError as well.
            onError.accept(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void fetchPlaybackSync(PlaybackCredentials[] source, String bookUploadPath, Pair<String, Map<String, String>> response) {
        Map<String, String> responseHeader;
        String responseBody;

        DbConnection dbCn = DbConnectionManager.getInstance().openDatabase();
        try {
            responseBody = response.first;
            responseHeader = response.second;
            source[0] = ResponseParser.parseCredentials(
                    dbCn,
                    responseBody,
                    responseHeader,
                    bookUploadPath);
        } catch (Exception e) {
            // Failures are only logged; source[0] keeps its previous value, which is null on the
            // loadPlaybackInfo path.
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    public static PdfInfo parsePdfInfo(String response, int limitPage) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Without a "pages" array the method returns null rather than an empty PdfInfo.
        JSONArray maps = jsonObject.optJSONArray("pages");

        if (maps != null) {
            String md5 = jsonObject.optString("md5");
            long fileSize = jsonObject.optLong("filesize");
            int pageCount = jsonObject.optInt("pagenumber");

            // The reported page count is capped, e.g. pagenumber 30 with limitPage 10 gives 10.
            if (pageCount > limitPage) {
                pageCount = limitPage;
            }

            SparseArray<PageRange> bbMap = new SparseArray<>();
            for (int i = 0; i < maps.length(); i++) {
                JSONObject infoJson = maps.optJSONObject(i);

                if (infoJson != null) {
                    int page = infoJson.optInt("page");
                    // The loop stops at the first page past the limit, so it expects entries in
                    // ascending page order; later entries, even lower pages, are dropped. Missing
                    // numeric fields read as 0.
                    if (page > limitPage) break;
                    long start = infoJson.optLong("start");
                    long end = infoJson.optLong("end");
                    String pageMd5 = infoJson.optString("md5");
                    // Keyed by page number, so a repeated page replaces the earlier range.
                    bbMap.put(page, new PageRange(page, start, end, pageMd5));
                }
            }

            return new PdfInfo(bbMap, pageCount, fileSize, md5);
        } else {
            return null;
        }
    }

    public static RandomAccessFile openRandomAccess(File targetFile, long start) throws IOException {
        // "rws" makes each write reach storage synchronously together with the file's metadata;
        // seeking to start lets a resumed download continue where the earlier bytes end.
        RandomAccessFile randomAccessFile = new RandomAccessFile(targetFile, "rws");
        randomAccessFile.seek(start);

        return randomAccessFile;
    }

    public static ArrayList<PageMapEntry> splitPdfPages(int pageCount, int bookId, String fileName, boolean isOnePdf, File allPdf, PdfInfo bigFileInfo, PdfInfo bbInfo) throws IOException {
        String onePdfPath;
        // One-PDF mode maps every page to the single file allPdf, with byte ranges from
        // bigFileInfo; otherwise each page gets its own file under the book directory, with ranges
        // from bbInfo.
        if (isOnePdf) {
            onePdfPath = allPdf.getAbsolutePath();
        } else {
            onePdfPath = BookFileUtil.getBookDir(bookId).getAbsolutePath();
        }

        ArrayList<PageMapEntry> mapList = new ArrayList<>();
        // Pages are numbered from 1, so pageCount 3 asks the map for pages 1, 2 and 3; any missing
        // page aborts the whole list with an IOException.
        for (int i = 0; i < pageCount; i++) {
            PageRange endByte;
            int page = i + 1;
            if (isOnePdf) {
                endByte = bigFileInfo.pageMap.get(page);
            } else {
                endByte = bbInfo.pageMap.get(page);
            }

            if (endByte == null) {
                throw new IOException("big pdf map has null");
            }

            String entryName;
            if (isOnePdf) {
                entryName = onePdfPath;
            } else {
                // E.g. fileName "b" and page 3 give the file BookFileUtil.toFileName("b_3") inside
                // the book directory.
                String pdfName = fileName + "_" + page;
                entryName = onePdfPath + File.separator + BookFileUtil.toFileName(pdfName);
            }

            PageMapEntry pageMapEntry = new PageMapEntry(entryName, page, endByte.start, endByte.end);
            mapList.add(pageMapEntry);
        }
        return mapList;
    }

    public static HttpURLConnection openRangeConnection(URL url, long start, long end, long offset) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // A start of -1 leaves offset as is; otherwise the two are added. With start 100 and
        // offset 20 the range begins at byte 120: end -1 requests "bytes=120-" to the end of the
        // file, and end 500 requests "bytes=120-500", since end is not shifted by offset.
        if (start != -1) {
            offset += start;
        }
        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setAllowUserInteraction(true);
        if (end == -1) {
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-");
        } else {
            urlConnection.setRequestProperty("Range", "bytes=" + offset + "-" + end);
        }
        // connect() sends the request here, so the caller receives a connection that is already
        // open.
        urlConnection.connect();
        return urlConnection;
    }
}
