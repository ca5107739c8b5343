package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ApiWorker;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * Activation of a code: the server gives the member what the code is for, and the member's
 * records are fetched again (ApiWorker.activateAsync, which answers "activate_success" or
 * "activate_fail" with the server's status). The page closes with back, and closing it (popped,
 * not recreated) calls the RefreshCallback. An independent page is opened on its own (a single
 * one), the other kind under a caller's tag.
 */
public class ActivateFragment extends PageFragment {

    private static final String KEY_INDEPENDENT = "KEY_INDEPENDENT";

    private TextView tvResult;

    private final BroadcastReceiver activateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("activate_success".equals(intent.getAction())) {
                tvResult.setText(R.string.activate_success);
            } else {
                tvResult.setText(getString(R.string.activate_fail, intent.getIntExtra("API_RESULT", 0)));
            }
        }
    };

    public static ActivateFragment newInstance(boolean independent) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEPENDENT, independent);
        ActivateFragment f = new ActivateFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("activate_success");
        filter.addAction("activate_fail");
        BroadcastHelper.registerReceiver(activateReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_activate, R.string.page_activate);
        tvResult = view.findViewById(R.id.tv_page_text);
        EditText etCode = view.findViewById(R.id.et_activate_code);
        view.findViewById(R.id.btn_activate).setOnClickListener(v -> activate(etCode.getText().toString().trim()));
        return view;
    }

    /**
     * The code alone, for the current member: no item is named (-1), so none is put on the
     * bookshelf here; the records bring what the code gave.
     */
    private void activate(String code) {
        if (TextUtils.isEmpty(code) || VVPApplication.instance.user == null) {
            return;
        }
        tvResult.setText(null);
        ApiWorker.activateAsync(code, VVPApplication.instance.user.id, -1, -1, -1, "", "", null);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(activateReceiver);
        super.onDestroy();
    }
}
