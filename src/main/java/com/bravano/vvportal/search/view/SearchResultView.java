/*
 * Runs the search in one book and lists the results, one row per page. A tap on the search button
 * trims the field's word and calls search, which queries BookTextDao on the app executor and posts
 * the found items back to the main thread. showFound groups the items by page and stores the rows,
 * an id-to-item map and each page's highlight boxes in the ViewerSearchFragment. It then hands the
 * rows to the inner adapter. setup must run before any search, because it wires the book, fragment
 * and listener and restores rows the fragment already holds.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.search.SearchResultItem;
import com.bravano.vvportal.search.db.BookTextDao;
import com.bravano.vvportal.search.db.SearchDatabase;
import com.bravano.vvportal.search.model.SearchResult;
import com.bravano.vvportal.viewer.fragment.ViewerSearchFragment;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search in a book: a word is looked up in the text of the pages that may be read (search.db),
 * and each page that holds it becomes a line of the results. The results and the boxes of the
 * found text on each page are kept in the viewer's ViewerSearchFragment, so they outlive a restart
 * of the screen. A tap on a line hands its page on to the listener.
 */
public class SearchResultView extends LinearLayout implements View.OnClickListener {

    public interface Listener {
        void onSearchResultClick(SearchResult result);
    }

    private final EditText wordView;
    private final TextView emptyView;
    private final ResultAdapter adapter = new ResultAdapter();
    /**
     * Results come back on an executor thread, so they are posted through this main-looper handler
     * before any view is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PdfBookInfo bookInfo;
    private ViewerSearchFragment holder;
    private Listener listener;

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.viewer_view_search, this, true);
        wordView = findViewById(R.id.et_viewer_search);
        emptyView = findViewById(R.id.tv_viewer_search_empty);
        findViewById(R.id.btn_viewer_search).setOnClickListener(this);
        RecyclerView resultList = findViewById(R.id.rv_viewer_search_result);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.setAdapter(adapter);
    }

    /** The book to search in, the fragment that keeps the results and who is told of a tap. */
    public void setup(PdfBookInfo bookInfo, ViewerSearchFragment holder, Listener listener) {
        this.bookInfo = bookInfo;
        this.holder = holder;
        this.listener = listener;
        // The fragment gets a reference back to this view. If it holds no earlier results, an
        // empty list is used, which shows the empty-state text.
        holder.setSearchView(this);
        Pair<List<SearchResult>, Map<Integer, SearchResultItem>> kept = holder.getSearchResults();
        adapter.setResults(kept != null ? kept.first : new ArrayList<>());
    }

    @Override
    public void onClick(View v) {
        search(wordView.getText().toString().trim());
    }

    /** Looks the word up off the main thread and shows what was found. */
    public void search(String word) {
        // A blank word, or a view that setup has not yet reached, starts no search.
        if (word.isEmpty() || bookInfo == null) {
            return;
        }
        // The word is written back into the field so that a search started from code shows its
        // word there as well.
        wordView.setText(word);
        int bookId = bookInfo.bookId;
        // The id and the page limit are read on the calling thread before the task runs. With
        // freePageCount 10, only matches on pages up to 10 are returned.
        int maxPage = bookInfo.freePageCount;
        VVPApplication.instance.executor.execute(() -> {
            ArrayList<SearchResultItem> items = new ArrayList<>();
            SearchDatabase db = BookTextDao.openDatabase();
            // If the query throws, items stays empty. showFound still runs, clears the earlier
            // results and shows the empty text. The database is closed in every case.
            try {
                items = BookTextDao.search(db, bookId, word, maxPage);
            } catch (Exception e) {
                ErrorLogger.log(e);
            } finally {
                BookTextDao.closeDatabase();
            }
            // items is reassigned, so this effectively final copy is what the posted lambda can
            // capture.
            ArrayList<SearchResultItem> found = items;
            handler.post(() -> showFound(found));
        });
    }

    /** One line a page, the page's pieces joined; the boxes of each page go to the holder. */
    private void showFound(List<SearchResultItem> items) {
        // The fragment's old results are cleared before the new ones are stored.
        holder.clearResults();
        // The insertion order of the LinkedHashMap keeps the pages in the query's page, item_id
        // order.
        LinkedHashMap<Integer, SearchResult> byPage = new LinkedHashMap<>();
        Map<Integer, SearchResultItem> itemsById = new HashMap<>();
        Map<Integer, HashMap<Integer, RectF>> boxesByPage = new HashMap<>();
        for (SearchResultItem item : items) {
            SearchResult result = byPage.get(item.page);
            if (result == null) {
                result = new SearchResult(item.page, item.text);
                byPage.put(item.page, result);
                boxesByPage.put(item.page, new HashMap<>());
            } else {
                // Items (3, page 2, "foo"), (5, page 2, "bar") and (7, page 4, "baz") give two
                // rows: page 2 "foo bar" with ids [3, 5], and page 4 "baz" with id [7].
                result.text = result.text + " " + item.text;
            }
            result.itemIds.add(item.id);
            itemsById.put(item.id, item);
            boxesByPage.get(item.page).put(item.id, item.bounds);
        }
        List<SearchResult> results = new ArrayList<>(byPage.values());
        holder.setSearchResults(new Pair<>(results, itemsById));
        // Every page's highlights share one box the size of the book's page, the pixel space in
        // which the item bounds are given.
        RectF pageBounds = new RectF(0, 0, bookInfo.pageWidth, bookInfo.pageHeight);
        for (Map.Entry<Integer, HashMap<Integer, RectF>> entry : boxesByPage.entrySet()) {
            holder.putPageHighlight(new Pair<>(pageBounds, entry.getValue()), entry.getKey());
        }
        adapter.setResults(results);
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        private List<SearchResult> results = new ArrayList<>();

        void setResults(List<SearchResult> results) {
            this.results = results;
            // The empty-state text is toggled on every update, including the restore in setup.
            emptyView.setVisibility(results.isEmpty() ? VISIBLE : GONE);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row reuses the bookmark row layout and fills its title and page views.
            return new ResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewer_item_menu_bookmark, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            holder.bind(results.get(position));
        }
    }

    private class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView textView;
        private final TextView pageView;
        private SearchResult result;

        ResultHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            itemView.setOnClickListener(this);
        }

        void bind(SearchResult result) {
            this.result = result;
            textView.setText(result.text);
            // The page number is formatted into the s0027 string.
            pageView.setText(getResources().getString(R.string.s0027, result.page));
        }

        @Override
        public void onClick(View v) {
            // A tap with no listener set does nothing.
            if (listener != null) {
                listener.onSearchResultClick(result);
            }
        }
    }
}
