package com.bravano.vvportal.epubx.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.bookui.StatsFileManager;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.content.PathResolver;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.download2.DownloadUtils;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.epubx.EpubReaderHost;
import com.bravano.vvportal.epubx.ReaderContract;
import com.bravano.vvportal.epubx.activity.model.EpubNote;
import com.bravano.vvportal.epubx.activity.model.NoteChapter;
import com.bravano.vvportal.epubx.activity.model.NoteRecord;
import com.bravano.vvportal.epubx.activity.model.PagePosition;
import com.bravano.vvportal.epubx.activity.model.TocEntry;
import com.bravano.vvportal.epubx.activity.state.EpubReadState;
import com.bravano.vvportal.epubx.download.EpubDownloader;
import com.bravano.vvportal.epubx.event.EpubDownloadProgressEvent;
import com.bravano.vvportal.epubx.event.EpubDownloadStateEvent;
import com.bravano.vvportal.epubx.menu.BookmarkMenuFragment;
import com.bravano.vvportal.epubx.menu.EpubMenuDialog;
import com.bravano.vvportal.epubx.menu.MenuListFragment;
import com.bravano.vvportal.epubx.menu.NoteMenuFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.HexUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

/**
 * Reads an EPUB book, opened by ViewerLoadingActivity with KEY_BOOK_ID and KEY_BOOK_TYPE. The book's
 * file is fetched from the file server the first time (EpubDownloader) and kept where its epub row
 * says. Its pages are shown in a WebView through EpubReaderHost; the menu (EpubMenuDialog) shows the
 * contents, the bookmarks and the notes, and comes back here through the three listeners. Bookmarks
 * are kept in viewer.db, notes in the book's epubx_note.json. A book read on trial opens only its
 * first trialCount chapters.
 */
