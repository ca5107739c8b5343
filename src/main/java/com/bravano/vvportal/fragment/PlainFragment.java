package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ApiWorker;
import com.bravano.vvportal.bookdetail.FetchResultEvent;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The personal centre's services, which FragmentNavigator opens under a caller's tag: the member's
 * stored services at once, grouped by type as the data fragment reads them ("get_service_data",
 * answered by "return_service_data"), then again once the server's are stored: ApiWorker asks for
 * them (a FetchResultEvent with the reply) and stores them under the member, whose id travels as
 * the request's site type ("get_service_success"). Each shows its title and description. Closing
 * the page (popped, not recreated) calls the RefreshCallback.
 */
public class PlainFragment extends PageFragment {

    private ServiceReceiver serviceReceiver;

    public static PlainFragment newInstance() {
        return new PlainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_text_list, R.string.page_services);
        serviceReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter("return_service_data");
        filter.addAction("get_service_success");
        BroadcastHelper.registerReceiver(serviceReceiver, filter);
        EventBus.getDefault().register(this);
        BroadcastHelper.sendLocalBroadcast(new Intent("get_service_data"));
        if (VVPApplication.instance.user != null) {
            ApiWorker.fetchWithCallbackAsync(false, false, VVPApplication.instance.user.id, VVPApplication.instance.user.identifier);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(serviceReceiver);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchResult(FetchResultEvent event) {
        if (event.success) {
            ApiWorker.getServiceAsync(event.message, event.siteType);
        }
    }

    private void showServices(ArrayList<ArrayList<ServiceItem>> groups) {
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout list = view.findViewById(R.id.ll_page_items);
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (groups != null) {
            for (ArrayList<ServiceItem> group : groups) {
                for (ServiceItem service : group) {
                    TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, list, false);
                    tv.setText(service.title + "\n" + service.content);
                    list.addView(tv);
                }
            }
        }
        showEmpty(view, list);
    }

    class ServiceReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            if ("return_service_data".equals(intent.getAction())) {
                showServices((ArrayList<ArrayList<ServiceItem>>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
            } else {
                BroadcastHelper.sendLocalBroadcast(new Intent("get_service_data"));
            }
        }
    }
}
