/*
 * Ties the paged viewer's toolbars to their BookActivity. On attach the fragment takes the
 * activity's ViewerState and makes the activity its listener, so the fragment and the activity
 * read and change the same toolbar state. onCreateView inflates the layout and binds the views and
 * click listeners before it restores the bars and fills in the book's name and page number. The
 * activity also calls showPageNumber and setBookmarkState as the reader moves.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.DialogHelper;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.menu.MenuDialog;

/**
 * The paged viewer's toolbars: the header with the book's name, quit, search, share and the
 * trial's login or buy button, and the footer with the menu, the page number and the bookmark
 * button. The bars show and hide as ViewerControls has them.
 */
public class ViewerToolbarFragment extends ViewerControls {

    public static final String TAG_MENU = "FRAG_VIEWER_MENU";

    private BookActivity bookActivity;

    public static ViewerToolbarFragment newInstance() {
        return new ViewerToolbarFragment();
    }

    @Override
    protected void onContextAttached(Context context) {
        super.onContextAttached(context);
        // The host must be a BookActivity, or the cast throws; viewerState and listener are set
        // here so they are ready before onCreateView runs.
        bookActivity = (BookActivity) getActivity();
        viewerState = bookActivity.viewerState;
        listener = bookActivity;
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the detached fragment keeps no reference to the activity.
        bookActivity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVolleyTag(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_toolbar, container, false);
        bindViews(view);
        setupClickListeners();
        restoreToolbarState();
        // The activity's bookInfo.book must be set before the view is made.
        bookNameView.setText(bookActivity.bookInfo.book.name);
        showPageNumber();
        return view;
    }

    /** The page on screen, "current / count". */
    public void showPageNumber() {
        // The view is null until onCreateView binds it, so a call from the activity before then
        // does nothing.
        if (pageNumberView != null) {
            pageNumberView.setText(getString(R.string.viewer_page_number,
                    bookActivity.bookInfo.currentPage, bookActivity.bookInfo.pageCount));
        }
    }

    public void setBookmarkState(boolean marked) {
        if (bookmarkButton != null) {
            bookmarkButton.setSelected(marked);
        }
    }

    @Override
    public void onClick(View v) {
        onToolbarItemClick(v);
    }

    /** The menu: contents, thumbnails and bookmarks. */
    @Override
    protected void onFooterMenuClicked() {
        // The tag check keeps a second tap from opening a second menu while one is already shown.
        if (getParentFragmentManager().findFragmentByTag(TAG_MENU) == null) {
            MenuDialog.newInstance().show(getParentFragmentManager(), TAG_MENU);
        }
    }

    @Override
    protected boolean isMediaActive() {
        return viewerState.audioProgressShown;
    }

    @Override
    protected void onSearchClicked() {
        bookActivity.showSearch();
    }

    @Override
    protected void onShareClicked() {
        DialogHelper.shareBookAt(getParentFragmentManager(), bookActivity.bookInfo.book,
                bookActivity.bookInfo.currentPage, VVPApplication.instance.serverTime);
    }
}
