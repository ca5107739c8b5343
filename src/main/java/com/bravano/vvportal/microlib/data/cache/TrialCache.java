package com.bravano.vvportal.microlib.data.cache;

import com.bravano.vvportal.entity.BookTrialInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the trial terms (search and item limits, trial period) that the server last gave for each
 * book, so that a book parsed without them still carries its trial limits. The terms are kept
 * exactly as given; a book with none stored gets null.
 */
public class TrialCache {

    private static volatile TrialCache instance;

    private final Map<Integer, BookTrialInfo> trialInfos = new HashMap<>();

    private TrialCache() {
    }

    public static TrialCache getInstance() {
        if (instance == null) {
            synchronized (TrialCache.class) {
                if (instance == null) {
                    instance = new TrialCache();
                }
            }
        }
        return instance;
    }

    /** Replaces what is kept for the book. */
    public synchronized void saveTrialInfo(BookTrialInfo info, int bookId) {
        trialInfos.put(bookId, info);
    }

    public synchronized BookTrialInfo getByBookId(int bookId) {
        return trialInfos.get(bookId);
    }
}
