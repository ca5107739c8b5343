package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.ErrorCallback;

/**
 * The search page, opened with the word to search for (none from the title bar's button). The
 * search itself, and the ErrorCallback's use, belong to a later part; the page shows the word and
 * closes with back.
 */
public class SearchFragment extends BaseFragment2 {

    private static final String KEY_WORD = "KEY_WORD";
    private static final String KEY_TIME = "KEY_TIME";
    private static final String KEY_TAG = "KEY_TAG";
    private static final String KEY_GROUP_ID = "KEY_GROUP_ID";

    private ErrorCallback errorCallback;

    /** tag is the page's own, which ends with now. */
    public static SearchFragment newInstance(String word, long now, String tag, int groupId) {
        Bundle args = new Bundle();
        args.putString(KEY_WORD, word);
        args.putLong(KEY_TIME, now);
        args.putString(KEY_TAG, tag);
        args.putInt(KEY_GROUP_ID, groupId);
        SearchFragment f = new SearchFragment();
        f.setArguments(args);
        return f;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_search);
        ((TextView) view.findViewById(R.id.tv_page_text)).setText(requireArguments().getString(KEY_WORD));
        return view;
    }
}
