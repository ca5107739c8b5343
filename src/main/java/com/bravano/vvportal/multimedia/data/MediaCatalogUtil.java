package com.bravano.vvportal.multimedia.data;

import com.bravano.vvportal.multimedia.model.MediaControlState;

import java.util.Collections;
import java.util.List;

/** Helpers for a media book's catalogue. */
public class MediaCatalogUtil {

    private MediaCatalogUtil() {
    }

    /** Sorts the entries in place into catalogue order; the sort is stable. */
    public static void sortCatalogs(List<MediaControlState> catalogs) {
        Collections.sort(catalogs, (a, b) -> Integer.compare(a.index, b.index));
    }
}
