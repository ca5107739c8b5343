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
import com.bravano.vvportal.bookdetail.BuyListEvent;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The member's messages: the stored ones at once, as the data fragment reads them ("per_get_msg",
 * answered by "per_return_msg"), then the server's. ApiWorker asks the server for them (a
 * BuyListEvent with the reply), stores them under the member ("personal_message_personal_success")
 * and the page reads them again. Each shows its title and text; one about a book opens the book as
 * the store's books do (the host's ReaderCallback). Closing the page (popped, not recreated) calls
 * the RefreshCallback. An independent page is opened on its own (a single one), the other kind
 * under a caller's tag.
 */
public class MessageFragment extends PageFragment {

    private static final String KEY_INDEPENDENT = "KEY_INDEPENDENT";
    private static final String KEY_MUTUAL = "KEY_MUTUAL";

    /** ApiWorker's flag of the member's messages, which it stores and the page reads again. */
    private static final int FLAG_PERSONAL_MESSAGES = 83;

    private MessageReceiver messageReceiver;

    public static MessageFragment newInstance(boolean independent, boolean isMutual) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEPENDENT, independent);
        args.putBoolean(KEY_MUTUAL, isMutual);
        MessageFragment f = new MessageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_text_list, R.string.page_messages);
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter("per_return_msg");
        filter.addAction("personal_message_personal_success");
        BroadcastHelper.registerReceiver(messageReceiver, filter);
        EventBus.getDefault().register(this);
        BroadcastHelper.sendLocalBroadcast(new Intent("per_get_msg"));
        if (VVPApplication.instance.user != null) {
            ApiWorker.loadBuyListAsync(false, FLAG_PERSONAL_MESSAGES, VVPApplication.instance.user.identifier, true, 0, false, 0);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        BroadcastHelper.unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    /** The server's messages: stored under the member (and the member's type) that they are for. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyListEvent(BuyListEvent event) {
        if (event.success && event.flag == FLAG_PERSONAL_MESSAGES && VVPApplication.instance.user != null) {
            ApiWorker.loadPersonalMessagesAsync(event.message, FLAG_PERSONAL_MESSAGES, false,
                    VVPApplication.instance.user.id, VVPApplication.instance.user.type);
        }
    }

    private void showMessages(ArrayList<MessageItem> messages) {
        View view = getView();
        if (view == null) {
            return;
        }
        LinearLayout group = view.findViewById(R.id.ll_page_items);
        group.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (messages != null) {
            for (MessageItem message : messages) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, group, false);
                tv.setText(message.title + "\n" + message.content);
                if (message.item instanceof BookInfo) {
                    tv.setOnClickListener(v -> {
                        if (readerCallback != null) {
                            readerCallback.onContentOpen((BookInfo) message.item);
                        }
                    });
                }
                group.addView(tv);
            }
        }
        showEmpty(view, group);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            if ("per_return_msg".equals(intent.getAction())) {
                showMessages((ArrayList<MessageItem>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA"));
            } else {
                BroadcastHelper.sendLocalBroadcast(new Intent("per_get_msg"));
            }
        }
    }
}
