package com.bravano.vvportal.multimedia.controller;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.List;

/**
 * The list of a media book's items as a screen shows it: the items in the list's order and the
 * adapter that shows them, so that a row is redrawn when its item's state or progress changes.
 */
public class MediaListController {

    private final List<MediaItem> items;
    private final RecyclerView.Adapter<?> adapter;

    public MediaListController(List<MediaItem> items, RecyclerView.Adapter<?> adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /** Redraws the row at this position. */
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }
}
