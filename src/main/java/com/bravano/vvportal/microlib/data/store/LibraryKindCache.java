package com.bravano.vvportal.microlib.data.store;

import com.bravano.vvportal.microlib.model.MicroLibKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds in memory the kinds (category trees) last loaded for each micro-library, keyed by the
 * library id and its identifier.
 */
public class LibraryKindCache {

    private static volatile LibraryKindCache instance;

    private final Map<String, List<MicroLibKind>> kinds = new HashMap<>();

    private LibraryKindCache() {
    }

    public static LibraryKindCache getInstance() {
        if (instance == null) {
            synchronized (LibraryKindCache.class) {
                if (instance == null) {
                    instance = new LibraryKindCache();
                }
            }
        }
        return instance;
    }

    /** Replaces what is kept for the library. */
    public synchronized void saveKinds(int libraryId, String identifier, List<MicroLibKind> list) {
        kinds.put(libraryId + "_" + identifier, list);
    }
}
