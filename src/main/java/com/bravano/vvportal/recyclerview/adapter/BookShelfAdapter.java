/*
 * Shows a bookshelf as a header row followed by book and series entries, so adapter position p
 * maps to items[p - 1]. Rows record their positions while bound: books through putValue, series in
 * positionMap. The id-based status, progress and removal methods use those records, then confirm
 * the id before changing a row. Each book status change also queues, on the application executor,
 * a recalculation of every downloaded series containing that book, and changed rows are reported
 * through handler2. setBooks replaces the list and then compares old and new entries on the
 * executor to pause or stop downloads.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.download.queue.DownloadQueueManager;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.recyclerview.adapter2.PlayableListAdapter;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;
import com.bravano.vvportal.recyclerview.viewholder.HeaderHolder;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

public class BookShelfAdapter extends PlayableListAdapter {
    /**
     * Maps a series id to its adapter position and is filled in onBindViewHolder;
     * SparseIntArray.get returns 0 for an unknown id, which the callers' position > 0 checks treat
     * as not found because 0 is the header.
     */
    private SparseIntArray positionMap;
    private ArrayList<BookEntry> items;
    /**
     * Receives message 0 carrying a series row position when a background recalculation changes
     * that series' status or progress.
     */
    private final Handler handler2;
    /**
     * Set when the header is bound and null until then, so setHeaderBitmap does nothing before the
     * first bind.
     */
    private HeaderHolder headerHolder;
    private HeaderHolder.HeaderListener headerListener;
    /**
     * Contents of the header row; setBooks refills it in place, and deleteSeries returns this same
     * list.
     */
    private ArrayList<BookInfo> headerBooks;

    public BookShelfAdapter(Context context, Handler handler, Handler handler2, BookItemHolder.BookItemListener callback, HeaderHolder.HeaderListener headerListener) {
        super(context, handler, callback);
        this.handler2 = handler2;
        positionMap = new SparseIntArray();
        items = new ArrayList<>();
        headerBooks = new ArrayList<>();
        this.headerListener = headerListener;
    }

    /**
     * Queues the clean-up of downloads, media and stored data on the executor, then at once
     * removes the entry and its position record on the calling thread; the broadcast sent differs
     * for books and series.
     */
    private void deleteBook(BookEntry bookEntry) {
        runItemTaskAsync(bookEntry);

        items.remove(bookEntry);

        if (BookTypeUtil.isBook(bookEntry.itemType)) {
            removeValue(bookEntry.item.id);
            BroadcastHelper.sendDetailCollRemoved(bookEntry.item.id);
        } else {
            positionMap.delete(bookEntry.item.id);
            BroadcastHelper.sendSeriesCollRemoved(bookEntry.item.id);
        }
    }

    private void handleDoneStatus(BookEntry localBookEntry, BookEntry cloudBookEntry) {
        boolean needPause;
        // non-book entries count as type 3
        int cloudBookType = BookTypeUtil.isBook(cloudBookEntry.itemType) ? ((BookInfo) cloudBookEntry.item).type : 3;
        int localBookType = BookTypeUtil.isBook(localBookEntry.itemType) ? ((BookInfo) localBookEntry.item).type : 3;
        // 当前类型不一样时
        needPause = cloudBookType != localBookType && checkNeedPauseByType(cloudBookEntry, cloudBookType);
        // Example: a local book of type 1 whose matching new entry has type 3 and is not
        // downloaded gives needPause true; if both are type 3, nothing is paused, whatever the
        // download state.
        if (needPause) {
            pauseDownload(cloudBookEntry);
        }
    }

    private void pauseDownload(BookEntry bookEntry) {
        // An entry with status 3 keeps its status and its download is left running.
        if (bookEntry.item.downloadStatus != 3) {
            bookEntry.item.downloadStatus = 2;
            DownloadManager.stopDownload(bookEntry);
        }
    }

    /**
     * Runs on the executor with a snapshot of the previous items; a null or empty new list skips
     * the whole pass, so nothing is paused or stopped.
     */
    private void handleBooks(ArrayList<BookEntry> cloudBooks, ArrayList<BookEntry> localLists) {
        if (cloudBooks == null || cloudBooks.isEmpty()) {
            return;
        }

        // local books missing from the new list stay in the copy
        ArrayList<BookEntry> copy = new ArrayList<>(localLists);

        // Each old entry is matched to at most one new entry by both itemType and id, so a book
        // and a series that share an id do not match.
        for (int i = 0; i < localLists.size(); i++) {
            BookEntry localBookEntry = localLists.get(i);
            for (BookEntry cloudBookEntry : cloudBooks) {
                boolean isSameClass = cloudBookEntry.itemType == localBookEntry.itemType;
                boolean isSameID = cloudBookEntry.item.id == localBookEntry.item.id;
                // 满足2个条件才处理 同一本书
                if (isSameClass && isSameID) {
                    handleDoneStatus(localBookEntry, cloudBookEntry);
                    copy.remove(localBookEntry);
                    break;
                }
            }
        }

        // Whatever is left in the copy had no counterpart in the new list, so its download is
        // stopped; for example, old entries A and B with a new list of A and C leave B in the
        // copy.
        for (BookEntry removeAfterSyncBookEntry : copy) {
            DownloadManager.stopDownload(removeAfterSyncBookEntry);
        }
    }

    /**
     * Called after deleteBook has already removed the entry; for a non-book entry, every member
     * book still on the shelf is deleted too. For both kinds, the list-updated broadcast and the
     * database delete of the entry itself run, and the live headerBooks list is returned.
     */
    private ArrayList<BookInfo> deleteSeries(BookEntry bookEntry) {
        if (bookEntry.itemType != BookTypeUtil.ITEM_BOOK) {
            SeriesInfo seriesInfo = (SeriesInfo) bookEntry.item;
            ArrayList<String> ids = seriesInfo.bookIds;
            if (!ids.isEmpty()) {
                removeItemsByIds(ids);
            }
        }

        BroadcastHelper.sendItemListUpdated();

        DbTaskRunner.deleteEntry(bookEntry);

        return headerBooks;
    }

    /**
     * Member ids are strings, so each book id is converted with String.valueOf before the contains
     * check. Matches are collected first because deleteBook removes from items, and removing while
     * iterating items with for-each would throw.
     */
    private void removeItemsByIds(ArrayList<String> ids) {
        // collect the books whose ids are in the list
        ArrayList<BookEntry> checkItems = new ArrayList<>();
        for (BookEntry item : items) {
            if (BookTypeUtil.isBook(item.itemType)) {
                if (ids.contains(String.valueOf(item.item.id))) {
                    checkItems.add(item);
                }
            }
        }

        // The matched entries are removed from the database in one call before each goes through
        // deleteBook.
        DbTaskRunner.deleteEntries(checkItems);

        for (BookEntry checkItem : checkItems) {
            deleteBook(checkItem);
        }
    }

    /**
     * Exceptions from the comparison are printed and dropped so they do not escape on the executor
     * thread.
     */
    private void handleBooksSafely(ArrayList cloudBooks, ArrayList localLists) {
        try {
            handleBooks(cloudBooks, localLists);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books are found through getValue and series through positionMap; any other type gives -1.
     */
    private int getSeriesPosition(int bookId, int bookType) {
        if (BookTypeUtil.isBook(bookType)) {
            return getValue(bookId);
        } else if (BookTypeUtil.isSeries(bookType)) {
            return getPositionFromMap(bookId);
        }

        return -1;
    }

    public void updateDownloadPosition(int bookId, int bookType, PeriodGoods periodGoods) {
        int position = getSeriesPosition(bookId, bookType);
        // Position 0 is the header row, so only positions above 0 can name an entry.
        if (position > 0) {
            BookEntry bookEntry = getItemAt(position);
            if (bookEntry != null) {
                notifyItemChanged(position);
            }
        }
    }

    private boolean checkNeedPauseByType(BookEntry val, int bookType) {
        // Type 3 pauses only when the item is not yet downloaded, and type 2 only when app
        // settings exist and downloadMode is 2; every other type returns false.
        return bookType == 3 ? !val.item.downloaded
                : bookType == 2 && VVPApplication.instance.appSettings != null && VVPApplication.instance.appSettings.downloadMode == 2;
    }

    private void updateDownloadStatus(int bookId, int status) {
        // The series recalculation runs off the calling thread; it is synchronized with setBooks,
        // removeBookById and clearAll, which change items.
        VVPApplication.instance.executor.execute(() -> updateDonwloadProgress(bookId, status));
    }

    /**
     * Static, so it works only on the entry it is given and touches no adapter state.
     */
    private static void runBookTasks(BookEntry bookEntry) {
        DbConnection2 dbConnection = ContentDbPool.getInstance().openDatabase();
        try {
            // Read before stopDownload, so it reflects the queue as it was before this entry's
            // download was stopped; it is then passed to clearData.
            boolean hasTask = DownloadQueueManager.getInstance().hasMatchingItem(bookEntry);

            DownloadManager.stopDownload(bookEntry);

            BookLauncher.getInstance().stopMediaForBooks(bookEntry);

            BookLauncher.getInstance().clearBookData(dbConnection, bookEntry);

            BookLauncher.getInstance().clearData(bookEntry, hasTask);

            BroadcastHelper.sendItemListUpdated();
        } finally {
            // The pooled connection is closed in finally, so it is released even when one of the
            // clean-up steps throws.
            ContentDbPool.getInstance().closeDatabase();
        }
    }

    private BookEntry getItemAt(int position) {
        // Converts an adapter position to an items index by subtracting the header row; positions
        // past the end return null.
        if (position - 1 < items.size()) {
            return items.get(position - 1);
        }

        return null;
    }

    private int getPositionFromMap(int bookId) {
        return positionMap.get(bookId);
    }

    private void runItemTaskAsync(BookEntry bookEntry) {
        VVPApplication.instance.executor.execute(() -> BookShelfAdapter.runBookTasks(bookEntry));
    }

    private synchronized void updateDonwloadProgress(int bookId, int status) {
        // 同步UI
        try {
            for (int i = 0; i < items.size(); i++) {
                BookEntry val = items.get(i);
                // Only series whose item is marked downloaded are recalculated; books and other
                // series are skipped.
                boolean eval = BookTypeUtil.isSeries(val.itemType) && val.item.downloaded;
                if (eval) {
                    SeriesInfo infoItem = (SeriesInfo) val.item;
                    // 更新同系列中的书状态包含当前bookId
                    if (infoItem.bookIds.contains(String.valueOf(bookId))) {

                        // The result holds the series' new status in [0] and its progress in [1];
                        // null leaves the series unchanged.
                        int[] states = BookLayoutUtil.calcSeriesStatus(infoItem, bookId, status, val.item.downloadStatus);
                        if (states != null) {
                            int downloadStatus = val.item.downloadStatus;
                            int progress = val.item.downloadProgress;

                            val.item.downloadStatus = states[0];
                            val.item.downloadProgress = states[1];

                            int position4 = getPositionFromMap(val.item.id);

                            // A message is sent only when the series has a recorded position above
                            // 0 and its status or progress actually changed, so a recalculation
                            // that changes nothing sends nothing.
                            boolean needUpdate = position4 > 0 && (downloadStatus != states[0] || progress != states[1]);

                            if (needUpdate && handler2 != null) {
                                // The refresh is handed to handler2 with the row position as the
                                // message object, rather than notifying the adapter from this
                                // executor thread.
                                Message msg = handler2.obtainMessage(0, position4);
                                handler2.sendMessage(msg);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public void setHeaderBitmap(Bitmap bitmap, boolean isWhiteIcon) {
        if (headerHolder != null) {
            headerHolder.setBitmap(bitmap, isWhiteIcon);
        }
    }

    public synchronized void setBooks(final ArrayList<BookEntry> books, final ArrayList<BookInfo> headBooks) {

        // A null headBooks keeps the current header; a non-null one, even an empty one, replaces
        // it.
        if (headBooks != null) {
            headerBooks.clear();
            headerBooks.addAll(headBooks);
        }

        if (books != null) {
            if (!books.isEmpty()) {
                final ArrayList<BookEntry> copy = new ArrayList<>(items);// 线程中使用的备份 新数据将被处理 重叠的部分跳过 剩下的部分就是要删除的
                // The comparison works on the snapshot and the caller's list after this method
                // returns, so it never reads items while they are being replaced.
                VVPApplication.instance.executor.execute(() -> BookShelfAdapter.this.handleBooksSafely(books, copy));
            }

            // Position records are dropped with the old entries and rebuilt as rows are bound
            // again after notifyDataSetChanged; a null books leaves items and positions as they
            // were and only refreshes.
            clearValues();
            items.clear();
            positionMap.clear();

            items.addAll(books);
        }

        notifyDataSetChanged();
    }

    public synchronized ArrayList<BookInfo> removeBookById(int bookId, int bookType) {
        ArrayList<BookInfo> result = null;

        int position = getSeriesPosition(bookId, bookType);
        if (position > 0) {
            BookEntry bookEntry = getItemAt(position);
            // The entry must match both id and type, so a stale position that now holds another
            // entry is left alone and null is returned.
            if (bookEntry != null && bookEntry.item.id == bookId && bookEntry.itemType == bookType) {

                deleteBook(bookEntry);

                result = deleteSeries(bookEntry);
            }
        }

        // The whole list is refreshed even when nothing was removed, because a removal shifts
        // every later position.
        notifyDataSetChanged();

        return result;
    }

    public void waitingBook(int bookId) {

        // The series recalculation is queued before the book's own row is updated, and it runs
        // whether or not the book is found here.
        updateDownloadStatus(bookId, 1);

        int bookPosition = getValue(bookId);
        if (bookPosition > 0) {
            BookEntry bookEntry = getItemAt(bookPosition);

            if (bookEntry != null && bookEntry.item.id == bookId) {
                // A progress of 0 becomes 3 before status 1 is set; any other progress value is
                // kept.
                if (bookEntry.item.downloadProgress == 0) {
                    bookEntry.item.downloadProgress = 3;
                }
                bookEntry.item.downloadStatus = 1;
            }
            notifyItemChanged(bookPosition);
        }
    }

    /**
     * The series recalculation gets status 0 while the book itself is set to 1, and only when
     * isBookEntryAvailable allows it.
     */
    public void processingBook(int bookId, int bookProgressNum) {

        updateDownloadStatus(bookId, 0);

        int bookPosition = getValue(bookId);
        if (bookPosition > 0) {
            BookEntry bookEntry = getItemAt(bookPosition);

            if (bookEntry != null && bookEntry.item.id == bookId) {
                boolean canProcess = BookshelfTasks.isBookEntryAvailable(bookEntry);

                if (canProcess) {
                    bookEntry.item.downloadProgress = bookProgressNum;
                    if (bookEntry.item.downloadStatus != 1)
                        bookEntry.item.downloadStatus = 1;

                    // Nothing is refreshed when the entry is not available, so the row keeps
                    // showing its previous progress.
                    notifyItemChanged(bookPosition);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later changes, and any change they make
     * reaches the adapter without notification.
     */
    public ArrayList<BookEntry> getItems() {
        return items;
    }

    public void pauseBook(int bookId) {

        updateDownloadStatus(bookId, 2);

        int bookPosition = getValue(bookId);
        if (bookPosition > 0) {
            BookEntry bookEntry = getItemAt(bookPosition);

            if (bookEntry != null && bookEntry.item.id == bookId) {
                bookEntry.item.downloadStatus = 2;

                notifyItemChanged(bookPosition);
            }
        }
    }

    public void completeBook(int bookId) {

        updateDownloadStatus(bookId, 3);

        int bookPosition = getValue(bookId);
        if (bookPosition > 0) {
            BookEntry bookEntry = getItemAt(bookPosition);

            if (bookEntry != null && bookEntry.item.id == bookId) {
                bookEntry.item.downloadStatus = 3;

                notifyItemChanged(bookPosition);
            }
        }
    }

    public synchronized void clearAll() {
        // Clears book positions, entries, header books and series positions together, so no stale
        // position record remains.
        clearValues();

        items.clear();
        headerBooks.clear();
        positionMap.clear();

        notifyDataSetChanged();
    }

    public void waitingAtMobileStatus(int bookId) {

        updateDownloadStatus(bookId, 4);

        int bookPosition = getValue(bookId);
        if (bookPosition > 0) {
            BookEntry bookEntry = getItemAt(bookPosition);

            if (bookEntry != null && bookEntry.item.id == bookId) {
                if (bookEntry.item.downloadProgress == 0) {
                    bookEntry.item.downloadProgress = 3;
                }
                bookEntry.item.downloadStatus = 4;

                notifyItemChanged(bookPosition);
            }
        }
    }

    public void removeProgress(int bookId) {
        // Looks up with type 2 through getSeriesPosition, then requires the entry itself to be a
        // series before zeroing its read progress.
        int position = getSeriesPosition(bookId, 2);
        if (position > 0) {
            BookEntry bookEntry = getItemAt(position);
            if (bookEntry != null && bookEntry.item.id == bookId && BookTypeUtil.isSeries(bookEntry.itemType)) {
                SeriesInfo seriesInfo = (SeriesInfo) bookEntry.item;
                seriesInfo.readProgress = 0;

                notifyItemChanged(position);
            }
        }

        // The stored read progress is cleared even when no matching row is shown.
        DbTaskRunner.clearReadProgress(bookId);
    }

    @Override
    public void onItemSelected(int position) {
        // getItemAt applies the header offset, so position 1 clears the first entry's new flag.
        BookEntry bookEntry = getItemAt(position);

        if (bookEntry != null) {
            bookEntry.isNew = false;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the header
        if (position == 0) {
            // View type 0 is the header and 1 is every entry; onCreateViewHolder relies on the
            // same two values.
            return 0;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = ((HeaderHolder) holder);
            headerHolder.bindModel(headerBooks);
            // Keeps the bound header so that setHeaderBitmap can reach it later.
            this.headerHolder = headerHolder;
        } else if (holder instanceof BookItemHolder) {
            BookEntry bookEntry = items.get(position - 1);
            if (BookTypeUtil.isBook(bookEntry.itemType)) {
                // Positions are recorded as adapter positions that include the header; for
                // example, the first entry is recorded as 1, which getItemAt turns back into index
                // 0.
                putValue(bookEntry.item.id, position);
            } else {
                positionMap.put(bookEntry.item.id, position);
            }
            ((BookItemHolder) holder).bindModel(bookEntry, position, 2);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_book_shelf_header, parent, false);
            holder = new HeaderHolder(view, this);

            ((HeaderHolder) holder).setListener(headerListener);
        } else {
            View view = inflater.inflate(R.layout.holder_book_shelf_book_item, parent, false);
            holder = new BookItemHolder(view, this, handler, coverWidth, coverHeight, paddingStart, paddingEnd);
            ((BookItemHolder) holder).setListener(callback);
        }

        return holder;
    }
}
