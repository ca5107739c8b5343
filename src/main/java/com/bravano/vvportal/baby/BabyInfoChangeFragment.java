package com.bravano.vvportal.baby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;

/**
 * Changing the baby's information. The change itself belongs to a later part; the page shows the
 * baby's name as the app holds it and closes with back.
 */
public class BabyInfoChangeFragment extends BaseFragment2 {

    public static BabyInfoChangeFragment newInstance() {
        return new BabyInfoChangeFragment();
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_baby_info);
        if (VVPApplication.instance.babyInfo != null) {
            ((TextView) view.findViewById(R.id.tv_page_text)).setText(VVPApplication.instance.babyInfo.nickname);
        }
        return view;
    }
}