public class EpubReaderActivity extends FragmentActivity implements ReaderContract.ReaderHost,
        MenuListFragment.MenuClickListener, BookmarkMenuFragment.BookmarkClickListener,
        NoteMenuFragment.NoteItemListener, View.OnClickListener {

    private static final String TAG_MENU = "FRAG_EPUBX_MENU";
    private static final String NOTE_FILE = "epubx_note.json";

    /** What the reader knows of the open book; the menus are given this same object. */
    public EpubReadState epubState = new EpubReadState();

    private ReaderContract.ReaderListener listener;
    private int bookId;
    private int bookType;
    private BookInfo bookInfo;
    private File downloadFile;
    private Disposable download;

    private WebView webView;
    private TextView titleView;
    private TextView pageView;
    private EditText noteInput;

    private int pageWidth;
    private int pageHeight;
    private int totalPages;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epub_reader);
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", -1);
        bookType = getIntent().getIntExtra("KEY_BOOK_TYPE", BookTypeUtil.BOOK_EPUB);

        webView = findViewById(R.id.web_epub);
        titleView = findViewById(R.id.tv_epub_title);
        pageView = findViewById(R.id.tv_epub_page);
        noteInput = findViewById(R.id.et_epub_note);
        for (int id : new int[]{R.id.btn_epub_contents, R.id.btn_epub_bookmark, R.id.btn_epub_prev,
                R.id.btn_epub_next, R.id.btn_epub_note}) {
            findViewById(id).setOnClickListener(this);
        }
        // The book's chapters and images are asked for under the engine's address and served
        // from the book.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return listener.interceptResource(url, URLConnection.guessContentTypeFromName(url), 200);
            }
        });

        // The pages are laid out again whenever the view takes another size.
        webView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (epubState.tocLoaded && (right - left != pageWidth || bottom - top != pageHeight)) {
                relayout(right - left, bottom - top);
            }
        });

        new EpubReaderHost(this);
        listener.onInit();
        EventBus.getDefault().register(this);
        VVPApplication.instance.executor.execute(this::loadBook);
    }

    /** Reads the book, where its file is, its bookmarks and its notes, then opens or fetches it. */
    private void loadBook() {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookInfo book = BookDataRepository.getInstance().getBook(db, db2, bookId);
            String path = PathResolver.resolve(db2, bookId, bookType, true);
            ArrayList<EpubNote> marks = BookDbWriter.getInstance().loadMarks(db2, bookId);
            List<NoteChapter> chapters = readNotes();
            runOnUiThread(() -> onBookLoaded(book, path, marks, chapters));
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private void onBookLoaded(BookInfo book, String path, ArrayList<EpubNote> marks, List<NoteChapter> chapters) {
        if (isDestroyed()) {
            return;
        }
        if (book == null) {
            pageView.setText(R.string.epub_open_failed);
            return;
        }
        bookInfo = book;
        epubState.notes.addAll(marks);
        epubState.noteChapters.addAll(chapters);
        if (!path.isEmpty()) {
            openBook(path);
        } else {
            // The file server keeps the book's file in the book's folder.
            String url = DownloadUtils.getFilePath(DownloadUtils.getBookPath(bookId) + "/book.epub");
            downloadFile = BookFileUtil.getBookFile(HexUtils.toHex(url));
            download = new EpubDownloader().download(bookId, url, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgress(EpubDownloadProgressEvent event) {
        if (event.taskId == bookId) {
            pageView.setText(getString(R.string.epub_downloading, (int) event.percent));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadState(EpubDownloadStateEvent event) {
        if (event.taskId != bookId) {
            return;
        }
        if (event.state == 3) {
            openBook(downloadFile.getAbsolutePath());
        } else if (event.state == 2) {
            pageView.setText(R.string.epub_open_failed);
        }
    }

    /** Lays the book at path out in the WebView's size and shows its first page. */
    private void openBook(String path) {
        int width = webView.getWidth() > 0 ? webView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = webView.getHeight() > 0 ? webView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        float density = getResources().getDisplayMetrics().density;
        listener.initLayout(width, height);
        listener.setBasePath(path);
        if (!listener.hasContent()) {
            pageView.setText(R.string.epub_open_failed);
            return;
        }
        epubState.tocList.clear();
        listener.loadToc(0, epubState.tocList);
        epubState.tocLoaded = true;
        // On trial only the first trialCount chapters open.
        epubState.pageLimited = !BookshelfTasks.isBookInfoAvailable(bookInfo);
        epubState.maxReadablePage = bookInfo.trialCount;

        int chapterCount = listener.getChapterCount();
        listener.renderView("", bookInfo.name, false, false, webView, width, height, density, "",
                listener.isVertical(), chapterCount, !listener.isFixedLayout(), 0, 0);
        pageWidth = width;
        pageHeight = height;
        PagePosition lastChapter = listener.pageRangeFor(chapterCount);
        totalPages = lastChapter != null ? lastChapter.pageCount + 1 : 0;
        for (NoteChapter chapter : epubState.noteChapters) {
            for (NoteRecord note : chapter.notes) {
                listener.addNote(note.anchor, note.userNote, String.valueOf(chapter.chapterIndex), note.autoNote);
            }
        }
        VVPApplication.instance.executor.execute(() -> saveEpub(path, listener.getFontSize(), chapterCount));
        showPage(0);
    }

    /** Lays the pages out for the view's new size and shows the same place in the chapter. */
    private void relayout(int width, int height) {
        PagePosition position = listener.locatePage(currentPage);
        float progress = position.page / (float) position.pageCount;
        totalPages = listener.layoutPage(width, height, getResources().getDisplayMetrics().density, "",
                listener.isVertical(), listener.getFontSize());
        pageWidth = width;
        pageHeight = height;
        showPlace(position.chapter, progress, 0);
    }

    /**
     * Shows the page at progress through the chapter (from 1) as the chapter is laid out now, or
     * the page given when the chapter has no pages.
     */
    private void showPlace(int chapterIndex, float progress, int otherwise) {
        PagePosition seek = listener.toPageSeek(chapterIndex, progress);
        PagePosition range = listener.pageRangeFor(chapterIndex);
        showPage(seek != null && range != null ? range.page + seek.page - 1 : otherwise);
    }

    private void saveEpub(String path, int fontSize, int chapterCount) {
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookDbWriter.getInstance().saveEpub(db2, bookId, path, fontSize, chapterCount);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * Shows the page (of the whole book, from 0), with its chapter's title and its number. A page
     * past the book, or in a chapter locked on trial, is not shown: false.
     */
    private boolean showPage(int page) {
        if (page < 0 || page >= totalPages) {
            return false;
        }
        PagePosition position = listener.locatePage(page);
        if (epubState.pageLimited && position.chapter > epubState.maxReadablePage) {
            Toast.makeText(this, R.string.epub_locked, Toast.LENGTH_SHORT).show();
            return false;
        }
        listener.scrollToPage(convertPageIndex(page), 0);
        currentPage = page;
        epubState.currentPageIndex = page;
        titleView.setText(listener.pageTitleAt(position.chapter));
        pageView.setText(getString(R.string.epub_page, page + 1, totalPages));
        return true;
    }

    @Override
    public void onClick(View view) {
        if (listener == null || !epubState.tocLoaded) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btn_epub_next) {
            showPage(currentPage + 1);
        } else if (id == R.id.btn_epub_prev) {
            showPage(currentPage - 1);
        } else if (id == R.id.btn_epub_contents) {
            if (getSupportFragmentManager().findFragmentByTag(TAG_MENU) == null) {
                EpubMenuDialog.newInstance(epubState).show(getSupportFragmentManager(), TAG_MENU);
            }
        } else if (id == R.id.btn_epub_bookmark) {
            addBookmark();
        } else if (id == R.id.btn_epub_note) {
            addNote();
        }
    }

    /** Marks the page on screen, under its chapter's title. */
    private void addBookmark() {
        PagePosition position = listener.locatePage(currentPage);
        EpubNote mark = new EpubNote();
        mark.content = listener.pageTitleAt(position.chapter);
        mark.chapterIndex = position.chapter;
        mark.pageIndex = currentPage;
        // How far the chapter is read at the end of the page: toPageSeek gives the page back.
        mark.progress = position.page / (float) position.pageCount;
        mark.time = (int) (System.currentTimeMillis() / 1000);
        epubState.notes.add(mark);
        BookLauncher.getInstance().saveEpubItemAsync(mark, bookId, currentPage);
        Toast.makeText(this, R.string.epub_bookmark_added, Toast.LENGTH_SHORT).show();
    }

    /** Sets the words typed on the page on screen: on its chapter's title, which the page shows marked. */
    private void addNote() {
        String text = noteInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        PagePosition position = listener.locatePage(currentPage);
        String title = listener.pageTitleAt(position.chapter);
        String time = new SimpleDateFormat(getString(R.string.sts_19032), Locale.getDefault()).format(new Date());
        NoteRecord note = new NoteRecord(title, text, time, "epubx-note-" + System.currentTimeMillis());
        NoteChapter chapter = null;
        for (NoteChapter c : epubState.noteChapters) {
            if (c.chapterIndex == position.chapter) {
                chapter = c;
            }
        }
        if (chapter == null) {
            chapter = new NoteChapter(position.chapter, title);
            epubState.noteChapters.add(chapter);
        }
        chapter.notes.add(note);
        listener.addNote(note.anchor, note.userNote, String.valueOf(position.chapter), note.autoNote);
        noteInput.setText("");
        saveNotes();
    }

    /** The notes file of the current member, or the guest's: the file StatsFileManager.writeNoteJson writes. */
    private File noteFile() {
        return VVPApplication.instance.user.isLogin() ? BookFileUtil.getUserBookFile(bookId, NOTE_FILE)
                : BookFileUtil.getGuestBookFile(bookId, NOTE_FILE);
    }

    private List<NoteChapter> readNotes() {
        List<NoteChapter> chapters = new ArrayList<>();
        File file = noteFile();
        if (!file.isFile()) {
            return chapters;
        }
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                NoteChapter chapter = new NoteChapter(json.getInt("chapterIndex"), json.optString("title"));
                JSONArray notes = json.getJSONArray("notes");
                for (int j = 0; j < notes.length(); j++) {
                    JSONObject n = notes.getJSONObject(j);
                    chapter.notes.add(new NoteRecord(n.optString("autoNote"), n.optString("userNote"),
                            n.optString("noteTime"), n.getString("anchor")));
                }
                chapters.add(chapter);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return chapters;
    }

    private void saveNotes() {
        try {
            JSONArray array = new JSONArray();
            for (NoteChapter chapter : epubState.noteChapters) {
                JSONArray notes = new JSONArray();
                for (NoteRecord note : chapter.notes) {
                    notes.put(new JSONObject().put("autoNote", note.autoNote).put("userNote", note.userNote)
                            .put("noteTime", note.noteTime).put("anchor", note.anchor));
                }
                array.put(new JSONObject().put("chapterIndex", chapter.chapterIndex).put("title", chapter.title)
                        .put("notes", notes));
            }
            String json = array.toString();
            VVPApplication.instance.executor.execute(() -> StatsFileManager.writeNoteJson(bookId, json));
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    private void dismissMenu() {
        DialogFragment menu = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_MENU);
        if (menu != null) {
            menu.dismiss();
        }
    }

    /** A contents entry: its chapter's first page, then the page its anchor is on. */
    @Override
    public void onViewerEPubXMenuClick(TocEntry model) {
        dismissMenu();
        PagePosition range = listener.pageRangeFor(model.page);
        if (range == null || !showPage(range.page)) {
            return;
        }
        if (model.anchor != null && !model.anchor.isEmpty()) {
            listener.jumpToAnchor(model.anchor);
            showPage(range.page + webView.getScrollX() / pageWidth);
        }
    }

    /** A bookmark: the page at its place in its chapter, as the chapter is laid out now. */
    @Override
    public void onEPubXBookmarkClick(int pageIndex, float progress, int chapterIndex) {
        dismissMenu();
        showPlace(chapterIndex, progress, pageIndex);
    }

    public MenuListFragment.MenuClickListener getMenuClickListener() {
        return this;
    }

    public BookmarkMenuFragment.BookmarkClickListener getBookmarkClickListener() {
        return this;
    }

    public NoteMenuFragment.NoteItemListener getNoteItemListener() {
        return this;
    }

    /** The menu has closed: notes deleted in it are saved. */
    public void onMenuDismissed() {
        if (epubState.notesChanged) {
            epubState.notesChanged = false;
            saveNotes();
        }
    }

    @Override
    public void setListener(ReaderContract.ReaderListener listener) {
        this.listener = listener;
    }

    /** One page fills the screen, so each page is shown as itself. */
    @Override
    public int convertPageIndex(int page) {
        return page;
    }

    @Override
    public int getTotalPages() {
        return totalPages;
    }

    @Override
    protected void onPause() {
        super.onPause();
        listener.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (download != null) {
            download.dispose();
        }
        listener.release();
        webView.destroy();
        super.onDestroy();
    }
}
