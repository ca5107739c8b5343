package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;

/**
 * A page of the personal centre's kind that FragmentNavigator opens under a caller's tag, with a
 * flag. What it shows belongs to a later part; it closes with back, and closing it (popped, not
 * recreated) calls the RefreshCallback.
 */
public class FlagFragment extends PageFragment {

    private static final String KEY_HAS_FLAG = "KEY_HAS_FLAG";

    public static FlagFragment newInstance(boolean hasFlag) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_HAS_FLAG, hasFlag);
        FlagFragment f = new FlagFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePage(inflater, container, R.layout.fragment_page, 0);
    }
}
