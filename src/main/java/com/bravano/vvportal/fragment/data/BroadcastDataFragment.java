/*
 * Retained fragment that holds screen data and answers data requests sent as local broadcasts.
 * Screens store and read page, catalog, section, count and flag objects through its setters and
 * getters. onCreate registers DataReceiver, whose switch routes each request action to a handler
 * that either replies at once from a cached field or hands a load to
 * VVPApplication.instance.executor. Each loader opens database connections, queries a DAO or
 * repository, closes the connections in finally, and broadcasts a reply whose action and extra
 * keys the requesting screen must listen for. onDestroy unregisters the receiver.
 */
package com.bravano.vvportal.fragment.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao2;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.GroupedBuyRecords;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.microlib.model.LibraryItem;
import com.bravano.vvportal.microlib.search.SearchResult;
import com.bravano.vvportal.page.PageCatalog;
import com.bravano.vvportal.page.PageConfig;
import com.bravano.vvportal.page.PagePlan;
import com.bravano.vvportal.page.PageSettings;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state is written both by callers of the setters and by loader tasks on executor threads;
 * only seriesBooks is accessed under a lock.
 */
public class BroadcastDataFragment extends BaseFragment2 {

    private SparseIntArray pageIndex;
    private List<Category> categories;
    private List<Book> categoryList;
    private ArrayList<Book> seriesList;
    private ArrayList<BookInfo> bookSetList;
    private ArrayList<BookInfo> shelfItems;
    private PagePlan pagePlan;
    private PageConfig pageConfig;


    /**
     * Page id to loaded book list, filled by loadAndSendPages on worker threads; every read and
     * write synchronizes on this SparseArray. It is created in onCreate, so getSeriesBooks needs
     * onCreate to have run first.
     */
    private SparseArray<ArrayList<Book>> seriesBooks;

    private DataReceiver dataReceiver;

    /**
     * Outer key is the section key passed to putSection or getOrCreateSection; inner maps are
     * handed out live, so callers mutate them in place.
     */
    private Map<String, Map<String, List<LibraryItem>>> sectionCache = new HashMap<>();

    /**
     * Starts non-null, but setCountMap can replace it with null; getCountMap then recreates an
     * empty map.
     */
    private Map<String, Integer> countMap = new HashMap<>();

    private PageCatalog pageCatalog;
    private PageSettings pageSettings;
    /**
     * Catalog name to page index, created in onCreate, so putKeyedIndex and getKeyedIndex need
     * onCreate to have run first.
     */
    private HashMap<String, SparseIntArray> keyedIndexes;

    private Bitmap coverBitmap;

    private Map<String, Boolean> flagMap = new HashMap<>();

    private List<SearchResult> searchResults = new ArrayList<>();

    private List<LibraryItem> microlibItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        seriesBooks = new SparseArray<>();

        keyedIndexes = new HashMap<>();

        // A retained instance survives activity recreation, so the cached fields and the single
        // receiver registration last until the fragment is really destroyed.
        setRetainInstance(true);

        // Registered once here and undone in onDestroy, so every request broadcast is answered by
        // this one receiver.
        registerReceiver();
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ArrayList<BookInfo> getShelfItems() {
        return shelfItems;
    }

    public void setShelfItems(ArrayList<BookInfo> shelfItems) {
        this.shelfItems = shelfItems;
    }

    public void setPageIndex(SparseIntArray index) {
        pageIndex = index;
    }

    public void setPagePlan(PagePlan pagePlan) {
        this.pagePlan = pagePlan;
    }

