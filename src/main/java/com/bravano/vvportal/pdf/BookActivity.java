package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.MediaCallback;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.book.BookDbWriter;
import com.bravano.vvportal.data.dao.media.VideoPlaylistDao;
import com.bravano.vvportal.data.dao.video.VideoCacheManager;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.MediaListHelper;
import com.bravano.vvportal.multimedia.controller.MediaListController;
import com.bravano.vvportal.multimedia.event.MediaPlayEvent;
import com.bravano.vvportal.multimedia.event.MediaStopEvent;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.player.PlaybackController;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.multimedia.video.model.VideoItem;
import com.bravano.vvportal.recyclerview.adapter.SpecialDetailAdapter;
import com.bravano.vvportal.search.model.SearchResult;
import com.bravano.vvportal.search.view.SearchResultView;
import com.bravano.vvportal.util.BookFileUtil;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ImageUtil;
import com.bravano.vvportal.util.ViewerPageUtils;
import com.bravano.vvportal.viewer.callback.ViewerCallback;
import com.bravano.vvportal.viewer.fragment.AudioProgressFragment;
import com.bravano.vvportal.viewer.fragment.TurningFragment;
import com.bravano.vvportal.viewer.fragment.TurningViewerFragment;
import com.bravano.vvportal.viewer.fragment.ViewerControls;
import com.bravano.vvportal.viewer.fragment.ViewerSearchFragment;
import com.bravano.vvportal.viewer.fragment.ViewerToolbarFragment;
import com.bravano.vvportal.viewer.ViewerState;
import com.bravano.vvportal.viewer.pdf.BookContents;
import com.bravano.vvportal.viewer.pdf.PageDataLoader;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.BaseLinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkEventSource;
import com.bravano.vvportal.viewer.pdf.mediacontroll.link.LinkView;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.MediaControlItem;
import com.bravano.vvportal.viewer.pdf.menu.BookmarkMenu;
import com.bravano.vvportal.viewer.pdf.menu.ContentsMenu;
import com.bravano.vvportal.viewer.pdf.menu.MenuDialog;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The paged book viewer, opened by ViewerLoadingActivity with KEY_BOOK_ID and KEY_BOOK_TYPE once
 * the book's first pages are on the device. It loads the book (PageDataLoader) into a PdfBookInfo,
 * then shows its pages left/right (TurningViewerFragment; two side by side on a pad in landscape)
 * or, on a phone held upright, one under the other (TurningFragment), with the toolbars, the menu
 * of contents, thumbnails and bookmarks, and the search in the book. A book that is not bought is
 * read on trial: only its trial pages. A book of lessons (audio, video, column) opens here at once
 * and shows its lessons instead, which it plays (openLessons).
 * <p>
 * The loaded book, the loader and the search results are kept in a retained ViewerSearchFragment,
 * so a restart of the screen (rotation) shows the book again without loading it.
 */
