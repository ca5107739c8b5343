package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.recyclerview.adapter.BookShelfAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.HeaderHolder;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentNavigator;

import java.util.ArrayList;

/**
 * The member's bookshelf: the books read last in its head, then its books and series with their
 * download state (BookShelfAdapter). The data fragment reads the shelf from the database
 * ("bs_get_data", answered by "bs_return_data"); after the first read the shelf is synced with the
 * cloud (BookshelfTasks: the member's purchase records, and the books of its series), and read
 * again when a sync is done ("bs_success"), or when a detail page puts something on it. A tap
 * reads a book that can be read (BookshelfTasks.isBookEntryAvailable), shows the others through the
 * host (their detail tells how to get them), and opens a series' detail; a long press takes the
 * entry off the shelf, with its downloads and files. The entries show the download state that
 * DownloadManager tells; a tap on it pauses a download, or resumes a book's paused one.
 */
public class BookShelfFragment extends PageFragment
        implements BookItemHolder.BookItemListener, HeaderHolder.HeaderListener {

    private static final String TAG = "FRAG_BOOKSHELF";

    /** The flags of the cloud sync's "bs_success": the purchase records, and the shelf's series. */
    private static final int FLAG_RECORDS = 71;
    private static final int FLAG_SERIES = 73;

    private BookShelfAdapter adapter;
    private ShelfReceiver shelfReceiver;

    /** Refreshes a series' row whose download state BookShelfAdapter recalculated (what 0, obj position). */
    private final Handler rowHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 0 && adapter != null) {
            adapter.notifyItemChanged((Integer) msg.obj);
        }
        return true;
    });

    /** Opens the bookshelf over the store, once: a shelf already open stays. */
    public static void open(FragmentManager manager, int container) {
        if (manager.findFragmentByTag(TAG) == null) {
            FragmentTransaction t = FragmentNavigator.beginFadeTransaction(manager);
            t.addToBackStack(null);
            t.add(container, new BookShelfFragment(), TAG);
            t.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_bookshelf, R.string.page_bookshelf);

        // The head takes the whole width; the entries as many columns as BookLayoutUtil.calcBookItemSize sizes them for.
        int columns = DeviceUtil.isPad() ? (DeviceUtil.isLandscape() ? 6 : 4) : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? columns : 1;
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_page_list);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookShelfAdapter(getContext(), BroadcastHelper.mainHandler, rowHandler, this, this);
        recyclerView.setAdapter(adapter);

        shelfReceiver = new ShelfReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bs_return_data");
        filter.addAction("bs_success");
        filter.addAction("book_detail_add_coll_success");
        filter.addAction("series_detail_add_coll_success");
        filter.addAction("add_coll_to_bs");
        filter.addAction("rec_refresh_data_to_bs");
        filter.addAction(DownloadManager.ACTION_BOOK_STATE);
        BroadcastHelper.registerReceiver(shelfReceiver, filter);
        requestShelf(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(shelfReceiver);
        super.onDestroyView();
    }

    /** local: a read after the cloud sync (or a change made here), which starts no sync of its own. */
    private void requestShelf(boolean local) {
        Intent intent = new Intent("bs_get_data");
        intent.putExtra("KEY_BS_UPDATE_FLAG", local);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /** The cloud sync: the member's purchase records, and the books of the series on the shelf. */
    private void syncWithCloud(ArrayList<BookEntry> shelf) {
        if (VVPApplication.instance.user == null) {
            return;
        }
        String identifier = VVPApplication.instance.user.identifier;
        BookshelfTasks.fetchForCurrentUser(identifier, null);
        BookshelfTasks.syncSeriesItems(identifier, null, shelf);
    }

    @SuppressWarnings("unchecked")
    private void showShelf(Intent intent) {
        View view = getView();
        if (view == null) {
            return;
        }
        ArrayList<BookEntry> shelf = (ArrayList<BookEntry>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        ArrayList<BookInfo> records = (ArrayList<BookInfo>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA_2");
        if (shelf == null) {
            shelf = new ArrayList<>();
        }
        adapter.setBooks(shelf, records);
        showEmpty();
        if (!intent.getBooleanExtra("KEY_BS_UPDATE_FLAG", false)) {
            syncWithCloud(shelf);
        }
    }

    private void showEmpty() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.tv_page_text).setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBookClick(BookEntry entry, int position) {
        if (BookTypeUtil.isBook(entry.itemType)) {
            openBook((BookInfo) entry.item);
        } else {
            SeriesInfo series = (SeriesInfo) entry.item;
            adapter.removeProgress(series.id);
            FragmentNavigator.addSeriesDetailFragment(getParentFragmentManager(), series.id, series.identifier, 0,
                    series.companyIdentifier, series.name, getId(), null, null, null);
        }
    }

    @Override
    public void onBookLongClick(BookEntry entry, int position) {
        adapter.removeBookById(entry.item.id, entry.itemType);
        showEmpty();
    }

    @Override
    public void onDownloadClick(BookEntry entry, int position) {
        int status = entry.item.downloadStatus;
        if (status == 1) {
            DownloadManager.stopDownload(entry);
        } else if ((status == 2 || status == 4) && BookTypeUtil.isBook(entry.itemType)) {
            DownloadLock.getInstance().startBook(entry.item.id, 1, true, false);
        }
    }

    /** A book's download state (1 downloading, or queued at 0%; 2 paused, 3 done, 4 waiting for Wi-Fi). */
    private void showDownloadState(Intent intent) {
        int bookId = intent.getIntExtra(DownloadManager.KEY_BOOK_ID, 0);
        int progress = intent.getIntExtra(DownloadManager.KEY_DOWNLOAD_PROGRESS, 0);
        switch (intent.getIntExtra(DownloadManager.KEY_DOWNLOAD_STATUS, 0)) {
            case 1:
                if (progress == 0) {
                    adapter.waitingBook(bookId);
                } else {
                    adapter.processingBook(bookId, progress);
                }
                break;
            case 2:
                adapter.pauseBook(bookId);
                break;
            case 3:
                adapter.completeBook(bookId);
                break;
            case 4:
                adapter.waitingAtMobileStatus(bookId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderBookClick(BookInfo book) {
        openBook(book);
    }

    private void openBook(BookInfo book) {
        if (BookshelfTasks.isBookInfoAvailable(book)) {
            BookLauncher.getInstance().openBookInfo(requireActivity(), book);
        } else if (readerCallback != null) {
            readerCallback.onContentOpen(book);
        }
    }

    class ShelfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("bs_return_data".equals(action)) {
                showShelf(intent);
            } else if ("bs_success".equals(action)) {
                int flag = intent.getIntExtra("KEY_WORKER_FLAG", -1);
                if (flag == FLAG_RECORDS || flag == FLAG_SERIES) {
                    requestShelf(true);
                }
            } else if (DownloadManager.ACTION_BOOK_STATE.equals(action)) {
                showDownloadState(intent);
            } else {
                requestShelf(true);
            }
        }
    }
}
