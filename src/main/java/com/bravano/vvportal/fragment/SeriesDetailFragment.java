package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookDetailLoader;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.callback.ErrorCallback;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.callback.ValueCallback;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.SeriesResult;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.recyclerview.adapter.CourseListAdapter2;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextBinder;

import java.util.Map;

/**
 * A series' detail: its head (view_detail_state: cover, price, whether it is bought, whether it is
 * on the bookshelf), its intro and its books. It shows the stored series at once, then the
 * server's (BookDetailLoader answers "detail_success" or "detail_fail" with this page's tag). The
 * shelf button puts the series on the member's bookshelf through the same loader. A tapped book
 * opens through the host's ReaderCallback; a failed load calls the ErrorCallback (there is no book
 * to give it), and closing the page (popped, not recreated) the RefreshCallback.
 */
public class SeriesDetailFragment extends PageFragment {

    private static final String KEY_SERIES_ID = "KEY_SERIES_ID";
    private static final String KEY_COLUMN_CODE = "KEY_COLUMN_CODE";
    private static final String KEY_LAYOUT = "KEY_LAYOUT";
    private static final String KEY_CATEGORY_CODE = "KEY_CATEGORY_CODE";
    private static final String KEY_MORE_BTN_NAME = "KEY_MORE_BTN_NAME";
    private static final String KEY_TIME = "KEY_TIME";

    private static final int COLUMNS = 3;

    /** The flags of this page's "detail_*" broadcasts: the series' load, and the shelf's insert. */
    private static final int FLAG_LOAD = 0;
    private static final int FLAG_ADD_SHELF = 1;

    private ErrorCallback errorCallback;
    private ValueCallback valueCallback;

    private int seriesId;
    private String tag;
    private boolean serverShown;
    private SeriesInfo series;
    private boolean inShelf;
    private CourseListAdapter2 adapter;
    private DetailReceiver detailReceiver;

    /**
     * columnCode and categoryCode are the series' and its company's identifiers, which the detail
     * request sends; moreBtnName is the title the page shows, the series' name when empty.
     */
    public static SeriesDetailFragment newInstance(int channelId, String columnCode, int layout, String categoryCode,
                                                   String moreBtnName, long now) {
        Bundle args = new Bundle();
        args.putInt(KEY_SERIES_ID, channelId);
        args.putString(KEY_COLUMN_CODE, columnCode);
        args.putInt(KEY_LAYOUT, layout);
        args.putString(KEY_CATEGORY_CODE, categoryCode);
        args.putString(KEY_MORE_BTN_NAME, moreBtnName);
        args.putLong(KEY_TIME, now);
        SeriesDetailFragment f = new SeriesDetailFragment();
        f.setArguments(args);
        return f;
    }

    public void setCallbacks(ErrorCallback errorCallback, ValueCallback valueCallback, RefreshCallback refreshCallback) {
        this.errorCallback = errorCallback;
        this.valueCallback = valueCallback;
        setRefreshCallback(refreshCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        seriesId = requireArguments().getInt(KEY_SERIES_ID);
        tag = getClass().getSimpleName() + requireArguments().getLong(KEY_TIME);
        detailReceiver = new DetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("detail_success" + tag);
        filter.addAction("detail_fail" + tag);
        filter.addAction("series_detail_del_coll_success");
        BroadcastHelper.registerReceiver(detailReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_series_detail, 0);
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(requireArguments().getString(KEY_MORE_BTN_NAME));
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        adapter = new CourseListAdapter2(requireActivity(), null, new CourseFilter(getResources()), COLUMNS, readerCallback);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.btn_detail_shelf).setOnClickListener(v -> addToShelf());
        VVPApplication.instance.executor.execute(this::loadSeries);
        return view;
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(detailReceiver);
        super.onDestroy();
    }

