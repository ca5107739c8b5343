package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.callback.RefreshCallback;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;

/**
 * The member's messages, as the data fragment reads them from the database ("per_get_msg",
 * answered by "per_return_msg"): each one's title and text. Reading and answering them belongs to
 * a later part. Closing the page (popped, not recreated) calls the RefreshCallback. An independent
 * page is opened on its own (a single one), the other kind under a caller's tag.
 */
public class MessageFragment extends BaseFragment2 {

    private static final String KEY_INDEPENDENT = "KEY_INDEPENDENT";
    private static final String KEY_MUTUAL = "KEY_MUTUAL";

    private RefreshCallback refreshCallback;
    private MessageReceiver messageReceiver;

    public static MessageFragment newInstance(boolean independent, boolean isMutual) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEPENDENT, independent);
        args.putBoolean(KEY_MUTUAL, isMutual);
        MessageFragment f = new MessageFragment();
        f.setArguments(args);
        return f;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    protected void onContextAttached(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        view.findViewById(R.id.btn_page_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        ((TextView) view.findViewById(R.id.tv_page_title)).setText(R.string.page_messages);
        messageReceiver = new MessageReceiver();
        BroadcastHelper.registerReceiver(messageReceiver, new IntentFilter("per_return_msg"));
        BroadcastHelper.sendLocalBroadcast(new Intent("per_get_msg"));
        return view;
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(messageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRemoving() && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            ArrayList<MessageItem> messages = (ArrayList<MessageItem>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
            StringBuilder text = new StringBuilder();
            if (messages != null) {
                for (MessageItem message : messages) {
                    text.append(message.title).append('\n').append(message.content).append("\n\n");
                }
            }
            View view = getView();
            if (view != null) {
                ((TextView) view.findViewById(R.id.tv_page_text)).setText(text.toString().trim());
            }
        }
    }
}
