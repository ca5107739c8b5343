package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.LoginStateHelper;
import com.bravano.vvportal.bookui.AppInitializer;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.BookInfoCallback;
import com.bravano.vvportal.callback.BookPairCallback;
import com.bravano.vvportal.callback.ContentItemCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.data.dao.BabyInfoDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.fragment.BookShelfFragment;
import com.bravano.vvportal.fragment.bookstore.StorePageFragment;
import com.bravano.vvportal.fragment.data.BroadcastDataFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.News;
import com.bravano.vvportal.response.ContentResponse;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentNavigator;

import java.util.List;

/**
 * The launcher: the store's host. Its layout holds the store page's container, where the pages
 * opened from the store stack over it, and {@code container_fullscreen_book_store}, where a book's
 * full-screen detail is shown. At its start it gets the app's token, its member and its app info
 * from the server (AppInitializer), each step answering with a local broadcast tagged with this
 * screen's tag; with the app info it shows the app's first page. The store's rows call back here
 * to open what they show.
 */
public class BookStoreActivity extends FragmentActivity
        implements ReaderCallback, PlayerCallback, BookInfoCallback, BookPairCallback, ContentItemCallback {

    private static final String TAG_DATA = "FRAG_DATA";
    private static final String TAG_STORE_PAGE = "FRAG_STORE_PAGE";

    private final String initTag = "BookStoreActivity";

    /** The headless, retained cache that answers the store's data requests. */
    private BroadcastDataFragment dataFragment;

    private final BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("APP_INIT_TOKEN_SUCCESS" + initTag).equals(action)) {
                VVPApplication.instance.executor.execute(() -> initMember());
            } else if (("APP_INIT_MEMBER_SUCCESS" + initTag).equals(action)) {
                AppInitializer.queueAppInfoRequest(initTag, initTag);
            } else if (("app_get_app_info_success" + initTag).equals(action)) {
                showStorePage();
                com.bravano.vvportal.statistic.StatisticUploader.onAppStart();
            } else if ("setting_logout_success".equals(action) && intent.getIntExtra("KEY_WORKER_DATA", 0) == 1) {
                // The server ended the sign-in and the logged-in members are gone: the guest is
                // the member again.
                LoginStateHelper.logout();
                VVPApplication.instance.user = VVPApplication.instance.defaultChannelInfo;
                VVPApplication.instance.babyInfo = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);

        // Added at once, so its receiver listens before any store page sends a request. Being
        // retained, it is found again after a configuration change.
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (BroadcastDataFragment) fm.findFragmentByTag(TAG_DATA);
        if (dataFragment == null) {
            dataFragment = new BroadcastDataFragment();
            fm.beginTransaction().add(dataFragment, TAG_DATA).commitNow();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_INIT_TOKEN_SUCCESS" + initTag);
        filter.addAction("APP_INIT_MEMBER_SUCCESS" + initTag);
        filter.addAction("app_get_app_info_success" + initTag);
        filter.addAction("setting_logout_success");
        BroadcastHelper.registerReceiver(initReceiver, filter);
        VVPApplication.instance.executor.execute(() -> initToken());
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(initReceiver);
        super.onDestroy();
    }

    /** Asks for the token; with the keys already stored, goes on to the member. */
    private void initToken() {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        boolean stored;
        try {
            stored = AppInitializer.initToken(db, initTag, VVPApplication.instance.company.id, initTag, false);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        if (stored) {
            initMember();
        }
    }

    /** Takes the stored member and its baby, or asks the server for a guest member; then the app info. */
    private void initMember() {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        boolean stored;
        try {
            stored = AppInitializer.initAppInfo(db, initTag, initTag, false);
            if (stored) {
                // The stored member's baby, as its login fetched it and the Baby page changed it.
                VVPApplication.instance.babyInfo = BabyInfoDao.getInstance().getBabyInfo(db);
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        if (stored) {
            AppInitializer.queueAppInfoRequest(initTag, initTag);
        }
    }

    /**
     * Shows the first of the app info's pages, once: a page already shown (or restored) stays.
     * The page then reads its stored rows and asks the server for newer ones itself.
     */
    private void showStorePage() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG_STORE_PAGE) != null) {
            return;
        }
        ContentResponse appInfo = VVPApplication.instance.appSettings.appInfo;
        List<ContentResponse.Exercise> pages = appInfo == null ? null : appInfo.pages;
        if (pages == null || pages.isEmpty()) {
            showLoadFailure();
            return;
        }
        ContentResponse.Exercise page = pages.get(0);
        // Committed at once, so that a second answer finds the page already there.
        fm.beginTransaction()
                .add(R.id.container_book_store, StorePageFragment.newInstance(page.pageId, page.displayStyle), TAG_STORE_PAGE)
                .commitNowAllowingStateLoss();
        // A book whose lesson was playing when the app was left opens again (within a day).
        BookLauncher.getInstance().openLastBookAsync(this);
    }

    /** The store's data cache: page rows by page id, and each list's row positions by its tag. */
    public BroadcastDataFragment getPageCache() {
        return dataFragment;
    }

    public void showLoadFailure() {
        Toast.makeText(this, R.string.store_load_fail, Toast.LENGTH_SHORT).show();
    }

    /** This host shows nothing that depends on the journal row's state. */
    public void refreshJournalState(boolean refresh) {
    }

    // ---- the title bar ----

    public void onTitleReturnClick() {
        onBackPressed();
    }

    public void openSearch(String key, int layoutType) {
        FragmentNavigator.addSearchFragment(getSupportFragmentManager(), key, R.id.container_book_store, null, layoutType);
    }

    /** Edit has nothing to act on in the store; the store page keeps its button hidden. */
    public void onTitleEditClick() {
    }

    /** The bookshelf: the member's books and series, with their downloads. */
    public void onTitleDownloadClick() {
        BookShelfFragment.open(getSupportFragmentManager(), R.id.container_book_store);
    }

    /** The personal centre: messages, purchases, services, the member's and the baby's info. */
    public void onTitleManageClick() {
        FragmentNavigator.addOptionsFragment(getSupportFragmentManager(), "FRAG_PERSONAL", null, null, R.id.container_book_store);
    }

    // ---- what the store's rows open ----

    /** A book (or course) of a row. */
    @Override
    public void onContentOpen(BookInfo book) {
        openBook(book);
    }

    /** A slider's item. */
    @Override
    public void onItemSelected(BookInfo book) {
        openBook(book);
    }

    /**
     * A series of a row: a web series shows its pages, any other its books. A library group (no
     * series) opens only in its library (MicroLibActivity).
     */
    @Override
    public void onBookPosition(Book book, SeriesInfo series, boolean reading, int direction) {
        if (series == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (BookTypeUtil.isWebType(series.type)) {
            FragmentNavigator.addWebUrlDetailFragment(fm, R.id.container_book_store, null, this, book, series, false);
        } else {
            FragmentNavigator.addSeriesDetailFragment(fm, series.id, series.identifier, book.layoutType, series.companyIdentifier,
                    series.name, R.id.container_book_store, null, null, null);
        }
    }

    /** A book to buy: its detail page holds the purchase. */
    @Override
    public void onCommand(BookInfo2 bookInfo2, String jsPage) {
        if (bookInfo2 instanceof BookInfo) {
            openBookDetail((BookInfo) bookInfo2);
        }
    }

    /** A guest must log in first (the book waiting for it is VVPApplication.pendingBookId). */
    @Override
    public void onReaderReady() {
        startActivity(new Intent(this, LoginHostActivity.class));
    }

    /** A row's (or a category's) page of more books. */
    @Override
    public void onPlayerSetup(int channelId, String labelId, int channelType, String name, int layout, String columnCode, Book book) {
        FragmentNavigator.addMoreBookFragment(getSupportFragmentManager(), channelId, labelId, channelType, name, layout, columnCode,
                R.id.container_book_store, null, null, null, book);
    }

    /** A news item is a web page, opened at its address. */
    @Override
    public void onPageLoaded(News news) {
        if (!TextUtils.isEmpty(news.url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.url)));
        }
    }

    /** A row's own page: all its series. */
    @Override
    public void onBookLoaded(Book book) {
        FragmentNavigator.addMoreColumnFragment(getSupportFragmentManager(), R.id.container_book_store, book, false);
    }

    /** A category of a row. */
    @Override
    public void onBookError(Book book, Category category) {
        FragmentNavigator.addCategoryDetailFragment(getSupportFragmentManager(), R.id.container_book_store, category, null, this, null, book);
    }

    /**
     * A book with a detail page (always one with lessons, ResponseParser.parseBook) opens it;
     * any other opens to be read.
     */
    private void openBook(BookInfo book) {
        if (book.displayDetail == 1 || BookTypeUtil.hasDisplayDetail(book.type)) {
            openBookDetail(book);
        } else {
            BookLauncher.getInstance().openBookInfo(this, book);
        }
    }

    /** A course has its own detail page. */
    private void openBookDetail(BookInfo book) {
        FragmentManager fm = getSupportFragmentManager();
        if (BookTypeUtil.isCourse(book.type)) {
            FragmentNavigator.addCourseDetailFragment(fm, book.id, book.companyId, book.identifier, book.companyIdentifier,
                    R.id.container_book_store, null, null, this, null);
        } else {
            FragmentNavigator.addBookDetailFragment(fm, book.id, book.companyId, book.identifier, book.companyIdentifier,
                    R.id.container_book_store, null, null, this, null);
        }
    }
}
