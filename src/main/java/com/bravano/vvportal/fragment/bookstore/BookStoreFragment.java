/*
 * Book store page that forwards title bar actions and keyword search to the hosting
 * BookStoreActivity and builds its grid adapter around that activity. On a fresh start it asks for
 * the page's data from the database.
 */
package com.bravano.vvportal.fragment.bookstore;

import android.os.Bundle;

import com.bravano.vvportal.recyclerview.adapter.BookGridAdapter;

public abstract class BookStoreFragment extends BookStoreListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onEditClick() {
        activity.onTitleEditClick();
    }

    @Override
    protected void onDownloadClick() {
        activity.onTitleDownloadClick();
    }

    @Override
    protected void onManageClick() {
        activity.onTitleManageClick();
    }


    @Override
    protected void onSearchKeyword(String key) {
        activity.openSearch(key, selectedIndex);
    }

    /**
     * Only a fresh start requests data; after recreation the restored state and the next data
     * broadcast refill the list.
     */
    @Override
    protected void onFirstLoad(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            sendRecDataBroadcast(true, false, false);
        }
    }

    @Override
    protected BookGridAdapter createAdapter(int pageId) {
        // The activity fills every listener slot, the fragment serves as progress callback, and
        // positionMap must already be loaded because the adapter receives it here.
        return new BookGridAdapter(pageId, activity, positionMap, this, activity, activity, activity, activity, activity);
    }

    @Override
    protected void onDataReady() {

    }
}
