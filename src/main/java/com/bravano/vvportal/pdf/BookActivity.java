package com.bravano.vvportal.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.multimedia.model.MediaItem;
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
 * read on trial: only its trial pages.
 * <p>
 * The loaded book, the loader and the search results are kept in a retained ViewerSearchFragment,
 * so a restart of the screen (rotation) shows the book again without loading it.
 */
public class BookActivity extends BaseViewerActivity implements ViewerCallback, PageDataLoader.PageDataCallback,
        ContentsMenu.OnContentsClickListener, BookmarkMenu.OnBookmarkClickListener, ViewerControls.ControlsListener,
        SearchResultView.Listener, LinkView.LinkListener, LinkEventSource.LinkEventListener {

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
        if (searchView.getVisibility() == View.VISIBLE) {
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
}
