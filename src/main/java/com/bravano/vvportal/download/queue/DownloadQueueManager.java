/*
 * Keeps two in-memory lists of Book downloads: an active list and a pending list waiting to be
 * merged into it. Every method locks DownloadLock's shared instance, which PdfTaskQueue also
 * locks, so both classes' lists change under one monitor. Books enter the pending list through
 * addPending, for example from pauseAll. saveAndSync later copies offline and selection flags from
 * matching active entries, saves each pending book through DownloadManager, moves it into the
 * active list and empties the pending list. Position in the active list matters, since
 * addDownloading, getLastDownloading and isLastDownloading treat its front and end differently.
 */
package com.bravano.vvportal.download.queue;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.download2.DownloadManager;
import com.bravano.vvportal.entity.BookEntry;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;

import java.util.ArrayList;

public class DownloadQueueManager {
    private static volatile DownloadQueueManager instance;

    /**
     * Active downloads, in an order that addDownloading sets by putting a book at the front or the
     * end.
     */
    private ArrayList<Book> downloadingItems = new ArrayList<>();

    /**
     * Books waiting for saveAndSync to merge them into downloadingItems.
     */
    private ArrayList<Book> pendingItems = new ArrayList<>();

    private DownloadQueueManager() {}

    public static DownloadQueueManager getInstance() {
        if (instance == null) {
            synchronized (DownloadQueueManager.class) {
                if (instance == null) {
                    instance = new DownloadQueueManager();
                }
            }
        }
        return instance;
    }

