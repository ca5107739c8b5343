/*
 * Holds three lists of DownloadParam tasks (main, secondary and PDF), plus saved copies of the
 * secondary and PDF lists, all guarded by DownloadLock's shared instance. chooseNextTask peeks at
 * a list front chosen by the processing book's type and reports which list it came from without
 * removing anything. backupTasks copies the secondary and PDF lists aside. restoreTasks clears all
 * three lists and moves the saved copies back into secondary and PDF. Getters hand out the live
 * lists and setters swap in the caller's lists, so holders of those lists see each other's
 * changes.
 */
package com.bravano.vvportal.download.queue;

import android.util.Pair;

import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.download2.DownloadLock;
import com.bravano.vvportal.viewer.pdf.data.entity.Book;
import com.bravano.vvportal.viewer.pdf.data.entity.DownloadParam;

import java.util.ArrayList;

public class PdfTaskQueue {
    private static volatile PdfTaskQueue instance;
    private ArrayList<DownloadParam> mainTasks = new ArrayList<>();
    private ArrayList<DownloadParam> secondaryTasks = new ArrayList<>();
    private ArrayList<DownloadParam> pdfTasks = new ArrayList<>();

    private ArrayList<DownloadParam> savedTasks = new ArrayList<>();
    private ArrayList<DownloadParam> savedPdfTasks = new ArrayList<>();

    private PdfTaskQueue() {}

    public static PdfTaskQueue getInstance() {
        if (instance == null) {
            synchronized (PdfTaskQueue.class) {
                if (instance == null) {
                    instance = new PdfTaskQueue();
                }
            }
        }
        return instance;
    }

    // source: 0 = main queue, 1 = secondary queue, 2 = pdf queue
    public Pair<DownloadParam, Integer> chooseNextTask(Book processing) {
        // The peek and isEmpty helpers lock the same monitor again, which Java allows. The
        // returned pair's task can itself be null when the lists consulted are empty.
        synchronized (DownloadLock.getInstance()) {
            if (processing == null) {
                return null;
            }
            int source = 0;
            DownloadParam param = null;
            // For media-and-PDF books the main task is kept only when its type is -1, 11, 15 or 1;
            // otherwise secondary is tried, then PDF. Example: main front has type 3, secondary is
            // empty and PDF holds a task, so the PDF task is returned with source 2. If both are
            // empty, the main task, or null, is returned with source 0.
            if (BookTypeUtil.isMediaAndPdf(processing.bookType)) {
                param = peekMainTask();
                if (param == null || param.type != -1 && param.type != 11
                        && param.type != 15 && param.type != 1) {
                    if (!isSecondaryEmpty()) {
                        param = peekSecondaryTask();
                        source = 1;
                    } else if (!isPdfEmpty()) {
                        param = peekPdfTask();
                        source = 2;
                    }
                }
            } else if (BookTypeUtil.isMediaOnly(processing.bookType)) {
                // Media-only books draw from the main list alone.
                param = peekMainTask();
            } else {
                // Other book types prefer PDF: a non-empty PDF list's front wins with source 2,
                // otherwise the main front with source 0.
                param = peekMainTask();
                if (!isPdfEmpty()) {
                    param = peekPdfTask();
                    source = 2;
                }
            }

            return new Pair<>(param, source);
        }
    }

    public void removeTask(DownloadParam task) {
        synchronized (DownloadLock.getInstance()) {
            // Only the main list is searched, by equals.
            mainTasks.remove(task);
        }
    }

    public void setMainTasks(ArrayList<DownloadParam> mainTasks) {
        synchronized (DownloadLock.getInstance()) {
            // Takes the caller's list itself, so the caller's later changes show up in this queue.
            this.mainTasks = mainTasks;
        }
    }

    public ArrayList<DownloadParam> getMainTasks() {
        synchronized (DownloadLock.getInstance()) {
            // Returns the live list, not a copy, unlike DownloadQueueManager.getDownloadingItems.
            return mainTasks;
        }
    }

    public void setPdfTasks(ArrayList<DownloadParam> pdfTasks) {
        synchronized (DownloadLock.getInstance()) {
            this.pdfTasks = pdfTasks;
        }
    }

