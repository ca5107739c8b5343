package com.bravano.vvportal.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.util.TextBinder;

import java.util.ArrayList;

/**
 * The purchase of an item: shows its cover, title and price and the ways to pay, and tells the
 * pay listener the way chosen (the order itself is made by PayFlow).
 */
public class PayDialogFragment extends DialogFragment {

    /** The pay methods, as the order request sends them (ServerApi.loadPayOrderInfo). */
    public static final int PAY_ALIPAY = 1;
    public static final int PAY_WECHAT = 2;
    public static final int PAY_COIN = 3;

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_COVER = "KEY_COVER";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_PERIOD_GOODS = "KEY_PERIOD_GOODS";

    /** Hears the pay method chosen for the goods (the period bought). */
    public interface PayListener {
        void onPaySelected(int payMethod, PeriodGoods periodGoods);
    }

    private PayListener payListener;

    public static PayDialogFragment newInstance(int productId, int productType, int productTypeMobile, int price, String mediaTypeString,
                                                String cover, String goodsIdentifier, String title, boolean useCoupon,
                                                PeriodGoods periodGoods, String androidDiscountId, String androidTypeId,
                                                ArrayList<MediaItem> mediaItemArrayList, int cid, boolean isUpdatedAccessible) {
        Bundle args = new Bundle();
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
        final PeriodGoods periodGoods = (PeriodGoods) args.getSerializable(KEY_PERIOD_GOODS);
        root.findViewById(R.id.pay_alipay).setOnClickListener(v -> select(PAY_ALIPAY, periodGoods));
        root.findViewById(R.id.pay_wechat).setOnClickListener(v -> select(PAY_WECHAT, periodGoods));
        root.findViewById(R.id.pay_coin).setOnClickListener(v -> select(PAY_COIN, periodGoods));
        root.findViewById(R.id.pay_cancel).setOnClickListener(v -> dismiss());
        return root;
    }

    private void select(int payMethod, PeriodGoods periodGoods) {
        dismiss();
        if (payListener != null) {
            payListener.onPaySelected(payMethod, periodGoods);
        }
    }
}
