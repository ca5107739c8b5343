package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Tourism.app.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookdetail.DialogHelper;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.Map;

/**
 * The detail page of one book, opened over the store (FragmentNavigator). It shows the stored
 * book at once, then the server's detail (BookDetailLoader answers "detail_success" or
 * "detail_fail" with this page's tag). Its head (view_detail_state) shows the cover, the price,
 * whether the book is bought or can be tried, and whether it is on the bookshelf; its buttons read
 * the book (or offer it for sale, or have a guest log in first, by the book's charge type) and put
 * it on the bookshelf. A failed load goes to the ErrorCallback with the book as far
 * as it is known; closing the page (popped, not recreated) calls the RefreshCallback, so the page
 * below shows what changed here.
 */
public abstract class BaseDetailFragment extends PageFragment {

    private static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_TIME = "KEY_TIME";

    /** The flags of this page's "detail_*" broadcasts: the detail's load, and the shelf's insert. */
    private static final int FLAG_LOAD = 0;
    private static final int FLAG_ADD_SHELF = 1;

    protected ValueCallback valueCallback;
    protected ErrorCallback errorCallback;
    protected PlayerCallback playerCallback;

    protected int itemId;
    protected int companyId;
    protected String identifier;
    protected String companyIdentifier;
    /** The tag of this page's detail broadcasts: the class and the time the page was opened. */
    protected String tag;
    /** The book as far as it is known: the stored one, then the server's. */
    protected BookInfo book;
    protected boolean inShelf;

    private DetailReceiver detailReceiver;

