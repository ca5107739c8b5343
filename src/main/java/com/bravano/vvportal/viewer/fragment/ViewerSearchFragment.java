/*
 * Holds one search session's results and per-page highlight rectangles, together with the book
 * info and the PDF, video and result views handed in by setters. setRetainInstance(true) keeps the
 * fragment instance, and so these fields, across activity recreation. clearResults, also reached
 * through reset, empties and drops both the results and the highlights.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;

import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.search.SearchResultItem;
import com.bravano.vvportal.search.model.SearchResult;
import com.bravano.vvportal.search.view.SearchResultView;
import com.bravano.vvportal.viewer.pdf.PageDataLoader;
import com.bravano.vvportal.viewer.pdf.model.PdfBookInfo;
import com.bravano.vvportal.viewer.video.view.FsvvVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewerSearchFragment extends BaseFragment2 {
    private Pair<List<SearchResult>, Map<Integer, SearchResultItem>> searchResults;
    private Map<Integer, Pair<RectF, HashMap<Integer, RectF>>> pageHighlights;
    private PdfBookInfo bookInfo;
    private PageDataLoader pdfView;
    private FsvvVideoView videoView;
    private SearchResultView searchView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onContextAttached(Context context) {

    }

    public void reset() {
        clearResults();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stored results and view references when a configuration
        // change recreates the activity.
        setRetainInstance(true);
    }

    public void setSearchResults(Pair<List<SearchResult>, Map<Integer, SearchResultItem>> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * The map is created on first use. Each page keeps one entry, so a later call for the same
     * page replaces the earlier rectangles.
     */
    public void putPageHighlight(Pair<RectF, HashMap<Integer, RectF>> resultRectF, int pageNumber) {
        if (pageHighlights == null) pageHighlights = new HashMap<>();
        pageHighlights.put(pageNumber, resultRectF);
    }

    public void setBookInfo(PdfBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public void setSearchView(SearchResultView searchView) {
        this.searchView = searchView;
    }

    public void setPdfView(PageDataLoader pdfView) {
        this.pdfView = pdfView;
    }

    public void setVideoView(FsvvVideoView videoView) {
        this.videoView = videoView;
    }

    public PageDataLoader getPdfView() {
        return pdfView;
    }

    public FsvvVideoView getVideoView() {
        return videoView;
    }

    public SearchResultView getSearchView() {
        return searchView;
    }

    public PdfBookInfo getBookInfo() {
        return bookInfo;
    }

    public Pair<List<SearchResult>, Map<Integer, SearchResultItem>> getSearchResults() {
        return searchResults;
    }

    /**
     * The result list, result map and highlight map are cleared in place before being dropped, so
     * anyone else holding the same collections also sees them emptied.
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
     * Returns null when no highlights have been stored or the page has none.
     */
    public Pair<RectF, HashMap<Integer, RectF>> getPageHighlight(int pageNumber) {
        return pageHighlights != null ? pageHighlights.get(pageNumber) : null;
    }
}
