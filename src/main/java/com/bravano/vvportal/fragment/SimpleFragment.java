/*
 * Shows the member's purchase records as a flat list of text rows. onCreateView registers
 * PurchaseReceiver, asks at once for the stored records, and, when a member is signed in, also
 * requests the server's records and passes the reply to PageDataBroadcaster.requestBuyList with
 * the member's id. PurchaseReceiver draws every stored-records reply through showPurchases. When
 * the server's records have been stored, it asks for the stored records again, so the list is
 * always drawn from storage. The receiver lives from onCreateView to onDestroyView.
 */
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
import com.bravano.vvportal.bookdetail.PageDataBroadcaster;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.GroupedBuyRecords;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The personal centre's purchases, which FragmentNavigator opens under a caller's tag: the stored
 * purchase records at once, as the data fragment groups them ("per_get_purchase", answered by
 * "per_return_purchase"), then again once the server's records are stored (PageDataBroadcaster
 * .requestBuyList, "get_buy_list_success"). Each shows the item's name and when it was bought; a
 * bought book opens as the store's books do (the host's ReaderCallback). Closing the page (popped,
 * not recreated) calls the RefreshCallback.
 */
public class SimpleFragment extends PageFragment {

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so replies are handled only
     * while the page has a view.
     */
    private PurchaseReceiver purchaseReceiver;

    public static SimpleFragment newInstance() {
        return new SimpleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_text_list, R.string.page_purchases);
        purchaseReceiver = new PurchaseReceiver();
        // The receiver is registered before "per_get_purchase" is sent, so it is already listening
        // when the stored records are asked for.
        IntentFilter filter = new IntentFilter("per_return_purchase");
        filter.addAction("get_buy_list_success");
        BroadcastHelper.registerReceiver(purchaseReceiver, filter);
        BroadcastHelper.sendLocalBroadcast(new Intent("per_get_purchase"));
        if (VVPApplication.instance.user != null) {
            // The id is taken now, so the callback stores the records under the member who was
            // signed in when the request was made.
            int memberId = VVPApplication.instance.user.id;
            ServerApi.requestRecords(VVPApplication.instance.user.identifier, new RequestCallback() {
                @Override
                public void onSuccess(String response, Map<String, String> headers) {
                    PageDataBroadcaster.requestBuyList(response, memberId);
                }

                @Override
                public void onFailure(Throwable t) {
                    // the stored records stay
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(purchaseReceiver);
        super.onDestroyView();
    }

    private void showPurchases(ArrayList<GroupedBuyRecords> groups) {
        // getView() is null once the view has been torn down; a late reply then draws nothing.
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout list = view.findViewById(R.id.ll_page_items);
        // Each reply replaces the whole list, so the first stored records and the later refreshed
        // ones are never shown together.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The date pattern comes from a string resource and is built once per redraw, then used
        // for every row.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.sts_19033), Locale.getDefault());
        if (groups != null) {
            for (GroupedBuyRecords group : groups) {
                for (BuyRecord record : group.records) {
                    TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, list, false);
                    // Date takes milliseconds, so record.time is scaled from seconds by 1000.
                    tv.setText(record.name + "\n" + getString(R.string.purchase_time, format.format(new Date(record.time * 1000))));
                    // Only a record whose book is a BookInfo gets a click handler; other rows stay
                    // plain text. readerCallback is checked at click time because it may be unset.
                    if (record.book instanceof BookInfo) {
                        tv.setOnClickListener(v -> {
                            if (readerCallback != null) {
                                readerCallback.onContentOpen((BookInfo) record.book);
                            }
                        });
                    }
                    list.addView(tv);
                }
            }
        }
        // showEmpty runs on every redraw, including when groups is null and the list has no rows.
        showEmpty(view, list);
    }

    class PurchaseReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            // The stored records arrive as a serialized ArrayList under KEY_DATA_FRAG_DATA; the
            // cast cannot be checked, hence the suppressed warning.
            if ("per_return_purchase".equals(intent.getAction())) {
                showPurchases((ArrayList<GroupedBuyRecords>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
            } else {
                // The only other registered action is "get_buy_list_success": the server's records
                // are now stored, so the stored records are requested again and come back through
                // the branch above.
                BroadcastHelper.sendLocalBroadcast(new Intent("per_get_purchase"));
            }
        }
    }
}
