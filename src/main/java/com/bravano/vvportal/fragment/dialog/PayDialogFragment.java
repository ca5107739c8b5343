package com.bravano.vvportal.fragment.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.TextBinder;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * The purchase of an item: shows its cover, title and price and the ways to pay. The way chosen
 * orders the goods from the server (PayFlow.submitPayment); coins pay there at once, an order for
 * Alipay or WeChat comes back (PAY_BC_GET_ORDER_INFO_SUCCESS) and is paid through that SDK. The
 * dialog stays until the payment ends: paid, it tells the app (BroadcastHelper.sendPaySuccess)
 * and the pay listener; unpaid, it says so and the item stays as it was.
 */
public class PayDialogFragment extends DialogFragment {

    /** The pay methods, as the order request sends them (ServerApi.loadPayOrderInfo). */
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_COIN = 3;

    private static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    private static final String KEY_ITEM_TYPE = "KEY_ITEM_TYPE";
    private static final String KEY_BOOK_TYPE = "KEY_BOOK_TYPE";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_AUTHOR = "KEY_AUTHOR";
    private static final String KEY_COUPON_ID = "KEY_COUPON_ID";
    private static final String KEY_TRIAL = "KEY_TRIAL";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_COVER = "KEY_COVER";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_PERIOD_GOODS = "KEY_PERIOD_GOODS";

    /** Hears that the goods were paid, with the order. */
    public interface PayListener {
        void onPaySuccess(PayOrder order);
    }

    private PayListener payListener;
    private final PayReceiver payReceiver = new PayReceiver();

    /**
     * itemType is 1 for a book and 2 for a series, bookType the book's type; the company and the
     * identifiers name the item as the order request does. The coupon id goes with the order
     * when useCoupon is set; lessons are not used here.
     */
    public static PayDialogFragment newInstance(int itemId, int itemType, int bookType, int price, String companyIdentifier,
                                                String cover, String itemIdentifier, String title, boolean useCoupon,
                                                PeriodGoods periodGoods, String couponId, String author,
                                                ArrayList<MediaItem> lessons, int companyId, boolean isTrial) {
        Bundle args = new Bundle();
        args.putInt(KEY_ITEM_ID, itemId);
        args.putInt(KEY_ITEM_TYPE, itemType);
        args.putInt(KEY_BOOK_TYPE, bookType);
        args.putString(KEY_IDENTIFIER, itemIdentifier);
        args.putInt(KEY_COMPANY_ID, companyId);
        args.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        args.putString(KEY_AUTHOR, author);
        args.putString(KEY_COUPON_ID, useCoupon ? couponId : null);
        args.putBoolean(KEY_TRIAL, isTrial);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_COVER, cover);
        args.putInt(KEY_PRICE, price);
        args.putSerializable(KEY_PERIOD_GOODS, periodGoods);
        PayDialogFragment dialog = new PayDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        filter.addAction("PAY_BC_GET_ORDER_INFO_FAIL");
        filter.addAction("PAY_BC_PAY_SUCCESS");
        filter.addAction("PAY_BC_PAY_FAIL");
        filter.addAction("PAY_BC_PAY_CONFIRM");
        BroadcastHelper.registerReceiver(payReceiver, filter);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_pay, container, false);
        Bundle args = getArguments();
        String cover = args.getString(KEY_COVER);
        NetworkImageView coverView = root.findViewById(R.id.pay_cover);
        if (TextUtils.isEmpty(cover)) {
            coverView.setVisibility(View.GONE);
        } else {
            ImageLoader2.loadImage(coverView, cover);
        }
        ((TextView) root.findViewById(R.id.pay_title)).setText(args.getString(KEY_TITLE));
        TextBinder.setPrice(getResources(), root.findViewById(R.id.pay_price), args.getInt(KEY_PRICE));
        root.findViewById(R.id.pay_alipay).setOnClickListener(v -> pay(PAY_ALIPAY));
        root.findViewById(R.id.pay_wechat).setOnClickListener(v -> pay(PAY_WECHAT));
        root.findViewById(R.id.pay_coin).setOnClickListener(v -> pay(PAY_COIN));
        root.findViewById(R.id.pay_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    /**
     * Orders the goods to be paid this way. submitPayment's arguments, in its order: no promotion
     * code, the pay method, the item id, its identifier, its type, the company id and identifier,
     * the book type, the goods, the title, cover, author and (no) category, buy type 0, the
     * coupon, no amount paid yet, and whether the order is for a trial.
     */
    private void pay(int payMethod) {
        Bundle args = getArguments();
        PayFlow.submitPayment(getParentFragmentManager(), null, payMethod, args.getInt(KEY_ITEM_ID), args.getString(KEY_IDENTIFIER),
                args.getInt(KEY_ITEM_TYPE), args.getInt(KEY_COMPANY_ID), args.getString(KEY_COMPANY_IDENTIFIER),
                args.getInt(KEY_BOOK_TYPE), (PeriodGoods) args.getSerializable(KEY_PERIOD_GOODS), args.getString(KEY_TITLE),
                args.getString(KEY_COVER), args.getString(KEY_AUTHOR), null, 0, args.getString(KEY_COUPON_ID), 0,
                args.getBoolean(KEY_TRIAL));
    }

    private void onPayEnded(int messageRes) {
        PayFlow.dismissPayProgress(getParentFragmentManager());
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show();
    }

    /** PayFlow's answers, from the order to the end of the payment. */
    class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("PAY_BC_GET_ORDER_INFO_SUCCESS".equals(action)) {
                // An order that an SDK pays; the progress stays up while Alipay answers.
                PayOrder order = (PayOrder) intent.getSerializableExtra("KEY_PAY_ENTITY");
                if (order.payMethod == PAY_ALIPAY) {
                    PayFlow.startAlipayPay(requireActivity(), order);
                } else if (order.payMethod == PAY_WECHAT) {
                    // WeChat shows its own screen and answers in WXPayEntryActivity; this dialog
                    // stays to tell its answer.
                    PayFlow.sendWechatPayRequest(order, WXAPIFactory.createWXAPI(context, "-1", true));
                    PayFlow.dismissPayProgress(getParentFragmentManager());
                }
            } else if ("PAY_BC_GET_ORDER_INFO_FAIL".equals(action)) {
                onPayEnded(R.string.pay_order_fail);
            } else if ("PAY_BC_PAY_SUCCESS".equals(action)) {
                PayOrder order = (PayOrder) intent.getSerializableExtra("KEY_PAY_ENTITY");
                onPayEnded(intent.getBooleanExtra("KEY_IS_DUPLICATE", false) ? R.string.pay_already_paid : R.string.pay_paid);
                BroadcastHelper.sendPaySuccess(order.goodsId, order.goodsType, order.periodGoods);
                if (payListener != null) {
                    payListener.onPaySuccess(order);
                }
                dismiss();
            } else if ("PAY_BC_PAY_FAIL".equals(action)) {
                onPayEnded(R.string.pay_not_paid);
            } else if ("PAY_BC_PAY_CONFIRM".equals(action)) {
                onPayEnded(R.string.pay_confirming);
            }
        }
    }
}