    public Book findDownloadingById(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int len = downloadingItems.size();
            for (int i = 0; i < len; i++) {
                if (downloadingItems.get(i).bookId == bookId) {
                    return downloadingItems.get(i);
                }
            }
            return null;
        }
    }

    public Book findPendingById(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int len = pendingItems.size();
            for (int i = 0; i < len; i++) {
                if (pendingItems.get(i).bookId == bookId) {
                    return pendingItems.get(i);
                }
            }
            return null;
        }
    }

    public void saveAndSync(DbConnection2 db) {
        synchronized (DownloadLock.getInstance()) {
            int newSize = pendingItems.size();
            // With nothing pending the call returns at once and the active list is untouched.
            if (newSize <= 0) {
                return;
            }
            int size = downloadingItems.size();
            // If any active book is selected, every pending book loses its selection during the
            // first outer pass, so only a matching active entry can set it again.
            boolean hasSelected = false;
            for (int i = 0; i < size; i++) {
                if (downloadingItems.get(i).isSelected) {
                    hasSelected = true;
                    break;
                }
            }
            // For each pending book whose id matches an active one, offline becomes the OR of both
            // and selection is copied from the active entry. Example: active book 7 offline,
            // pending book 7 not offline gives pending book 7 offline. With an empty active list
            // this loop does nothing and the pending flags stand.
            for (int i = 0; i < size; i++) {
                Book oldBook = downloadingItems.get(i);
                for (int j = 0; j < newSize; j++) {
                    Book newBook = pendingItems.get(j);
                    if (hasSelected && i == 0) {
                        newBook.isSelected = false;
                    }
                    if (oldBook.bookId == newBook.bookId) {
                        newBook.isOffline = oldBook.isOffline | newBook.isOffline;
                        newBook.isSelected = oldBook.isSelected;
                    }
                }
            }
            for (int i = 0; i < newSize; i++) {
                Book book = pendingItems.get(i);
                // Each book is tried on its own. An exception is logged and the loop goes on to
                // the next book. Selected books are appended to the end of the active list, others
                // go to its front.
                try {
                    DownloadManager.saveDownloadInfo(db, book);
                    if (book.isSelected) {
                        addDownloading(book, true);
                    } else {
                        addDownloading(book, false);
                    }
                    DownloadManager.updatePdfStatus(db, book.pdfStatus, book.bookId, book.memberId);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
            // The pending list is emptied even when some saves failed.
            clearPendingItems();
        }
    }

    /**
     * Active entries with the book's id become selected and all others deselected; if none
     * matches, every entry ends up deselected.
     */
    public void updateSelection(Book book) {
        synchronized (DownloadLock.getInstance()) {
            for (Book temp : downloadingItems) {
                if (temp.bookId == book.bookId) {
                    temp.isSelected = true;
                } else {
                    temp.isSelected = false;
                }
            }
        }
    }

    /**
     * An equal entry is removed first so the book is not held twice. needCache true appends it at
     * the end, false inserts it at index 0.
     */
    public void addDownloading(Book book, boolean needCache) {
        synchronized (DownloadLock.getInstance()) {
            if (downloadingItems.contains(book)) {
                downloadingItems.remove(book);
            }
            if (needCache) {
                downloadingItems.add(book);
                return;
            }
            downloadingItems.add(0, book);
        }
    }

    public boolean hasDownloadingOf(SeriesInfo si) {
        synchronized (DownloadLock.getInstance()) {
            // Series ids are held as strings, so each active id is converted before the check; an
            // empty series gives false.
            if (!si.bookIds.isEmpty()) {
                for (Book book : downloadingItems) {
                    if (si.bookIds.contains(String.valueOf(book.bookId))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public boolean hasMatchingItem(BookEntry entry) {
        synchronized (DownloadLock.getInstance()) {
            for (Book book : downloadingItems) {
                // A single-book entry is compared by id; any other entry is cast to SeriesInfo and
                // its id list searched.
                if (BookTypeUtil.isBook(entry)) {
                    if (book.bookId == entry.item.id) {
                        return true;
                    } else {
                        continue;
                    }
                }
                if (((SeriesInfo) entry.item).bookIds.contains(String.valueOf(book.bookId))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A copy of the active list, in its order. */
    public ArrayList<Book> getDownloadingItems() {
        // Returns a copy, so callers can iterate without holding the lock.
        synchronized (DownloadLock.getInstance()) {
            return new ArrayList<>(downloadingItems);
        }
    }

    public Book getLastDownloading() {
        synchronized (DownloadLock.getInstance()) {
            // Returns null when the active list is empty.
            int lastIndex = downloadingItems.size() - 1;
            if (lastIndex >= 0) {
                return downloadingItems.get(lastIndex);
            }
            return null;
        }
    }

    public Book removeDownloadingById(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int len = downloadingItems.size();
            // Removes and returns only the first entry with that id, or null if none has it.
            for (int i = 0; i < len; i++) {
                if (downloadingItems.get(i).bookId == bookId) {
                    return downloadingItems.remove(i);
                }
            }
            return null;
        }
    }

    public void pauseAll(DbConnection2 db) {
        synchronized (DownloadLock.getInstance()) {
            // Each active book has its stored status reset and is queued as pending, but the
            // active list itself is left as it is.
            for (Book book : downloadingItems) {
                DownloadManager.resetDownloadStatus(db, book.bookId, book.memberId);
                addPending(book);
            }
        }
    }

    public void deselectOthers(Book book) {
        synchronized (DownloadLock.getInstance()) {
            // Acts only when the given book is selected: other entries are deselected and those
            // with its id take its values through updateFrom.
            if (book.isSelected) {
                for (Book temp : downloadingItems) {
                    if (temp.bookId != book.bookId) {
                        temp.isSelected = false;
                    } else {
                        temp.updateFrom(book);
                    }
                }
            }
        }
    }

    public void clearPendingItems() {
        synchronized (DownloadLock.getInstance()) {
            pendingItems.clear();
        }
    }

    public void removeAllFromDb(DbConnection2 db) {
        synchronized (DownloadLock.getInstance()) {
            // Resets each active book's stored status without touching the in-memory list.
            for (Book book : downloadingItems) {
                DownloadManager.resetDownloadStatus(db, book.bookId, book.memberId);
            }
        }
    }

    public boolean containsId(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            for (Book book : downloadingItems) {
                if (book.bookId == bookId) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean containsItem(Book book) {
        synchronized (DownloadLock.getInstance()) {
            // Uses List.contains and so equals, unlike containsId, which compares book ids.
            return downloadingItems.contains(book);
        }
    }

    public void clearDownloadingItems() {
        synchronized (DownloadLock.getInstance()) {
            downloadingItems.clear();
        }
    }

    public boolean isLastDownloading(Book book) {
        synchronized (DownloadLock.getInstance()) {
            // Compares by book id; false when the active list is empty.
            int lastIndex = downloadingItems.size() - 1;
            if (lastIndex >= 0) {
                return downloadingItems.get(lastIndex).bookId == book.bookId;
            }
            return false;
        }
    }

    public void removePendingById(int bookId) {
        synchronized (DownloadLock.getInstance()) {
            int len = pendingItems.size();
            // Removes only the first pending entry with that id.
            for (int i = 0; i < len; i++) {
                if (pendingItems.get(i).bookId == bookId) {
                    pendingItems.remove(i);
                    break;
                }
            }
        }
    }

    public void addPending(Book book) {
        synchronized (DownloadLock.getInstance()) {
            // Adding a book again moves it to the end instead of listing it twice.
            if (pendingItems.contains(book)) {
                pendingItems.remove(book);
            }
            pendingItems.add(book);
        }
    }
}
