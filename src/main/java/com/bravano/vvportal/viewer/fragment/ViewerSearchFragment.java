package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.download.ViewerBookInfo;
import com.bravano.vvportal.search.SearchResultItem;
import com.bravano.vvportal.search.model.SearchResult;
import com.bravano.vvportal.search.view.SearchResultView;
import com.bravano.vvportal.viewer.pdf.PageDataLoader;
import com.bravano.vvportal.viewer.video.VideoViewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewerSearchFragment extends BaseFragment2 {
    private Pair<List<SearchResult>, Map<Integer, SearchResultItem>> searchResults;
    private Map<Integer, Pair<RectF, HashMap<Integer, RectF>>> pageHighlights;
    private ViewerBookInfo bookInfo;
    private PageDataLoader pdfView;
    private VideoViewer videoView;
    private SearchResultView searchView;

    @Override
    public void A() {
        super.A();
    }

    @Override
    public void d() {
        super.d();
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    public void reset() {
        clearResults();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    public void setSearchResults(Pair<List<SearchResult>, Map<Integer, SearchResultItem>> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * One highlight per page number; a later put for the same page replaces the earlier one. The
     * map is created on first use.
     */
    public void putPageHighlight(Pair<RectF, HashMap<Integer, RectF>> resultRectF, int pageNumber) {
        if (pageHighlights == null) pageHighlights = new HashMap<>();
        pageHighlights.put(pageNumber, resultRectF);
    }

    public void setBookInfo(ViewerBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public void setSearchView(SearchResultView searchView) {
        this.searchView = searchView;
    }

    public void setPdfView(PageDataLoader pdfView) {
        this.pdfView = pdfView;
    }

    public void setVideoView(VideoViewer videoView) {
        this.videoView = videoView;
    }

    public PageDataLoader getPdfView() {
        return pdfView;
    }

    public VideoViewer getVideoView() {
        return videoView;
    }

    public SearchResultView getSearchView() {
        return searchView;
    }

    public ViewerBookInfo getBookInfo() {
        return bookInfo;
    }

    public Pair<List<SearchResult>, Map<Integer, SearchResultItem>> getSearchResults() {
        return searchResults;
    }

    /**
     * The result list and map are emptied in place before the reference is dropped, so any other
     * holder of the same collections sees them empty too.
     */
    public void clearResults() {
        if (searchResults != null) {
            if (searchResults.first != null) searchResults.first.clear();
            if (searchResults.second != null) searchResults.second.clear();
            searchResults = null;
        }
        if (pageHighlights != null) {
            pageHighlights.clear();
            pageHighlights = null;
        }
    }

    /**
     * Returns null when nothing is stored for the page or after clearResults.
     */
    public Pair<RectF, HashMap<Integer, RectF>> getPageHighlight(int pageNumber) {
        return pageHighlights != null ? pageHighlights.get(pageNumber) : null;
    }
}
