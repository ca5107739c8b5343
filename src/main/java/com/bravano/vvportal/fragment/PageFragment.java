package com.bravano.vvportal.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.callback.RefreshCallback;

/**
 * A page opened over the store: its head (a back button that pops it, and its title), the host's
 * ReaderCallback while it is attached, and the RefreshCallback that closing it (popped, not
 * recreated) calls.
 */
public abstract class PageFragment extends BaseFragment2 {

    protected ReaderCallback readerCallback;
    private RefreshCallback refreshCallback;

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
        readerCallback = context instanceof ReaderCallback ? (ReaderCallback) context : null;
    }

    @Override
    public void onDetach() {
        readerCallback = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    /** The page's layout with its head: the back button pops the page; a title of 0 leaves the layout's. */
    protected View inflatePage(LayoutInflater inflater, ViewGroup container, int layoutId, int titleId) {
        View view = inflater.inflate(layoutId, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        if (titleId != 0) {
            ((TextView) view.findViewById(R.id.tv_page_title)).setText(titleId);
        }
        return view;
    }

    /** The page's text says that the list is empty, when it is. */
    protected static void showEmpty(View view, LinearLayout list) {
        TextView tvEmpty = view.findViewById(R.id.tv_page_text);
        tvEmpty.setText(R.string.page_empty);
        tvEmpty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
