package com.bravano.vvportal.microlib.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;
import com.bravano.vvportal.fragment.PageFragment;

/**
 * The micro-library's favourites. Listing them belongs to a later part; the page shows its title,
 * closes with back, and closing it (popped, not recreated) calls the RefreshCallback.
 */
public class FavoriteFragment extends PageFragment {

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePage(inflater, container, R.layout.fragment_page, R.string.page_favorite);
    }
}
