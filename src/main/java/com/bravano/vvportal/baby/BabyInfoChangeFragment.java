package com.bravano.vvportal.baby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.fragment.PageFragment;

/**
 * Changing the baby's information. The change itself belongs to a later part; the page shows the
 * baby's name as the app holds it and closes with back.
 */
public class BabyInfoChangeFragment extends PageFragment {

    public static BabyInfoChangeFragment newInstance() {
        return new BabyInfoChangeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_page, R.string.page_baby_info);
        if (VVPApplication.instance.babyInfo != null) {
            ((TextView) view.findViewById(R.id.tv_page_text)).setText(VVPApplication.instance.babyInfo.nickname);
        }
        return view;
    }
}