    public void setPageConfig(PageConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    public void setPageCatalog(PageCatalog pageCatalog) {
        this.pageCatalog = pageCatalog;
    }

    public void setPageSettings(PageSettings pageSettings) {
        this.pageSettings = pageSettings;
    }

    public void putKeyedIndex(String catalog, SparseIntArray pageIndex) {
        keyedIndexes.put(catalog, pageIndex);
    }

    public void setBookSetList(ArrayList<BookInfo> bookSetList) {
        this.bookSetList = bookSetList;
    }

    public void setSearchResults(List<SearchResult> searchResults) {
        this.searchResults = searchResults;
    }

    public void setCountMap(Map<String, Integer> countMap) {
        this.countMap = countMap;
    }

    public void putSection(Map<String,List<LibraryItem>> section, String keyName) {
        sectionCache.put(keyName ,section);
    }


    public void clearCoverBitmap() {
        coverBitmap = null;
    }


    public SparseIntArray getPageIndex() {
        return pageIndex;
    }

    public PageCatalog getPageCatalog() {
        return pageCatalog;
    }


    public PagePlan getPagePlan() {
        return pagePlan;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    /**
     * Recreated lazily so callers never get null, even after setCountMap(null). A map created here
     * is kept and returned again on later calls.
     */
    public Map<String, Integer> getCountMap() {
        if (countMap == null) {
            countMap = new HashMap<>();
        }

        return countMap;
    }

    /**
     * Same lazy rule as getCountMap, covering a null passed to setFlagMap.
     */
    public Map<String, Boolean> getFlagMap() {
        if (flagMap == null) {
            flagMap = new HashMap<>();
        }

        return flagMap;
    }

    public List<SearchResult> getSearchResults() {
        return searchResults;
    }

    public List<LibraryItem> getMicrolibItems() {
        return microlibItems;
    }

    /**
     * Empties the three maps in place rather than replacing them, so maps callers already hold
     * also become empty. Lists, indexes, the page objects and the cover bitmap are left as they
     * are. The null checks cover maps nulled through setCountMap or setFlagMap.
     */
    public void clearCaches() {
        if (sectionCache != null) {
            sectionCache.clear();
        }

        if (countMap != null) {
            countMap.clear();
        }

        if (flagMap != null) {
            flagMap.clear();
        }
    }

    public ArrayList<Book> getSeriesList() {
        return seriesList;
    }

    public List<Book> getCategoryList() {
        return categoryList;
    }

    public SparseIntArray getKeyedIndex(String catalog) {
        return keyedIndexes.get(catalog);
    }

    public ArrayList<BookInfo> getBookSetList() {
        return bookSetList;
    }

    public void setMicrolibItems(List<LibraryItem> microlibItems) {
        this.microlibItems = microlibItems;
    }

    public void setFlagMap(Map<String, Boolean> flagMap) {
        this.flagMap = flagMap;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * First call with a key creates an empty map, stores it and returns it; later calls return
     * that same instance. For example, getOrCreateSection("12") twice yields one shared map.
     * putSection with the same key replaces it.
     */
    public Map<String, List<LibraryItem>> getOrCreateSection(String cid) {
        Map<String, List<LibraryItem>> section;
        section = sectionCache.get(cid);
        if (section == null) {
            section = new HashMap<>();
            sectionCache.put(cid, section);
        }
        return section;
    }


    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setCategoryList(List<Book> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Locks on the same object as the write in loadAndSendPages. Returns null for an id that has
     * never been loaded.
     */
    public ArrayList<Book> getSeriesBooks(int id) {
        synchronized (seriesBooks) {
            return seriesBooks.get(id);
        }
    }

    /**
     * Each action added here must also have a case in DataReceiver's switch; an action with no
     * case is received and ignored.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        dataReceiver = new DataReceiver();

        intentFilter.addAction("get_book_set_data");
        intentFilter.addAction("get_rec_data");
        intentFilter.addAction("get_category_data");
        intentFilter.addAction("get_service_data");
        intentFilter.addAction("bs_get_data");
        intentFilter.addAction("bs_series_get_data");
        intentFilter.addAction("per_get_purchase");
        intentFilter.addAction("per_get_msg");
        intentFilter.addAction("search_get_keyword");
        intentFilter.addAction("search_get_record");
        BroadcastHelper.registerReceiver(dataReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    /**
     * Inner class, so handlers reach the fragment's fields directly. A null action is ignored, and
     * actions without a matching case fall through the switch with no reply.
     */
    class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            switch (action) {
                case "get_book_set_data":
                    handleBookSetGet(intent);
                    break;
                case "get_rec_data":
                    handlePageGet(intent);
                    break;
                case "get_category_data":
                    handleCategoryGet(intent);
                    break;
                case "get_service_data":
                    handleServiceGet(intent);
                    break;
                case "bs_get_data":
                    handleShelfUpdate(intent);
                    break;
                case "bs_series_get_data":
                    handleSeriesGet(intent);
                    break;
                case "per_get_purchase":
                    handlePurchaseGet(intent);
                    break;
                // The message request is served by handlePageRequest, which loads MessageItem rows
                // for the current user.
                case "per_get_msg":
                    handlePageRequest(intent);
                    break;
                case "search_get_keyword":
                    asyncLoadSearchKeywords();
                    break;
                case "search_get_record":
                    asyncLoadSearchRecords();
                    break;
            }
        }
    }

    private void asyncLoadSearchKeywords() {
        VVPApplication.instance.executor.execute(this::loadSearchKeywords);
    }

    /**
     * Runs on the executor. If the query throws, the error is logged and no reply is sent, so a
     * screen waiting for search_return_keyword receives nothing. closeDatabase in finally matches
     * the openDatabase call on both paths.
     */
    private void loadSearchKeywords() {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            ArrayList<String> keywords = BookDataRepository.getInstance().loadSearchKeywords(dbConnection);
            sendSearchKeywords(keywords);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }

    }

    private void asyncLoadSearchRecords() {
        VVPApplication.instance.executor.execute(this::loadSearchRecords);
    }

    /**
     * Same pattern as loadSearchKeywords, replying with search_return_record.
     */
    private void loadSearchRecords() {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            ArrayList<String> records = BookDataRepository.getInstance().loadSearchRecords(dbConnection);
            sendSearchRecords(records);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * With no logged-in user the request is dropped and no bs_return_data reply is sent.
     */
    private void requestShelfData(boolean local) {
        if (VVPApplication.instance.user != null) {
            VVPApplication.instance.executor.execute(() -> loadShelfData(local));
        }
    }

    /**
     * Opens the main connection and then the content pool connection, and closes both in finally.
     * The repository's map is read under the keys "shelf" and "record". Only the shelf list is
     * sorted, newest date first; a missing shelf list is passed on as a null extra. The raw
     * ArrayList values are cast without a check.
     */
    private void loadShelfData(boolean isLocal) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();
        try {
            HashMap<String, ArrayList> map = BookShelfDao2.getInstance().getShelfAndRecords(dbConnection, connection2);
            ArrayList<BookEntry> shelfItems = map.get("shelf");

            if (shelfItems != null) {
                Collections.sort(shelfItems, (lhs, rhs) -> compareByDateDesc(lhs, rhs));
            }

            sendBookSetData(isLocal, shelfItems, map.get("record"));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * WHETHER_GET_DB_DATA defaults to true, so the cached seriesList is reused only when the
     * sender passes false and the list is non-empty. The cached path replies at once on the
     * receiving thread; the load path replies later from a worker. Either way, the reply carries
     * only the flags, and screens read the data through getSeriesList.
     */
    private void handleBookSetGet(Intent intent) {
        boolean isGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPager = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean getIsScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (isGetDbData || seriesList == null || seriesList.isEmpty()) {
            VVPApplication.instance.executor.execute(() -> loadSeriesData(whetherClearPager, getIsScroll));
        } else {
            sendBookSetReturn(whetherClearPager, getIsScroll);
        }
    }

    /**
     * The cache check is keyed by PAGE_DATA_ID. When a reload is needed but no id was sent (pid
     * stays -1), nothing is loaded and no reply is broadcast. The tag becomes part of the reply
     * action, so only the screen that sent it hears the answer.
     */
    private void handlePageGet(Intent intent) {
        boolean isGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean whetherClearPager = intent.getBooleanExtra("WHETHER_CLEAR_PAGER_POSITION", false);
        boolean getIsScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        String tag = intent.getStringExtra("PAGE_DATA_PAGE_VOLLEY_TAG");
        int pid = intent.getIntExtra("PAGE_DATA_ID", -1);
        int ctid = intent.getIntExtra("CHANNEL_APP_ID", -1);

        ArrayList<Book> books = getSeriesBooks(pid);

        if (isGetDbData || books == null || books.isEmpty()) {
            if (pid != -1) {
                VVPApplication.instance.executor.execute(() -> loadAndSendPages(pid, ctid, whetherClearPager, getIsScroll, tag));
            }
        } else {
            sendPageReturn(whetherClearPager, getIsScroll, tag);
        }
    }

    /**
     * Reuses the cached categories unless a reload is asked for or the list is empty. The reply
     * carries only the scroll flag.
     */
    private void handleCategoryGet(Intent intent) {
        boolean isGetDbData = intent.getBooleanExtra("WHETHER_GET_DB_DATA", true);
        boolean getIsScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);

        if (isGetDbData || categories == null || categories.isEmpty()) {
            VVPApplication.instance.executor.execute(() -> loadCategories(getIsScroll));
        } else {
            sendCategoryData(getIsScroll);
        }
    }

    /**
     * Service data is never cached here; every request reloads it.
     */
    private void handleServiceGet(Intent intent) {
        boolean getIsScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        VVPApplication.instance.executor.execute(() -> loadServiceData(getIsScroll));
    }

    private void handleShelfUpdate(Intent intent) {
        boolean ifLocalData = intent.getBooleanExtra("KEY_BS_UPDATE_FLAG", false);
        requestShelfData(ifLocalData);
    }

    /**
     * A request without a series id (-1) is ignored and gets no reply.
     */
    private void handleSeriesGet(Intent intent) {
        int sid = intent.getIntExtra("KEY_BOOKSHELF_SERIES_ID", -1);
        boolean payState = intent.getBooleanExtra("KEY_BOOKSHELF_SERIES_PAY_STATUS", false);

        if (sid != -1) {
            asyncLoadRecords(sid, payState);
        }
    }

    private void handlePurchaseGet(Intent intent) {
        boolean isScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        VVPApplication.instance.executor.execute(() -> loadPurchaseData(isScroll));
    }

    /**
     * The user's id and type are read on the receiving thread, and those values are passed to the
     * loader. A request made while no user is logged in is dropped with no reply.
     */
    private void handlePageRequest(Intent intent) {
        if (VVPApplication.instance.user != null) {
            int perId = VVPApplication.instance.user.id;
            int channelId = VVPApplication.instance.user.type;
            boolean isScroll = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
            VVPApplication.instance.executor.execute(() -> loadPageData(perId, channelId, isScroll));
        }
    }

    /**
     * The user is checked again on the worker, because it can become null after the request was
     * accepted. In that case no reply is sent, but the connection is still opened and closed.
     */
    private void loadServiceData(boolean getIsScroll) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            if (VVPApplication.instance.user != null) {
                ArrayList<ArrayList<ServiceItem>> data = BookDataRepository.getInstance().loadServiceItems(
                        dbConnection,
                        VVPApplication.instance.user.id
                );

                sendServiceData(data, getIsScroll);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * The result is stored in categories before the reply is sent, so the cache check in
     * handleCategoryGet sees it on later requests.
     */
    private void loadCategories(boolean getIsScroll) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();

        try {
            categories = BookDataRepository.getInstance().loadCategoryList(dbConnection, -1);
            sendCategoryData(getIsScroll);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Loads with fixed arguments, not values from the intent. seriesList is assigned before
     * sendBookSetReturn, so a screen reacting to the reply finds the new list through
     * getSeriesList.
     */
    private void loadSeriesData(boolean whetherClearPager, boolean isScroll) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

        try {
            seriesList = BookDataRepository.getInstance().loadSeriesBooks(dbConnection, connection2, 5, 1490604340);

            sendBookSetReturn(whetherClearPager, isScroll);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * The local list shadows the field, hence this.seriesBooks. It is stored under the lock before
     * the reply is sent, so getSeriesBooks(pid) called on receipt returns the new list.
     */
    private void loadAndSendPages(int pid, int ctid, boolean isClear, boolean getIsScroll, String tag) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

        try {
            ArrayList<Book> seriesBooks = BookDataRepository.getInstance().loadSeriesBooks(dbConnection, connection2, pid, ctid);
            synchronized (this.seriesBooks) {
                this.seriesBooks.put(pid, seriesBooks);
            }

            sendPageReturn(isClear, getIsScroll, tag);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * No cache: each purchase request queries PurchaseDao and sends the grouped records inside the
     * reply itself.
     */
    private void loadPurchaseData(boolean getIsScroll) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

        try {
            ArrayList<GroupedBuyRecords> groupedPurchase = PurchaseDao.getInstance().getGroupedBuyRecords(dbConnection, connection2);

            sendPurchaseData(groupedPurchase, getIsScroll);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * pid and channelId are the user's id and type captured in handlePageRequest. The message list
     * travels in the reply under KEY_DATA_FRAG_DATA.
     */
    private void loadPageData(int pid, int channelId, boolean isScroll) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

        try {
            ArrayList<MessageItem> messageItems = BookDataRepository.getInstance().loadMessages(dbConnection, connection2, pid, channelId);
            sendMsgData(messageItems, isScroll);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private void asyncLoadRecords(int sid, boolean payState) {
        VVPApplication.instance.executor.execute(() -> loadRecords(sid, payState));
    }

    /**
     * Fetches the book id list first on the main connection, then passes it with sid and payState
     * into loadSeriesInfo. The remaining arguments are fixed.
     */
    private void loadRecords(int sid, boolean payState) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 connection2 = ContentDbPool.getInstance().openDatabase();

        try {
            ArrayList<String> bids = PurchaseDao.getInstance().getSeriesBookIds(dbConnection);
            SeriesInfo info = BookDataRepository.getInstance().loadSeriesInfo(dbConnection, connection2, sid, true, payState, bids, true, -1);
            sendSeriesData(info);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    /**
     * The boolean is echoed under KEY_BS_UPDATE_FLAG, the same key the request used, so the
     * receiver can tell which kind of update this reply answers.
     */
    private void sendBookSetData(boolean b, ArrayList bookSetList, ArrayList recordList) {
        Intent intent = new Intent("bs_return_data");
        intent.putExtra("KEY_DATA_FRAG_DATA", bookSetList);
        intent.putExtra("KEY_DATA_FRAG_DATA_2", recordList);
        intent.putExtra("KEY_BS_UPDATE_FLAG", b);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Carries only the two flags back; the series data itself is read through getSeriesList.
     */
    private void sendBookSetReturn(boolean whetherClearPager, boolean getIsScroll) {
        Intent intent = new Intent("return_book_set_data");
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPager);
        intent.putExtra("WHETHER_SCROLL_RV", getIsScroll);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendCategoryData(boolean getIsScroll) {
        Intent intent = new Intent("return_category_data");
        intent.putExtra("WHETHER_SCROLL_RV", getIsScroll);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendServiceData(ArrayList<ArrayList<ServiceItem>> data, boolean getIsScroll) {
        Intent intent = new Intent("return_service_data");
        intent.putExtra("KEY_DATA_FRAG_DATA", data);
        intent.putExtra("WHETHER_SCROLL_RV", getIsScroll);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * The action is plain concatenation: tag "home" gives "return_page_datahome", and a missing
     * tag gives "return_page_datanull".
     */
    private void sendPageReturn(boolean whetherClearPager, boolean getIsScroll, String tag) {
        Intent intent = new Intent("return_page_data" + tag);
        intent.putExtra("WHETHER_SCROLL_RV", getIsScroll);
        intent.putExtra("WHETHER_CLEAR_PAGER_POSITION", whetherClearPager);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendMsgData(ArrayList<MessageItem> messageItems, boolean isScroll) {
        Intent intent = new Intent("per_return_msg");
        intent.putExtra("KEY_DATA_FRAG_DATA", messageItems);
        intent.putExtra("WHETHER_SCROLL_RV", isScroll);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendPurchaseData(ArrayList<GroupedBuyRecords> groupedPurchase, boolean getIsScroll) {
        Intent intent = new Intent("per_return_purchase");
        intent.putExtra("KEY_DATA_FRAG_DATA", groupedPurchase);
        intent.putExtra("WHETHER_SCROLL_RV", getIsScroll);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * SeriesInfo has to be Serializable or Parcelable for this putExtra overload to compile.
     */
    private void sendSeriesData(SeriesInfo info) {
        Intent intent = new Intent("bs_series_return_data");
        intent.putExtra("KEY_DATA_FRAG_DATA", info);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendSearchKeywords(ArrayList<String> keywords) {
        Intent intent = new Intent("search_return_keyword");
        intent.putExtra("KEY_DATA_FRAG_DATA", keywords);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    private void sendSearchRecords(ArrayList<String> records) {
        Intent intent = new Intent("search_return_record");
        intent.putExtra("KEY_DATA_FRAG_DATA", records);

        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Arguments are swapped to give descending order. For dates 100 and 200, Long.compare(200,
     * 100) returns 1, so the entry dated 200 sorts first. Long.compare avoids the overflow that
     * subtracting the dates could cause.
     */
    private static int compareByDateDesc(BookEntry lhs, BookEntry rhs) {
        return Long.compare(rhs.date, lhs.date);
    }
}
