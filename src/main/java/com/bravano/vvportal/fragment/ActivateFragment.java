package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.RefreshCallback;

/**
 * Activation of a code. The activation itself belongs to a later part; the page shows its title,
 * closes with back, and closing it (popped, not recreated) calls the RefreshCallback. An
 * independent page is opened on its own (a single one), the other kind under a caller's tag.
 */
public class ActivateFragment extends BaseFragment2 {

    private static final String KEY_INDEPENDENT = "KEY_INDEPENDENT";

    private RefreshCallback refreshCallback;

    public static ActivateFragment newInstance(boolean independent) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEPENDENT, independent);
        ActivateFragment f = new ActivateFragment();
        f.setArguments(args);
        return f;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_activate);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }
}
