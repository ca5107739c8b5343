/*
 * Drives the coin recharge page through EventBus. onCreateView shows the stored balance, registers
 * the fragment and requests the choices. The subscribers all run on the main thread: they build
 * one button per choice, send each ordered recharge to Alipay and reload after a paid recharge.
 * Registration lasts from onCreateView to onDestroyView.
 */
package com.bravano.vvportal.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.fragment.PageFragment;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.payment.PayCancelEvent;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.payment.PayOrderEvent;
import com.bravano.vvportal.payment.PaySuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Recharging the member's coins: the server's coin choices and the member's balance
 * (ResponseParser.parseRechargeResponse, posted as a RechargeResult); a choice is ordered
 * (PayFlow.startRechargeQuery, answered as a PayOrderEvent) and paid with Alipay. A paid recharge
 * asks for the choices again, which bring the new balance. The page closes with back (or
 * FragmentNavigator.popRechargeFragment).
 */
public class RechargeFragment extends PageFragment {

    private TextView tvBalance;
    private ViewGroup groupChoices;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_recharge, R.string.page_recharge);
        tvBalance = view.findViewById(R.id.tv_page_text);
        groupChoices = view.findViewById(R.id.group_recharge_choices);
        // Shows the balance held on the current user at once; with no user the text is left as
        // inflated.
        showBalance();
        // Registering before loadChoices means the fragment is already subscribed when the result
        // is posted.
        EventBus.getDefault().register(this);
        loadChoices();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register in onCreateView, so no event reaches handlers
        // whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showBalance() {
        if (VVPApplication.instance.user != null) {
            tvBalance.setText(getString(R.string.page_balance, String.valueOf(VVPApplication.instance.user.balance)));
        }
    }

    /**
     * Static, so it holds no reference to the fragment; the answer arrives only as a
     * RechargeResult event to registered subscribers.
     */
    private static void loadChoices() {
        ServerApi.loadRechargeList(new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                ResponseParser.parseRechargeResponse(body);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failure carries a null list, which onRechargeResult turns into a toast.
                EventBus.getDefault().post(new RechargeResult(false, null));
            }
        });
    }

    /** The choices (with the balance), or after a payment by coins only the new balance. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeResult(RechargeResult result) {
        if (!result.success) {
            Toast.makeText(requireContext(), R.string.recharge_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        showBalance();
        // A null list refreshes only the balance and keeps the existing buttons.
        if (result.list != null) {
            // Clearing first makes a reload after payment replace the buttons instead of adding a
            // second set.
            groupChoices.removeAllViews();
            for (RechargeInfo info : result.list) {
                Button button = new Button(requireContext());
                button.setText(getString(R.string.recharge_choice, info.coins));
                // The coins string is parsed when the button is tapped, so "60" orders 60 coins
                // together with its RechargeInfo.
                button.setOnClickListener(v -> PayFlow.startRechargeQuery(Integer.parseInt(info.coins), info));
                groupChoices.addView(button);
            }
        }
    }

    /** The recharge's order, paid with Alipay. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayOrder(PayOrderEvent event) {
        // Every order event received while registered is handed to Alipay with this activity.
        PayFlow.startAlipayPay(requireActivity(), event.payOrder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        // Only a paid recharge reloads; other paid orders are ignored here.
        if (event.payOrder.isRecharge()) {
            Toast.makeText(requireContext(), R.string.pay_paid, Toast.LENGTH_SHORT).show();
            loadChoices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayCancel(PayCancelEvent event) {
        Toast.makeText(requireContext(), R.string.pay_not_paid, Toast.LENGTH_SHORT).show();
    }
}