    /** Runs on the executor: the stored series, then the request for the server's. */
    private void loadSeries() {
        int memberId = VVPApplication.instance.user == null ? 0 : VVPApplication.instance.user.id;
        DbConnection dc = DbConnectionManager.getInstance().openDatabase();
        DbConnection2 dc2 = ContentDbPool.getInstance().openDatabase();
        try {
            SeriesInfo stored = BookDataRepository.getInstance().loadSeriesInfo(dc, dc2, seriesId, true, false, null, false, -1);
            boolean storedInShelf = BookShelfDao.getInstance().getShelfItemExists(dc, seriesId, 2, memberId) == 1;
            if (stored != null) {
                BroadcastHelper.mainHandler.post(() -> {
                    // the server's series may have come first
                    if (!serverShown) {
                        inShelf = storedInShelf;
                        showSeries(stored);
                    }
                });
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
            ContentDbPool.getInstance().closeDatabase();
        }
        Bundle args = requireArguments();
        ServerApi.loadSeriesInfo(true, seriesId, args.getString(KEY_COLUMN_CODE), 1, args.getString(KEY_CATEGORY_CODE), null,
                new RequestCallback() {
                    @Override
                    public void onSuccess(String response, Map<String, String> headers) {
                        BookDetailLoader.reloadBookAsync(tag, FLAG_LOAD, response, memberId, true);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        BroadcastHelper.mainHandler.post(() -> onLoadFailed());
                    }
                });
    }

    private void showSeries(SeriesInfo series) {
        View view = getView();
        if (view == null) {
            return;
        }
        this.series = series;
        if (TextUtils.isEmpty(requireArguments().getString(KEY_MORE_BTN_NAME))) {
            ((TextView) view.findViewById(R.id.tv_page_title)).setText(series.name);
        }
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(series.intro);
        adapter.setCourses(series.books);
        bindState();
    }

    /**
     * The head: the cover, the price (a series is free, or bought as a whole: charge type 3, as
     * BookshelfTasks.isBookEntryAvailable has it) and the shelf.
     */
    private void bindState() {
        View view = getView();
        if (view == null || series == null) {
            return;
        }
        ImageLoader2.loadImage((NetworkImageView) view.findViewById(R.id.iv_detail_cover),
                ImageLoader2.getCoverUrl(series.cover, series.name, series.updateTime));
        TextView tvPrice = view.findViewById(R.id.tv_detail_price);
        TextView tvState = view.findViewById(R.id.tv_detail_state);
        if (BookTypeUtil.isPaidType(series.chargeType)) {
            TextBinder.setPrice(getResources(), tvPrice, series.price);
            tvState.setText(series.purchased ? R.string.detail_bought : R.string.detail_not_bought);
        } else {
            tvPrice.setText(R.string.sts_13022);
            tvState.setText(null);
        }
        view.findViewById(R.id.tv_detail_shelf).setVisibility(inShelf ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_detail_shelf).setVisibility(inShelf ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the series on the member's shelf (BookDetailLoader.queueBookLoad: the member, the
     * series, its type, its company and their identifiers).
     */
    private void addToShelf() {
        if (series == null || VVPApplication.instance.user == null) {
            return;
        }
        BookDetailLoader.queueBookLoad(tag, FLAG_ADD_SHELF, VVPApplication.instance.user.id, series.id, 2,
                series.companyId, series.companyIdentifier, series.identifier, true);
    }

    private void onLoadFailed() {
        if (errorCallback != null) {
            errorCallback.onContentError(null);
        }
    }

    /**
     * The loader answers any parsed reply as a success: only status 1 with a series is one. The
     * shelf's insert answers with its row id; the bookshelf tells when it took the series off.
     */
    class DetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("series_detail_del_coll_success".equals(action)) {
                if (intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1) == seriesId) {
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
                    BroadcastHelper.sendSeriesCollAdded(seriesId);
                } else {
                    Toast.makeText(context, R.string.detail_add_shelf_fail, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (success) {
                SeriesResult result = (SeriesResult) intent.getSerializableExtra("KEY_WORKER_DATA");
                if (result != null && result.status == 1 && result.series != null) {
                    serverShown = true;
                    inShelf = result.inShelf == 1;
                    showSeries(result.series);
                    return;
                }
            }
            onLoadFailed();
        }
    }
}
