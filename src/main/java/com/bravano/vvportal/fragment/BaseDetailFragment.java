package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.Map;

/**
 * The detail page of one book, opened over the store (FragmentNavigator). It shows the stored
 * book at once, then the server's detail (BookDetailLoader answers "detail_success" or
 * "detail_fail" with this page's tag). A failed load goes to the ErrorCallback with the book as
 * far as it is known; closing the page (popped, not recreated) calls the RefreshCallback, so the
 * page below shows what changed here.
 */
public abstract class BaseDetailFragment extends BaseFragment2 {

    private static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_TIME = "KEY_TIME";

    protected ValueCallback valueCallback;
    protected ErrorCallback errorCallback;
    protected PlayerCallback playerCallback;
    protected RefreshCallback refreshCallback;

    protected int itemId;
    protected int companyId;
    protected String identifier;
    protected String companyIdentifier;
    /** The tag of this page's detail broadcasts: the class and the time the page was opened. */
    protected String tag;
    /** The book as far as it is known: the stored one, then the server's. */
    protected BookInfo book;

    private DetailReceiver detailReceiver;

    /** The arguments of a detail page: the book, its company, and the time that ends its tag. */
    protected static Bundle detailArgs(int itemId, int companyId, String identifier, String companyIdentifier, long now) {
        Bundle args = new Bundle();
        args.putInt(KEY_ITEM_ID, itemId);
        args.putInt(KEY_COMPANY_ID, companyId);
        args.putString(KEY_IDENTIFIER, identifier);
        args.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        args.putLong(KEY_TIME, now);
        return args;
    }

    public void setCallbacks(ValueCallback valueCallback, ErrorCallback errorCallback, PlayerCallback playerCallback, RefreshCallback refreshCallback) {
        this.valueCallback = valueCallback;
        this.errorCallback = errorCallback;
        this.playerCallback = playerCallback;
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        itemId = args.getInt(KEY_ITEM_ID);
        companyId = args.getInt(KEY_COMPANY_ID);
        identifier = args.getString(KEY_IDENTIFIER);
        companyIdentifier = args.getString(KEY_COMPANY_IDENTIFIER);
        tag = getClass().getSimpleName() + args.getLong(KEY_TIME);

        detailReceiver = new DetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("detail_success" + tag);
        filter.addAction("detail_fail" + tag);
        BroadcastHelper.registerReceiver(detailReceiver, filter);
    }

    /** The title bar's back closes the page; then the detail is loaded into the new views. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        VVPApplication.instance.executor.execute(this::loadDetail);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(detailReceiver);
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    /** Shows the book: the stored one first, then again with the server's detail. */
    protected abstract void showBook(BookInfo book, BookDetail detail);

    protected void setTitle(String title) {
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_page_title)).setText(title);
        }
    }

    /** Runs on the executor: the stored book, then the request for the server's detail. */
    private void loadDetail() {
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dc2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookInfo stored = BookDataRepository.getInstance().getBook(dc, dc2, itemId);
            if (stored != null) {
                BroadcastHelper.mainHandler.post(() -> onStoredBook(stored));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        int memberId = VVPApplication.instance.user == null ? 0 : VVPApplication.instance.user.id;
        ServerApi.loadBookInfo(true, 1, companyIdentifier, identifier, itemId, null, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                BookDetailLoader.loadBookForFlagAsync(tag, 0, response, memberId, true);
            }

            @Override
            public void onFailure(Throwable t) {
                BroadcastHelper.mainHandler.post(() -> onLoadFailed());
            }
        });
    }

    private void onStoredBook(BookInfo stored) {
        // the server's detail may have come first
        if (book == null && getView() != null) {
            book = stored;
            showBook(stored, null);
        }
    }

    private void onLoadFailed() {
        if (errorCallback != null) {
            BookInfo failed = book;
            if (failed == null) {
                failed = new BookInfo();
                failed.id = itemId;
                failed.companyId = companyId;
                failed.identifier = identifier;
                failed.companyIdentifier = companyIdentifier;
            }
            errorCallback.onContentError(failed);
        }
    }

    /** The loader answers any parsed reply as a success: only status 1 with a book is one. */
    class DetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (("detail_success" + tag).equals(intent.getAction())) {
                BookDetail detail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
                if (detail != null && detail.status == 1 && detail.book != null) {
                    book = detail.book;
                    if (getView() != null) {
                        showBook(detail.book, detail);
                    }
                    return;
                }
            }
            onLoadFailed();
        }
    }
}