    /** The host, which opens its login screen for a guest. */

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
        setRefreshCallback(refreshCallback);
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
        filter.addAction("book_detail_del_coll_success");
        filter.addAction("PAY_BC_PAY_SUCCESS");
        BroadcastHelper.registerReceiver(detailReceiver, filter);
    }

    /**
     * The title bar's back closes the page, the head's buttons (on a page that has the head) act;
     * then the detail is loaded into the new views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        if (view.findViewById(R.id.btn_detail_action) != null) {
            view.findViewById(R.id.btn_detail_action).setOnClickListener(v -> onAction());
            view.findViewById(R.id.btn_detail_shelf).setOnClickListener(v -> addToShelf());
        }
        VVPApplication.instance.executor.execute(this::loadDetail);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(detailReceiver);
        super.onDestroy();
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
        int memberId = VVPApplication.instance.user == null ? 0 : VVPApplication.instance.user.id;
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dc2 = ContentDbPool.getInstance().openDatabase();
        try {
            BookInfo stored = BookDataRepository.getInstance().getBook(dc, dc2, itemId);
            boolean storedInShelf = BookShelfDao.getInstance().getShelfItemExists(dc, itemId, 1, memberId) == 1;
            if (stored != null) {
                BroadcastHelper.mainHandler.post(() -> onStoredBook(stored, storedInShelf));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        ServerApi.loadBookInfo(true, 1, companyIdentifier, identifier, itemId, null, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> headers) {
                BookDetailLoader.loadBookForFlagAsync(tag, FLAG_LOAD, response, memberId, true);
            }

            @Override
            public void onFailure(Throwable t) {
                BroadcastHelper.mainHandler.post(() -> onLoadFailed());
            }
        });
    }

    private void onStoredBook(BookInfo stored, boolean storedInShelf) {
        // the server's detail may have come first
        if (book == null && getView() != null) {
            book = stored;
            inShelf = storedInShelf;
            showBook(stored, null);
            bindState();
        }
    }

    /**
     * The head of the page: the cover, the price labels, the purchase state (bought, or the trial
     * part of a book that can't be read whole yet: BookshelfTasks.isBookInfoAvailable), the shelf,
     * and the action that the book's charge type allows.
     */
    private void bindState() {
        View view = getView();
        if (view == null || book == null || view.findViewById(R.id.btn_detail_action) == null) {
            return;
        }
        ImageLoader2.loadImage((NetworkImageView) view.findViewById(R.id.iv_detail_cover), ImageLoader2.getCoverUrl(book));
        BookLayoutUtil.bindPriceLabels(book, view.findViewById(R.id.tv_detail_price_origin), view.findViewById(R.id.tv_detail_price));

        TextView tvState = view.findViewById(R.id.tv_detail_state);
        if (book.purchased) {
            tvState.setText(R.string.detail_bought);
        } else if (BookshelfTasks.isBookInfoAvailable(book)) {
            tvState.setText(null);
        } else if (book.trialCount > 0) {
            tvState.setText(getString(R.string.detail_trial, book.trialCount));
        } else {
            tvState.setText(R.string.detail_not_bought);
        }

        view.findViewById(R.id.tv_detail_shelf).setVisibility(inShelf ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_detail_shelf).setVisibility(inShelf ? View.GONE : View.VISIBLE);

        TextView btnAction = view.findViewById(R.id.btn_detail_action);
        int access = BookLayoutUtil.getFreeActionType(book.chargeType, book.purchased);
        if (access == 2) {
            btnAction.setText(R.string.detail_buy);
        } else if (access == 1) {
            btnAction.setText(R.string.detail_login);
        } else {
            BookLayoutUtil.setStatusText(btnAction, book.type, getResources());
        }
        btnAction.setVisibility(View.VISIBLE);
    }

    /**
     * The action button, by what the book's charge type allows (BookLayoutUtil.getFreeActionType):
     * a book that is free or bought is read; one that must be bought is offered for sale (the pay
     * dialog, for its first valid period goods); for one free to members a guest is asked to log in
     * (by the host, which has the login screen).
     */
    private void onAction() {
        int access = BookLayoutUtil.getFreeActionType(book.chargeType, book.purchased);
        if (access == 0) {
            BookLauncher.getInstance().openBookInfo(requireActivity(), book);
        } else if (access == 1) {
            Toast.makeText(requireContext(), R.string.detail_need_login, Toast.LENGTH_SHORT).show();
            if (readerCallback != null) {
                readerCallback.onReaderReady();
            }
        } else {
            DialogHelper.showPayDialog(getParentFragmentManager(), book.id, 1, book.type, book.identifier, (int) book.price,
                    book.companyIdentifier, ImageLoader2.getCoverUrl(book), book.name, null, false,
                    PayFlow.findFirstValidItem(book.periodGoodsList), null, book.author, null, book.companyId, false);
        }
    }

    /**
     * Puts the book on the member's shelf (BookDetailLoader.queueBookLoad, which syncs the item:
     * its arguments are the member, the book, its type, its company and their identifiers).
     */
    private void addToShelf() {
        if (book == null || VVPApplication.instance.user == null) {
            return;
        }
        BookDetailLoader.queueBookLoad(tag, FLAG_ADD_SHELF, VVPApplication.instance.user.id, book.id, 1,
                book.companyId, book.companyIdentifier, book.identifier, true);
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

    /**
     * The loader answers any parsed reply as a success: only status 1 with a book is one. The
     * shelf's insert answers with its row id; the bookshelf tells when it took the book off; after
     * a payment the detail is loaded again.
     */
    class DetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("PAY_BC_PAY_SUCCESS".equals(action)) {
                // bought: the server's detail tells it
                VVPApplication.instance.executor.execute(BaseDetailFragment.this::loadDetail);
                return;
            }
            if ("book_detail_del_coll_success".equals(action)) {
                if (intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == itemId) {
                    inShelf = false;
                    bindState();
                }
                return;
            }
            boolean success = ("detail_success" + tag).equals(action);
            if (intent.getIntExtra("KEY_WORKER_FLAG", FLAG_LOAD) == FLAG_ADD_SHELF) {
                if (success) {
                    inShelf = true;
                    bindState();
                    BroadcastHelper.sendDetailCollAdded(itemId);
                } else {
                    Toast.makeText(context, R.string.detail_add_shelf_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (success) {
                BookDetail detail = (BookDetail) intent.getSerializableExtra("KEY_WORKER_DATA");
                if (detail != null && detail.status == 1 && detail.book != null) {
                    book = detail.book;
                    inShelf = detail.inShelf == 1;
                    if (getView() != null) {
                        showBook(detail.book, detail);
                        bindState();
                    }
                    return;
                }
            }
            onLoadFailed();
        }
    }
}