    public ArrayList<DownloadParam> getSecondaryTasks() {
        synchronized (DownloadLock.getInstance()) {
            return secondaryTasks;
        }
    }

    public void addSecondaryTasks(ArrayList<DownloadParam> tasks) {
        synchronized (DownloadLock.getInstance()) {
            // Appends to the current secondary list, keeping what it already holds.
            secondaryTasks.addAll(tasks);
        }
    }

    public ArrayList<DownloadParam> getPdfTasks() {
        synchronized (DownloadLock.getInstance()) {
            return pdfTasks;
        }
    }

    public void restoreTasks() {
        synchronized (DownloadLock.getInstance()) {
            // The main list stays empty afterwards, and saved secondary tasks return to the
            // secondary list, not to main. The saved copies are emptied once moved.
            mainTasks.clear();
            secondaryTasks.clear();
            pdfTasks.clear();

            if (!savedTasks.isEmpty()) {
                secondaryTasks.addAll(savedTasks);
                savedTasks.clear();
            }
            if (!savedPdfTasks.isEmpty()) {
                pdfTasks.addAll(savedPdfTasks);
                savedPdfTasks.clear();
            }
        }
    }

    public void clearAllTasks() {
        synchronized (DownloadLock.getInstance()) {
            // Clears every list, saved copies included.
            clearBackups();
            mainTasks.clear();
        }
    }

    public void clearBackups() {
        synchronized (DownloadLock.getInstance()) {
            secondaryTasks.clear();
            pdfTasks.clear();
            savedTasks.clear();
            savedPdfTasks.clear();
        }
    }

    public void clearSaved() {
        synchronized (DownloadLock.getInstance()) {
            savedTasks.clear();
            savedPdfTasks.clear();
        }
    }

    public void backupTasks() {
        synchronized (DownloadLock.getInstance()) {
            // Returns early when both lists are empty, so an earlier backup survives. Otherwise
            // the earlier backup is replaced, even the half whose source list is now empty.
            if (secondaryTasks.isEmpty() && pdfTasks.isEmpty()) {
                return;
            }
            clearSaved();
            if (!secondaryTasks.isEmpty()) {
                savedTasks.addAll(secondaryTasks);
            }
            if (!pdfTasks.isEmpty()) {
                savedPdfTasks.addAll(pdfTasks);
            }
        }
    }

    public void clearActiveTasks() {
        synchronized (DownloadLock.getInstance()) {
            // Saved copies are left alone so restoreTasks can bring them back.
            mainTasks.clear();
            secondaryTasks.clear();
            pdfTasks.clear();
        }
    }

    public void clearPdfTasks() {
        synchronized (DownloadLock.getInstance()) {
            pdfTasks.clear();
        }
    }

    public void clearSecondaryTasks() {
        synchronized (DownloadLock.getInstance()) {
            secondaryTasks.clear();
        }
    }

    public DownloadParam peekMainTask() {
        synchronized (DownloadLock.getInstance()) {
            if (!mainTasks.isEmpty()) {
                return mainTasks.get(0);
            }
            return null;
        }
    }

    public boolean isSecondaryEmpty() {
        synchronized (DownloadLock.getInstance()) {
            return secondaryTasks.isEmpty();
        }
    }

    public DownloadParam peekSecondaryTask() {
        synchronized (DownloadLock.getInstance()) {
            if (!secondaryTasks.isEmpty()) {
                return secondaryTasks.get(0);
            }
            return null;
        }
    }

    public boolean isPdfEmpty() {
        synchronized (DownloadLock.getInstance()) {
            return pdfTasks.isEmpty();
        }
    }

    public DownloadParam peekPdfTask() {
        synchronized (DownloadLock.getInstance()) {
            if (!pdfTasks.isEmpty()) {
                return pdfTasks.get(0);
            }
            return null;
        }
    }

    public boolean hasPendingTasks() {
        synchronized (DownloadLock.getInstance()) {
            // The main list is not counted; true when the secondary or PDF list holds a task.
            if (!isSecondaryEmpty() || !isPdfEmpty()) {
                return true;
            }
            return false;
        }
    }
}