public class BookActivity extends BaseViewerActivity implements ViewerCallback, PageDataLoader.PageDataCallback,
        ContentsMenu.OnContentsClickListener, BookmarkMenu.OnBookmarkClickListener, ViewerControls.ControlsListener,
        SearchResultView.Listener, LinkView.LinkListener, LinkEventSource.LinkEventListener, MediaCallback {

    public static final String TAG_PAGES = "FRAG_VIEWER_PAGES";
    public static final String TAG_TOOLBAR = "FRAG_VIEWER_TOOLBAR";
    public static final String TAG_SEARCH = "FRAG_VIEWER_SEARCH";
    public static final String TAG_AUDIO_PROGRESS = "FRAG_VIEWER_AUDIO_PROGRESS";

    public static BookInfo currentBook;
    public static MediaItem currentMedia;

    /** The book open, once it is loaded. */
    public PdfBookInfo bookInfo;
    public ViewerState viewerState = new ViewerState();
    /** Two pages side by side (a pad in landscape); the book reads right to left. */
    public boolean isDualPage;
    public boolean isRightToLeft;
    public boolean isLandscape;
    public boolean isSinglePageMode;
    /** Only the trial pages may be read. */
    public boolean isPreview;
    /** The next page selection of the left/right viewer is not a page change of the reader's. */
    public boolean skipPageSelected;
    /** The up/down viewer was sent to a page (targetPage), which the next scroll update takes. */
    public boolean pageJumped;

    private int bookId;
    private int bookType;
    private ViewerSearchFragment searchFragment;
    private SearchResultView searchView;
    /** The one video view that a page's video and the full-screen video hand to each other. */
    private FsvvVideoView sharedVideoView;

    /** The full-screen video closed: the page's video goes on from where it stands. */
    private final BroadcastReceiver videoExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LinkView linkView = findLink(getWindow().getDecorView(), intent.getIntExtra("KEY_LINK_ID", -1));
            if (linkView != null) {
                linkView.onEmbedScroll(intent.getIntExtra("KEY_PLAY_STATE", 2),
                        intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0), true);
            }
        }
    };

    /** A tapped link's audio was handed to the media service and has not yet started. */
    private boolean audioStarting;
    /** The link whose video was started on its page (onMediaPlay), which a page change stops. */
    private MediaControlItem pageVideo;

    /** The tapped link's audio started (its first position): its progress bar shows. */
    private final BroadcastReceiver audioProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (audioStarting) {
                audioStarting = false;
                showMediaControls();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BookTypeUtil.isSplitBook(getIntent().getIntExtra("KEY_BOOK_TYPE", 0))) {
            openLessons();
            return;
        }
        setContentView(R.layout.activity_book);
        BroadcastHelper.registerReceiver(videoExitReceiver, new IntentFilter(PDFVideoActivity.ACTION_EXIT));
        BroadcastHelper.registerReceiver(audioProgressReceiver, new IntentFilter(PDFMediaService.ACTION_PROGRESS));
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", 0);
        bookType = getIntent().getIntExtra("KEY_BOOK_TYPE", 0);
        searchView = findViewById(R.id.view_viewer_search);

        FragmentManager fm = getSupportFragmentManager();
        searchFragment = (ViewerSearchFragment) fm.findFragmentByTag(TAG_SEARCH);
        if (searchFragment == null) {
            searchFragment = new ViewerSearchFragment();
            fm.beginTransaction().add(searchFragment, TAG_SEARCH).commitNow();
        }
        sharedVideoView = searchFragment.getVideoView();
        if (searchFragment.getBookInfo() != null) {
            showBook(searchFragment.getBookInfo());
        } else if (searchFragment.getPdfView() != null) {
            searchFragment.getPdfView().setCallback(this);
        } else {
            PageDataLoader loader = new PageDataLoader(this, bookId, bookType, true);
            searchFragment.setPdfView(loader);
            loader.executeOnExecutor(VVPApplication.instance.executor);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VVPApplication.instance.viewerShowing = true;
        VVPApplication.instance.viewerBookId = bookId;
    }

    /** The page read last is kept, and the viewer no longer shows. */
    @Override
    protected void onPause() {
        VVPApplication.instance.viewerShowing = false;
        if (bookInfo != null) {
            BookLauncher.getInstance().updateLastReadPageAsync(bookId, bookInfo.currentPage);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (lessonAdapter != null) {
            closeLessons();
        }
        BroadcastHelper.unregisterReceiver(videoExitReceiver);
        BroadcastHelper.unregisterReceiver(audioProgressReceiver);
        if (isFinishing() && searchFragment != null && searchFragment.getPdfView() != null) {
            searchFragment.getPdfView().setCallback(null);
        }
        super.onDestroy();
    }

    /** The book is loaded: null when it is not on the device, and the viewer closes. */
    @Override
    public void onResult(BookInfo pageInfo, Object extraData, int docType, boolean needExtras,
                         HashMap<Integer, Boolean> pageFlags, HashMap<String, Question> questionsByKey) {
        if (isFinishing()) {
            return;
        }
        if (pageInfo == null || VVPApplication.instance.user == null) {
            finish();
            return;
        }
        PdfBookInfo book = new PdfBookInfo();
        book.bookId = pageInfo.id;
        book.userId = VVPApplication.instance.user.id;
        book.ownerId = pageInfo.companyId;
        book.bookType = pageInfo.type;
        book.book = pageInfo;
        book.openTime = System.currentTimeMillis();

        // The purchase and trial check: a book the member may not read in full shows its trial
        // pages and one page more, which stands for the rest of the book.
        int actionType = BookLayoutUtil.getFreeActionType(pageInfo.chargeType, pageInfo.purchased);
        book.isOnlyPreview = actionType != 0;
        book.previewPageCount = Math.min(pageInfo.trialCount, pageInfo.totalCount);
        if (book.isOnlyPreview) {
            book.freePageCount = book.previewPageCount;
            book.pageCount = Math.min(book.previewPageCount + 1, pageInfo.totalCount);
            book.lastPageHidden = book.pageCount > book.previewPageCount;
        } else {
            book.freePageCount = pageInfo.totalCount;
            book.pageCount = pageInfo.totalCount;
        }
        // The cover stands alone when two pages show side by side, as in a printed book.
        book.singleFirstPage = true;
        book.lessonMode = true;
        if (extraData instanceof ArrayList && BookTypeUtil.usesPageRecords(docType)) {
            for (Object page : (ArrayList<?>) extraData) {
                book.bookmarks.add((Integer) page);
            }
        }
        if (pageFlags != null) {
            book.blankStatusMap.putAll(pageFlags);
        }

        // A page image is the page as the download keeps it (BookFileUtil.getMapFile).
        book.pageImagePathFormat = BookFileUtil.getBookDir(book.bookId).getPath() + File.separator + "%d.cdhh";
        book.pageWidth = pageInfo.pageWidth;
        book.pageHeight = pageInfo.pageHeight;
        if (book.pageWidth <= 0 || book.pageHeight <= 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ImageUtil.decodeFile(String.format(book.pageImagePathFormat, 1), options);
            book.pageWidth = options.outWidth;
            book.pageHeight = options.outHeight;
        }
        BookContents.load(book);

        book.currentPage = ViewerPageUtils.choosePageIndex(getIntent().hasExtra("KEY_BOOK_LESSON_ID"), book);
        searchFragment.setBookInfo(book);
        showBook(book);
    }

    /**
     * Shows the loaded book in the viewer that suits the screen, at the page the reader is on, with
     * the toolbars.
     */
    private void showBook(PdfBookInfo book) {
        bookInfo = book;
        book.jumpPage = book.currentPage;
        book.targetPage = book.currentPage;
        viewerState.trialMode = book.isOnlyPreview;
        viewerState.book.accessType = BookLayoutUtil.getFreeActionType(book.book.chargeType, book.book.purchased) + 1;
        viewerState.book.info = book.book;
        isLandscape = DeviceUtil.isLandscape();
        isDualPage = DeviceUtil.isDoublePageLayout();
        isRightToLeft = book.rightToLeft;
        isSinglePageMode = book.singlePageMode;
        isPreview = book.isOnlyPreview;
        book.viewWidth = DeviceUtil.getScreenWidth();
        book.viewHeight = DeviceUtil.getScreenHeight();

        FragmentManager fm = getSupportFragmentManager();
        Fragment pages = fm.findFragmentByTag(TAG_PAGES);
        boolean upDown = isUpDown();
        if (pages == null || (pages instanceof TurningFragment) != upDown) {
            pages = upDown ? TurningFragment.newInstance() : TurningViewerFragment.newInstance();
            fm.beginTransaction().replace(R.id.container_viewer_pages, pages, TAG_PAGES).commitNow();
        }
        ViewerBookGestureDetectorView gestureView = findViewById(R.id.gv_viewer_book);
        gestureView.setBookState(book);
        if (upDown) {
            TurningFragment fragment = (TurningFragment) pages;
            fragment.setViewerCallback(this);
            gestureView.setGestureCallback(fragment.getGestureListener());
        } else {
            TurningViewerFragment fragment = (TurningViewerFragment) pages;
            fragment.setViewerCallback(this);
            gestureView.setCallback(fragment.gestureListenerInstance());
        }
        if (fm.findFragmentByTag(TAG_TOOLBAR) == null) {
            fm.beginTransaction().add(R.id.container_viewer_tools, ViewerToolbarFragment.newInstance(), TAG_TOOLBAR).commitNow();
        }
        searchView.setup(book, searchFragment, this);
        refreshPageInfo();
    }

    /** A phone held upright shows the pages one under the other, as wide as the screen. */
    private boolean isUpDown() {
        return !DeviceUtil.isPad() && !isLandscape;
    }

    public TurningFragment getTurningFragment() {
        Fragment pages = getSupportFragmentManager().findFragmentByTag(TAG_PAGES);
        return pages instanceof TurningFragment ? (TurningFragment) pages : null;
    }

    public TurningViewerFragment getTurningViewerFragment() {
        Fragment pages = getSupportFragmentManager().findFragmentByTag(TAG_PAGES);
        return pages instanceof TurningViewerFragment ? (TurningViewerFragment) pages : null;
    }

    private ViewerToolbarFragment getToolbar() {
        return (ViewerToolbarFragment) getSupportFragmentManager().findFragmentByTag(TAG_TOOLBAR);
    }

    /** Goes to the page, in either viewer. */
    public void turnToPage(int page) {
        TurningFragment upDown = getTurningFragment();
        if (upDown != null) {
            bookInfo.targetPage = page;
            pageJumped = true;
            upDown.scrollToPage(page);
        }
        TurningViewerFragment leftRight = getTurningViewerFragment();
        if (leftRight != null) {
            leftRight.goToPageAnimated(page);
        }
    }

    /** The search in the book shows over the pages. */
    public void showSearch() {
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (lessonAdapter != null) {
            // Leaving a book of lessons ends its playing, and its listening to the player.
            MultimediaService.stopBook(bookId);
            closeLessons();
            super.onBackPressed();
        } else if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSearchResultClick(SearchResult result) {
        searchView.setVisibility(View.GONE);
        turnToPage(result.page);
    }

    @Override
    public void onContentsClick(int pageNumber) {
        dismissMenu();
        turnToPage(pageNumber);
    }

    @Override
    public void onBookmarkClick(int position) {
        dismissMenu();
        turnToPage(position);
    }

    private void dismissMenu() {
        MenuDialog menu = (MenuDialog) getSupportFragmentManager().findFragmentByTag(ViewerToolbarFragment.TAG_MENU);
        if (menu != null) {
            menu.dismiss();
        }
    }

    /** The menu closed: the toolbars hide again after a while. */
    public void onMenuDismissed() {
        ViewerToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.scheduleMediaHide();
        }
    }

    @Override
    public void onQuitClicked() {
        finish();
    }

    /** Marks the page on screen, or takes its mark off. */
    @Override
    public void onBookmarkClicked() {
        TurningFragment upDown = getTurningFragment();
        if (upDown != null) {
            upDown.toggleCurrentPage();
        }
        TurningViewerFragment leftRight = getTurningViewerFragment();
        if (leftRight != null) {
            leftRight.toggleBookmarkCurrent();
        }
    }

    @Override
    public void onMediaControlButtonClicked(View v) {
    }

    @Override
    public void onPageTap() {
        ViewerToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.toggleTools();
        }
    }

    @Override
    public void onPageLongPress() {
    }

    @Override
    public void onPageTouch() {
        ViewerToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.onContentTouched();
        }
    }

    @Override
    public void onPageSwipe() {
    }

    @Override
    public void setBookmarkState(boolean marked) {
        ViewerToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setBookmarkState(marked);
        }
    }

    @Override
    public void onAdapterReset() {
    }

    @Override
    public void refreshPageInfo() {
        ViewerToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.showPageNumber();
        }
    }

    @Override
    public void onPageChanged() {
    }

    /** The left/right viewer turned to another page (the pages whose notes show): the number follows. */
    @Override
    public void refreshPages(HashSet<Integer> pages) {
        refreshPageInfo();
    }

    @Override
    public void refreshPagesAndChapters(HashSet<Integer> pages, ArrayList<Integer> chapters) {
    }

    @Override
    public void onLinkClicked(BaseLinkView baseLinkView) {
    }

    @Override
    public void hideMediaControls() {
        Fragment progress = getSupportFragmentManager().findFragmentByTag(TAG_AUDIO_PROGRESS);
        if (progress instanceof AudioProgressFragment) {
            ((AudioProgressFragment) progress).hideProgress();
        }
    }

    /** The audio progress bar, with which the audio playing is sought. */
    @Override
    public void showMediaControls() {
        if (!viewerState.audioProgressShown && getSupportFragmentManager().findFragmentByTag(TAG_AUDIO_PROGRESS) == null) {
            AudioProgressFragment.newInstance().show(getSupportFragmentManager(), TAG_AUDIO_PROGRESS);
        }
    }

    @Override
    public void pauseMedia() {
    }

    @Override
    public void releaseMedia() {
    }

    @Override
    public void resumeMedia() {
    }

    @Override
    public MediaControlItem getMediaControlItem() {
        return null;
    }

    @Override
    public void setMediaMode(boolean modeShow) {
    }

    /** The page changed: the page's audio (PDFMediaService) stops, and so does the page's video that plays. */
    @Override
    public void stopMedia() {
        stopService(new Intent(this, PDFMediaService.class));
        LinkView video = pageVideo == null ? null : findLink(getWindow().getDecorView(), pageVideo.linkId);
        if (video != null) {
            video.onPauseVideo();
        }
        pageVideo = null;
    }

    // The page links and media (viewer.pdf.mediacontroll): what they ask of the viewer.

    public FsvvVideoView getSharedVideoView() {
        return sharedVideoView;
    }

    /** The video view goes to whoever plays the video now; it is kept across a restart of the screen. */
    public void setSharedVideoView(FsvvVideoView videoView) {
        sharedVideoView = videoView;
        searchFragment.setVideoView(videoView);
    }

    public void setFullscreenVideoView(FsvvVideoView videoView) {
        setSharedVideoView(videoView);
    }

    /** A video plays (2): the screen stays on; it paused (1): the screen stays on four minutes more. */
    public void setMediaPlayState(int state) {
        TurningFragment upDown = getTurningFragment();
        if (upDown != null) {
            upDown.setScreenMode(state);
        }
        TurningViewerFragment leftRight = getTurningViewerFragment();
        if (leftRight != null) {
            leftRight.setKeepScreenOn(state);
        }
    }

    /** The audio playing (PDFMediaService), {offset, start, end, speed, link id, url index} in milliseconds. */
    public String[] getAudioParams() {
        String[] params = PDFMediaService.getAudioParams();
        return params != null ? params : new String[]{"", "", "", "", "", ""};
    }

    public void seekAudio(int position, int linkId, int urlIndex) {
        PDFMediaService.seek(this, position, linkId, urlIndex);
    }

    /** The page's link of that id on screen, or null. */
    private static LinkView findLink(View view, int linkId) {
        if (view instanceof LinkView && ((LinkView) view).item.linkId == linkId) {
            return (LinkView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LinkView found = findLink(((ViewGroup) view).getChildAt(i), linkId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void onFullscreenImageShown() {
    }

    @Override
    public void onLinkSelected(MediaControlItem bean) {
    }

    @Override
    public void onLinkBound(LinkView view, MediaControlItem item) {
        if (item.embedType == 0 && !item.localPath.isEmpty()) {
            // An overlay's audio plays through the media service.
            PDFMediaService.play(this, item.localPath, item.linkId, 0, 0, 0);
            audioStarting = true;
        } else {
            view.onShowEmbed();
        }
    }

    @Override
    public void onLinkShown(MediaControlItem item) {
    }

    @Override
    public void onLinkHidden(MediaControlItem item) {
    }

    @Override
    public void onLinkFullscreen(boolean isFullscreen) {
    }

    @Override
    public void onMediaZoom(MediaControlItem item) {
    }

    /** A page's video starts: the page's audio stops, with its progress bar. */
    @Override
    public void onMediaPlay(MediaControlItem item) {
        hideMediaControls();
        stopService(new Intent(this, PDFMediaService.class));
        pageVideo = item;
    }

    @Override
    public void onCenterPlayClick(MediaControlItem item) {
    }

    // ---- a book of lessons (audio, video, column): its lessons listed and played ----

    private static final long LESSON_PROGRESS_INTERVAL = 500;

    /** The book of lessons shown, its lessons and their list; null for a paged book. */
    private BookInfo lessonBook;
    private BookMultimedia multimedia;
    private SpecialDetailAdapter lessonAdapter;
    private MediaListController lessonList;
    /** The lesson handed to the player, whether it plays now, and where it stood last (ms). */
    private MediaItem playingLesson;
    private boolean lessonPlaying;
    private int lessonPosition;
    private final Handler lessonHandler = new Handler(Looper.getMainLooper());
    private final Runnable lessonProgressTask = this::showLessonProgress;

    /**
     * A book of lessons (BookTypeUtil.isSplitBook) shows its lessons, under the video of the lesson
     * playing when that is a video, and plays the lesson chosen through MultimediaService, which
     * tells this screen the player's events (MediaCallback). A tap on a lesson plays it, or pauses
     * and resumes the one playing.
     */
    private void openLessons() {
        setContentView(R.layout.activity_book_lessons);
        bookId = getIntent().getIntExtra("KEY_BOOK_ID", 0);
        bookType = getIntent().getIntExtra("KEY_BOOK_TYPE", 0);
        lessonAdapter = new SpecialDetailAdapter(this);
        lessonAdapter.setOnItemClickListener(item -> onMediaToggle(item != playingLesson || !lessonPlaying, item));
        RecyclerView list = findViewById(R.id.rv_lesson_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(lessonAdapter);
        ((SurfaceView) findViewById(R.id.sv_lesson_video)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                MultimediaService.setSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                MultimediaService.setSurface(null);
            }
        });
        EventBus.getDefault().register(this);
        MultimediaService.setCallback(this);
        VVPApplication.instance.executor.execute(this::loadLessons);
    }

    private void closeLessons() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            MultimediaService.setCallback(null);
            lessonHandler.removeCallbacks(lessonProgressTask);
        }
    }

    /**
     * Reads the book (the one handed over in currentBook, else the stored one) and its lessons in
     * playing order, with the lesson the member played last and the downloaded copy of each video.
     */
    private void loadLessons() {
        BookInfo book = currentBook;
        BookMultimedia media = null;
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 db2 = ContentDbPool.getInstance().openDatabase();
        try {
            if (book == null) {
                book = BookDataRepository.getInstance().getBook(db, db2, bookId);
            }
            media = BookDbWriter.getInstance().loadBookMultimedia(db2, bookId, bookType, true, false);
            media.sourceId = BookDbWriter.getInstance().queryLastLesson(db2, bookId, VVPApplication.instance.user.id);
            for (MediaItem item : media.mediaList) {
                if (MediaItem.isCloudVideo(item.unityType)) {
                    VideoItem video = VideoPlaylistDao.getInstance().queryRecommended(db2, bookId, item.mediaId);
                    if (video != null) {
                        item.offlineInfo = VideoCacheManager.getInstance().find(db2, bookId, item.mediaId, video.title, video.quality);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        BookInfo shown = book;
        BookMultimedia lessons = media;
        BroadcastHelper.mainHandler.post(() -> showLessons(shown, lessons));
    }

    /**
     * Lists the lessons and plays the one chosen: the lesson asked for (KEY_BOOK_LESSON_ID, or
     * currentMedia), else the one played last, else the first. When that lesson plays already, it
     * plays on.
     */
    private void showLessons(BookInfo book, BookMultimedia media) {
        if (isFinishing()) {
            return;
        }
        if (book == null || media == null) {
            finish();
            return;
        }
        lessonBook = book;
        multimedia = media;
        media.trialCount = book.trialCount;
        book.mediaItems = media.mediaList;
        ((TextView) findViewById(R.id.tv_lesson_book)).setText(book.name);
        lessonAdapter.setItems(media.mediaList, book, false);
        lessonList = new MediaListController(lessonAdapter.getItems(), lessonAdapter);

        int lessonId = getIntent().getIntExtra("KEY_BOOK_LESSON_ID", currentMedia != null ? currentMedia.id : media.sourceId);
        MediaItem chosen = media.itemMap.get(lessonId);
        if (chosen == null && !lessonAdapter.getItems().isEmpty()) {
            chosen = lessonAdapter.getItems().get(0);
        }
        MediaItem playing = MultimediaService.getPlayingItem();
        if (chosen != null && playing != null && playing.id == chosen.id && MultimediaService.getPlayingBook().id == bookId) {
            onMediaAttached(book, chosen);
            PlaybackController controller = MultimediaService.getController();
            if (controller != null && controller.isPlaying() && !controller.isPaused()) {
                onMediaStart(chosen);
            }
        } else if (chosen != null) {
            playLesson(chosen);
        }
    }

    /** Plays the lesson, from its downloaded copy when it has one; a locked one says so and does not play. */
    private void playLesson(MediaItem item) {
        if (!MediaPlaybackHelper.isUnlocked(lessonBook, multimedia, item)) {
            Toast.makeText(this, R.string.lesson_locked, Toast.LENGTH_SHORT).show();
            return;
        }
        MultimediaService.play(this, lessonBook, item, item.offlineInfo != null && new File(item.offlineInfo.path).exists());
    }

    /** This screen's lesson of the player's one; null when it is not one of this book. */
    private MediaItem lessonOf(MediaItem item) {
        return item == null || multimedia == null ? null : MediaListHelper.findItemInBook(multimedia, item.id);
    }

    private static boolean isVideo(MediaItem item) {
        return MediaItem.isCloudVideo(item.unityType) || item.type == 3;
    }

    /** The lesson's state reaches its row: a column's list by the book's lessons, another by its media. */
    private void showLessonState(MediaItem item, int state) {
        if (BookTypeUtil.isColumn(bookType)) {
            MediaPlaybackHelper.updateItemState(item.id, state, lessonBook, lessonAdapter);
        } else {
            MediaPlaybackHelper.updatePlaybackState(item.id, state, multimedia, lessonList);
        }
    }

    /** Where the lesson playing stands reaches its row, and the video's toolbar; while it plays, again and again. */
    private void showLessonProgress() {
        PlaybackController controller = MultimediaService.getController();
        int duration = MultimediaService.getDuration();
        if (playingLesson != null && controller != null && duration > 0) {
            lessonPosition = controller.getCurrentPosition();
            int progress = MediaPlaybackHelper.scaleProgress(lessonPosition, duration, 100);
            if (BookTypeUtil.isColumn(bookType)) {
                MediaPlaybackHelper.updateProgressIfVisible(playingLesson.id, progress, lessonBook, lessonAdapter);
            } else {
                MediaPlaybackHelper.updatePlayProgress(playingLesson.id, progress, lessonBook, multimedia, lessonList);
            }
            VideoToolbarFragment toolbar = MediaPlaybackHelper.findVideoToolbar(getSupportFragmentManager());
            if (toolbar != null) {
                toolbar.setProgress(lessonPosition, duration);
            }
        }
        lessonHandler.removeCallbacks(lessonProgressTask);
        if (lessonPlaying) {
            lessonHandler.postDelayed(lessonProgressTask, LESSON_PROGRESS_INTERVAL);
        }
    }

    /**
     * The lesson stopped playing (paused, ended or stopped): the time watched is kept, and it is no
     * longer a lesson left playing for the next start.
     */
    private void onLessonStopped() {
        lessonPlaying = false;
        showLessonProgress();
        VideoToolbarFragment toolbar = MediaPlaybackHelper.findVideoToolbar(getSupportFragmentManager());
        if (toolbar != null) {
            toolbar.setPlaying(false);
        }
        MediaPlaybackHelper.saveWatchRecord(multimedia, lessonPosition);
        BookLauncher.getInstance().resetLastOpenState();
    }

    /** The lesson was handed to the player: its row is started, and a video shows with its toolbar. */
    @Override
    public void onMediaAttached(BookInfo book, MediaItem mediaItem) {
        MediaItem lesson = lessonOf(mediaItem);
        if (lesson == null) {
            return;
        }
        playingLesson = lesson;
        lessonPosition = 0;
        multimedia.sourceId = lesson.id;
        showLessonState(lesson, 1);
        findViewById(R.id.fl_lesson_video).setVisibility(isVideo(lesson) ? View.VISIBLE : View.GONE);
        if (isVideo(lesson) && MediaPlaybackHelper.findVideoToolbar(getSupportFragmentManager()) == null) {
            MediaPlaybackHelper.showVideoToolbar(getSupportFragmentManager().beginTransaction(), new VideoToolbarFragment());
        }
    }

    @Override
    public void onMediaReady() {
        showLessonProgress();
    }

    /** The lesson plays: it is the lesson left playing, should the app be left, and its progress shows as it goes. */
    @Override
    public void onMediaStart(MediaItem mediaItem) {
        if (playingLesson == null || lessonOf(mediaItem) != playingLesson) {
            return;
        }
        lessonPlaying = true;
        BookLauncher.getInstance().saveBookStatus(bookId, bookType, playingLesson.index, playingLesson.id);
        VideoToolbarFragment toolbar = MediaPlaybackHelper.findVideoToolbar(getSupportFragmentManager());
        if (toolbar != null) {
            toolbar.setPlaying(true);
        }
        showLessonProgress();
    }

    /**
     * Plays the lesson (another one, or the one playing after a pause) or pauses it; null stands for
     * the lesson playing (the video's toolbar).
     */
    @Override
    public void onMediaToggle(boolean play, MediaItem mediaItem) {
        MediaItem lesson = mediaItem == null ? playingLesson : lessonOf(mediaItem);
        PlaybackController controller = MultimediaService.getController();
        if (lesson == null) {
            return;
        }
        if (lesson != playingLesson || MultimediaService.getPlayingItem() == null || controller == null) {
            if (play) {
                playLesson(lesson);
            }
        } else if (play) {
            controller.start();
        } else {
            controller.pause();
            if (controller.isPaused()) {
                onMediaPause(lesson);
            }
        }
    }

    @Override
    public void onMediaPause(MediaItem mediaItem) {
        onLessonStopped();
    }

    @Override
    public void onMediaStop() {
        if (lessonPlaying) {
            onLessonStopped();
        }
    }

    @Override
    public void onMediaEnd(MediaItem mediaItem) {
        onLessonStopped();
    }

    /** The book opened again is the one playing: it plays on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent event) {
        if (playingLesson != null && !lessonPlaying) {
            onMediaToggle(true, playingLesson);
        }
    }

    /** Another book is opened: this one's playing stops. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaStopEvent(MediaStopEvent event) {
        MultimediaService.stopBook(bookId);
    }
}
