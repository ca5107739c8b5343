/*
 * Shows the reader's notes as a list inside the reader menu. newInstance puts the read state into
 * the arguments, and onCreateView reads it back, finds the RecyclerView and calls loadBookmarks.
 * loadBookmarks keeps notes whose content is not the "epubx_book_mark" marker, and the adapter
 * then drops notes past the current page and sorts the rest by time. Each row shows how long ago
 * the note was made and its text. A tap passes the saved page index, progress and chapter index to
 * the listener supplied by the hosting EpubReaderActivity.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.activity.EpubReaderActivity;
import com.bravano.vvportal.epubx.activity.model.EpubNote;
import com.bravano.vvportal.epubx.activity.state.EpubReadState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BookmarkMenuFragment extends BaseFragment2 {

    private Context context;
    private EpubReaderActivity activity;

    private RecyclerView recyclerView;

    /**
     * Read state passed through the arguments; loadBookmarks iterates its notes and the adapter
     * reads currentPageIndex, so it must be set before either runs.
     */
    private EpubReadState epubState;

    /**
     * The state is stored as a Serializable in the arguments bundle, and onCreateView reads it
     * back under the same "epubState" key.
     */
    public static BookmarkMenuFragment newInstance(EpubReadState state) {
        BookmarkMenuFragment ret = new BookmarkMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", state);
        ret.setArguments(bundle);
        return ret;
    }

    private void findViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_menu_bookmark);
    }

    @Override
    protected void onContextAttached(Context context) {
        this.context = context;
        // Cast of the host: the fragment must be attached to an EpubReaderActivity, whose bookmark
        // listener loadBookmarks hands to the adapter.
        activity = (EpubReaderActivity) getActivity();
    }

    @Override
    public void onDetach() {
        context = null;
        activity = null;
        super.onDetach();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);

        // Read before loadBookmarks, which walks epubState.notes.
        epubState = (EpubReadState) getArguments().getSerializable("epubState");

        findViews(v);
        loadBookmarks();

        return v;
    }

    private void loadBookmarks() {
        // no pagination, all data is loaded at once
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Only notes whose content differs from the "epubx_book_mark" marker are kept; page
        // filtering and sorting happen later in the adapter.
        ArrayList<EpubNote> filteredItems = new ArrayList<>();
        for (int i = 0; i < epubState.notes.size(); i++) {
            EpubNote item = epubState.notes.get(i);
            // 非书签笔记
            if (!item.content.equals("epubx_book_mark")) {
                filteredItems.add(item);
            }
        }
        final BookmarkAdapter adapter = new BookmarkAdapter(context, activity.getBookmarkClickListener(), filteredItems);
        // Attaching the adapter is posted to the view's queue, so it happens after onCreateView
        // has returned the view rather than inside it.
        recyclerView.post(() -> setAdapter(adapter));
    }

    private void setAdapter(BookmarkAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each holder keeps the page index, progress and chapter index of the note it last bound, and
     * onClick passes those values to the listener.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeView;
        private TextView pageView;
        private TextView textView;

        private BookmarkClickListener listener;

        private int pageIndex;
        private float progress;
        private int chapterIndex;

        BookmarkViewHolder(View itemView) {
            super(itemView);

            findViews(itemView);

            itemView.setOnClickListener(this);
        }

        private void findViews(View v) {
            timeView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_time);
            pageView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_page);
            textView = (TextView) v.findViewById(R.id.tv_viewer_bookmark_text);
        }

        public void bind(EpubNote model) {
            if (model == null) return;

            pageIndex = model.pageIndex;
            progress = model.progress;
            chapterIndex = model.chapterIndex;

            Resources res = VVPApplication.instance.getResources();
            long currentTime = System.currentTimeMillis();
            // Seconds since the note was made: model.time is in seconds, so the current
            // milliseconds are divided by 1000 first.
            long past = currentTime / 1000 - model.time;

            // Under a minute shows a fixed string; under an hour the whole minutes, under a day
            // the whole hours; older notes show the date in a pattern taken from resources. For
            // example, past 150 gives 2 minutes and past 7200 gives 2 hours.
            if (past < 60) {
                timeView.setText(res.getString(R.string.s0029));
            } else if (past < 60 * 60) {
                timeView.setText(String.format(res.getString(R.string.s0005), (int) (past / 60)));
            } else if (past < 60 * 60 * 24) {
                timeView.setText(String.format(res.getString(R.string.s0007), (int) (past / 3600)));
            } else {
                SimpleDateFormat forNow = new SimpleDateFormat(BookmarkMenuFragment.this.getString(R.string.sts_19032), Locale.getDefault());
                // model.time is multiplied back to milliseconds for Date.
                timeView.setText(forNow.format(new Date(model.time * 1000L)));
            }
            textView.setText(model.content);
        }

        public void setListener(BookmarkClickListener l) {
            this.listener = l;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onEPubXBookmarkClick(pageIndex, progress, chapterIndex);
            }
        }
    }


    class BookmarkAdapter extends RecyclerView.Adapter {

        private BookmarkClickListener listener;
        private final LayoutInflater inflater;

        private ArrayList<EpubNote> bookmarks;

        /**
         * Works on the list it is given rather than a copy, so the fragment's filteredItems is
         * changed in place; a null list becomes an empty one.
         */
        BookmarkAdapter(Context c, BookmarkClickListener l, ArrayList<EpubNote> lis) {
            inflater = LayoutInflater.from(c);
            bookmarks = lis;
            listener = l;
            if (bookmarks == null) {
                bookmarks = new ArrayList<>();
            } else {

                //只展示当前页及以前的注释内容
                for (int i = bookmarks.size() - 1; i > -1; i--) {
                    EpubNote item = bookmarks.get(i);
                    // Notes on pages after the current page are dropped and a note on the current
                    // page stays: with currentPageIndex 10, page 10 stays and page 11 goes.
                    if (item.pageIndex > epubState.currentPageIndex) {
                        bookmarks.remove(item);
                    }
                }
                // 注释按时间排序
                Collections.sort(bookmarks, BookmarkAdapter::compareByTime);
            }
        }

        /**
         * Ascending order, so the oldest note is listed first.
         */
        private static int compareByTime(final EpubNote b1, final EpubNote b2) {
            return b1.time - b2.time;
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookmarkViewHolder) {
                EpubNote item = bookmarks.get(position);
                ((BookmarkViewHolder) holder).bind(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.viewer_item_epubx_menu_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(inflate);
            // Every holder gets the same listener the adapter was built with.
            holder.setListener(listener);
            return holder;
        }
    }

    public interface BookmarkClickListener {
        void onEPubXBookmarkClick(final int pageIndex, final float progress, final int chapterIndex);
    }

}
