package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Tourism.app.R;

/**
 * A page of the personal centre's kind that FragmentNavigator opens under a caller's tag, with a
 * Listener. What it shows, and so what it tells the Listener, belongs to a later part; it closes with
 * back, and closing it (popped, not recreated) calls the RefreshCallback.
 */
public class ListenerFragment extends PageFragment {

    /** What the page tells its host; its calls come with the page's own part. */
    public interface Listener {
    }

    private Listener listener;

    public static ListenerFragment newInstance() {
        return new ListenerFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflatePage(inflater, container, R.layout.fragment_page, 0);
    }
}
