/*
 * Shows the book's bookmarked pages as a vertical list, inside a fragment that must be hosted by
 * BookActivity. On attach the host activity is cached. onCreateView then reads its bookInfo, finds
 * the RecyclerView and builds a BookmarkAdapter from the bookmarks, page count, preview flag,
 * outline items and page-to-outline map. The adapter copies, filters and sorts the bookmark pages.
 * Each BookmarkViewHolder shows either an outline title or a formatted fallback, together with the
 * page number. A tapped row reports its page number to the activity, which acts as the
 * OnBookmarkClickListener.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.pdf.model.OutlineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BookmarkMenu extends BaseFragment2 {
    private RecyclerView recyclerView;
    /**
     * Set in onContextAttached and cleared in onDetach. onCreateView dereferences it, so the view
     * can only be created while the fragment is attached.
     */
    private BookActivity bookActivity;
    private PdfBookInfo viewerData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        // Reading bookInfo needs bookActivity, which onContextAttached must already have set.
        this.viewerData = bookActivity.bookInfo;
        bindViews(view);
        setupRecycler();
        return view;
    }

    @Override
    protected void onContextAttached(Context context) {
        this.bookActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        this.bookActivity = null;
        super.onDetach();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayoutManager layoutManager = new LinearLayoutManager(bookActivity);
        recyclerView.setLayoutManager(layoutManager);

        // bookActivity is passed twice, once as the Context for inflation and once as the click
        // listener, so BookActivity has to implement OnBookmarkClickListener. pageCount goes into
        // the parameter named currentPage and acts as the upper bound of the bookmark filter.
        final BookmarkAdapter adapter = new BookmarkAdapter(
                bookActivity,
                bookActivity,
                viewerData.bookmarks,
                viewerData.pageCount,
                viewerData.isOnlyPreview,
                viewerData.outlineItems,
                viewerData.pageIndexMap
        );

        // Setting the adapter is posted to the view's message queue, so rows are bound on a later
        // UI-thread pass rather than inside onCreateView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_bookmark);
    }

    class BookmarkAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        private ArrayList<Integer> bookmarkPages;

        private OnBookmarkClickListener listener;

        private final ArrayList<OutlineItem> outlineItems;
        private final HashMap<Integer, Integer> pageIndexMap;

        public BookmarkAdapter(Context context,
                               OnBookmarkClickListener listener,
                               ArrayList<Integer> inputList,
                               int currentPage,
                               boolean isOnlyPreview,
                               final ArrayList<OutlineItem> outlineItems,
                               HashMap<Integer, Integer> pageIndexMap
        ) {
            inflater = LayoutInflater.from(context);
            // The incoming list is copied, so the removal and sorting below leave
            // viewerData.bookmarks unchanged.
            this.bookmarkPages = inputList != null ? new ArrayList<>(inputList) : null;
            this.listener = listener;
            if (bookmarkPages == null) {
                bookmarkPages = new ArrayList<>();
            } else {
                // Drop bookmarks beyond the allowed page range, then sort ascending
                for (int i = bookmarkPages.size() - 1; i > -1; i--) {
                    Integer num = bookmarkPages.get(i);
                    // The bound is the page count in a full book and one less in preview mode.
                    // Example: with a count of 10, a full book keeps pages up to 10 and a preview
                    // keeps pages up to 9.
                    if ((!isOnlyPreview && num > currentPage)
                            || (isOnlyPreview && num > currentPage - 1)) {

                        // num is an Integer, so this calls remove(Object) and drops the first
                        // element equal to that page number, not the element at index num.
                        bookmarkPages.remove(num);
                    }
                }

                Collections.sort(bookmarkPages, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 - o2;
                    }
                });
            }
            this.outlineItems = outlineItems;
            this.pageIndexMap = pageIndexMap;
        }

        @Override
        public int getItemCount() {
            return bookmarkPages.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder bookmarkViewHolder, int i) {
            if (bookmarkViewHolder instanceof BookmarkViewHolder) {
                int bookmarkPageNum = bookmarkPages.get(i);

                // pageIndexMap maps a page number to an index into outlineItems. A page with no
                // entry gets a null title, which bind replaces with a formatted string.
                Integer index = pageIndexMap.get(bookmarkPageNum);

                String title = index != null ? outlineItems.get(index).title : null;

                ((BookmarkViewHolder) bookmarkViewHolder).bind(bookmarkPageNum, title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = inflater.inflate(R.layout.viewer_item_menu_bookmark, viewGroup, false);
            BookmarkViewHolder viewHolder = new BookmarkViewHolder(v);
            viewHolder.setListener(listener);
            return viewHolder;
        }
    }

    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView pageView;
        /**
         * Holds the page number given to bind, not the adapter position, so onBookmarkClick
         * receives a page number.
         */
        private int position;

        private OnBookmarkClickListener listener;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void bind(int pageNum, String title) {
            this.position = pageNum;
            VVPApplication app = VVPApplication.instance;
            Resources resources = app.getResources();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                // A null or empty title falls back to the s0027 string, formatted with the page
                // number.
                titleView.setText(String.format(resources.getString(R.string.s0027), pageNum));
            }
            pageView.setText(String.format(resources.getString(R.string.sts_11024), pageNum));
        }

        public void setListener(OnBookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before setListener has run are ignored.
            if (listener != null) {
                listener.onBookmarkClick(position);
            }
        }
    }

    public interface OnBookmarkClickListener {
        void onBookmarkClick(int position);
    }

    public static BookmarkMenu newInstance() {
        return new BookmarkMenu();
    }
}
