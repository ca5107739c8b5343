package com.bravano.vvportal.multimedia;

import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.List;

/**
 * Finds a media item by its id in a list of items or in a book's media.
 */
public final class MediaListHelper {

    private MediaListHelper() {
    }

    /** The position of the item with this id in the list; -1 when it is not there or the list is null. */
    public static int indexOf(List<MediaItem> items, int itemId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == itemId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The item with this id in the list; null when it is not there or the list is null. */
    public static MediaItem findItem(List<MediaItem> items, int itemId) {
        int index = indexOf(items, itemId);
        return index >= 0 ? items.get(index) : null;
    }

    /** The book's item with this id; null when the book has none or is null. */
    public static MediaItem findItemInBook(BookMultimedia bm, int itemId) {
        return bm != null ? bm.itemMap.get(itemId) : null;
    }
}
