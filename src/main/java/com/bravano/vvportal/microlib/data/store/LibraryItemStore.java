package com.bravano.vvportal.microlib.data.store;

import com.bravano.vvportal.microlib.model.LibraryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds in memory the items last loaded for each list of a micro-library, keyed by the library id
 * and the list's key (a group's identifier or a search). A first page replaces the list, a next
 * page is appended to it.
 */
public class LibraryItemStore {

    private static volatile LibraryItemStore instance;

    private final Map<String, List<LibraryItem>> items = new HashMap<>();

    private LibraryItemStore() {
    }

    public static LibraryItemStore getInstance() {
        if (instance == null) {
            synchronized (LibraryItemStore.class) {
                if (instance == null) {
                    instance = new LibraryItemStore();
                }
            }
        }
        return instance;
    }

    public synchronized void replaceItems(int libraryId, String key, List<LibraryItem> list) {
        items.put(libraryId + "_" + key, new ArrayList<>(list));
    }

    public synchronized void appendItems(int libraryId, String key, List<LibraryItem> list) {
        List<LibraryItem> stored = items.get(libraryId + "_" + key);
        if (stored == null) {
            items.put(libraryId + "_" + key, new ArrayList<>(list));
        } else {
            stored.addAll(list);
        }
    }
}
