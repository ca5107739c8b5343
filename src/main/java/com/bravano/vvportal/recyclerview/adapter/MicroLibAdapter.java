/*
 * Shows either LibraryGroup entries or SeriesInfo entries, chosen once by useMicroList, each
 * paired by index with a title string. The constructor keeps the chosen list and its titles, and
 * getItemCount reports that list's size. bindViewHolder hands the holder the item, its title, the
 * shared Book and the click filter. onCreateViewHolder and onBindViewHolder only forward to
 * createHolder and bindViewHolder.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.filter.CourseFilter;
import com.bravano.vvportal.microlib.model.LibraryGroup;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.entity.SeriesInfo;
import com.bravano.vvportal.recyclerview.viewholder.MicroItemHolder;

import java.util.ArrayList;

public class MicroLibAdapter extends RecyclerView.Adapter {

    private ArrayList<LibraryGroup> microItems;
    private ArrayList<SeriesInfo> contents;
    private ArrayList<String> titles;

    private LayoutInflater inflater;

    private final CourseFilter clickListener;
    private Book book;
    /**
     * Fixed at construction; picks which of microItems and contents is used, and the other stays
     * null.
     */
    private final boolean useMicroList;
    private int displayMode;
    private final ReaderCallback displayConfig;

    public MicroLibAdapter(Context context, Book book,
                           ArrayList<SeriesInfo> contents,
                           ArrayList<LibraryGroup> microItems,
                           boolean useMicroList, ArrayList<String> titles, ReaderCallback displayConfig,
                           CourseFilter clickListener, int displayMode) {
        this.displayMode = displayMode;
        this.clickListener = clickListener;
        this.book = book;
        this.inflater = LayoutInflater.from(context);
        this.displayConfig = displayConfig;
        this.useMicroList = useMicroList;
        // When the chosen list is null, both it and the titles are replaced by empty lists and the
        // caller's titles are dropped. When the list is given, titles is taken as passed and must
        // hold at least one entry per item for binding to succeed.
        if (useMicroList) {
            if (microItems != null) {
                this.microItems = microItems;
                this.titles = titles;
            } else {
                this.microItems = new ArrayList<>();
                this.titles = new ArrayList<>();
            }
        } else {
            if (contents != null) {
                this.contents = contents;
                this.titles = titles;
            } else {
                this.contents = new ArrayList<>();
                this.titles = new ArrayList<>();
            }
        }
    }

    public MicroItemHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.holder_micro_item, parent, false);
        // The holder is told the display mode and which kind of item it will get, matching the
        // branch taken in bindViewHolder.
        return new MicroItemHolder(v, displayConfig, displayMode, useMicroList);
    }

    public void bindViewHolder(MicroItemHolder holder, int position) {
        SeriesInfo sInfo = null;
        LibraryGroup lInfo = null;
        String title;
        Book b;
        CourseFilter f;
        // Positions past the end return without calling bind, leaving the holder's previous
        // content. For example, with three groups and three titles, position 2 binds microItems[2]
        // with titles[2] and a null SeriesInfo.
        if (useMicroList) {
            if (position >= microItems.size()) return;
            lInfo = microItems.get(position);
            title = titles.get(position);
            b = book;
            f = clickListener;
        } else {
            if (position >= contents.size()) return;
            sInfo = contents.get(position);
            title = titles.get(position);
            b = book;
            f = clickListener;
        }

        // Exactly one of sInfo and lInfo is non-null, depending on useMicroList.
        holder.bind(position, b, sInfo, title, f, lInfo);
    }

    @Override
    public int getItemCount() {
        if (useMicroList) {
            return microItems.size();
        } else {
            return contents.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MicroItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
