package com.bravano.vvportal.promo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.fragment.PageFragment;
import com.bravano.vvportal.promo.model.DistributorPromo;
import com.bravano.vvportal.promo.model.PromoData;
import com.bravano.vvportal.promo.store.DistributorDao;
import com.bravano.vvportal.promo.store.PromoDataDao;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * The promotion that the member's last order was placed under, as the promo database keeps it
 * (PromoManager.savePromotion): the promotion and its distributor, the campaign's ids, its start
 * and end, and the order's time. Closing the page (popped, not recreated) calls the
 * RefreshCallback.
 */
public class PromoFragment extends PageFragment {

    private TextView textView;

    public static PromoFragment newInstance() {
        return new PromoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_page, R.string.page_promo);
        textView = view.findViewById(R.id.tv_page_text);
        // The promo database is read off the main thread.
        VVPApplication.instance.executor.execute(() -> {
            PromoData data = PromoDataDao.getInstance().loadPromoData();
            DistributorPromo distributor = DistributorDao.getInstance().loadDistributor();
            BroadcastHelper.mainHandler.post(() -> show(data, distributor));
        });
        return view;
    }

    private void show(PromoData data, DistributorPromo distributor) {
        if (!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(distributor.promotionId) && TextUtils.isEmpty(data.cId)) {
            textView.setText(R.string.promo_none);
        } else {
            textView.setText(getString(R.string.promo_text, distributor.promotionId, distributor.distributorId,
                    data.cId, data.cUId, data.startTime, data.endTime, data.time));
        }
    }
}
