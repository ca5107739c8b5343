package com.bravano.vvportal.recharge;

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
 * Recharging the member's coins. The recharge itself belongs to a later part; the page shows the
 * member's balance and closes with back (or FragmentNavigator.popRechargeFragment).
 */
public class RechargeFragment extends BaseFragment2 {

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_recharge);
        if (VVPApplication.instance.user != null) {
            ((TextView) view.findViewById(R.id.tv_page_text))
                    .setText(getString(R.string.page_balance, String.valueOf(VVPApplication.instance.user.balance)));
        }
        return view;
    }
}
