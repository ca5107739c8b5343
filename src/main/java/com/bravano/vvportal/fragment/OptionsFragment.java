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
import com.bravano.vvportal.bookdetail.ApiResultBroadcaster;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FragmentNavigator;

import java.util.Map;

/**
 * The personal centre, which FragmentNavigator opens under a caller's tag: its options open the
 * member's messages (MessageFragment), purchases (SimpleFragment), services (PlainFragment), info
 * (SlideFragment) and baby (BabyInfoChangeFragment) over it, in its container; a member who has
 * logged in also logs out here. It closes with back, and closing it (popped, not recreated) calls
 * the RefreshCallback.
 */
public class OptionsFragment extends PageFragment {

    /** What the page tells its host: nothing so far, since the page opens its options itself. */
    public interface OptionsListener {
    }

    private OptionsListener optionsListener;

    /** Log out, shown while a member who has logged in is the member. */
    private TextView logoutOption;

    /** Once the guest is the member again (LoginStateHelper.logout), there is no one to log out. */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logoutOption.setVisibility(View.GONE);
        }
    };

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_text_list, R.string.page_personal);
        LinearLayout list = view.findViewById(R.id.ll_page_items);
        addOption(inflater, list, R.string.page_messages,
                () -> FragmentNavigator.addIndependentMessageFragment(getParentFragmentManager(), getId(), null));
        addOption(inflater, list, R.string.page_purchases,
                () -> FragmentNavigator.addSimpleFragment(getParentFragmentManager(), "FRAG_PURCHASES", null, getId()));
        addOption(inflater, list, R.string.page_services,
                () -> FragmentNavigator.addPlainFragment(getParentFragmentManager(), "FRAG_SERVICES", null, getId()));
        addOption(inflater, list, R.string.page_user_info,
                () -> FragmentNavigator.addSlideFragment(getParentFragmentManager(), "FRAG_USER_INFO", null, getId()));
        addOption(inflater, list, R.string.page_baby_info,
                () -> FragmentNavigator.addBabyInfoChangeFragment(getParentFragmentManager(), "FRAG_BABY_INFO", getId()));
        if (!VVPApplication.instance.user.isGuest()) {
            logoutOption = addOption(inflater, list, R.string.page_logout, OptionsFragment::logout);
            BroadcastHelper.registerReceiver(logoutReceiver, new IntentFilter("logout_success"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (logoutOption != null) {
            BroadcastHelper.unregisterReceiver(logoutReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Ends the member's sign-in on the server; with its answer ("setting_logout_success") the store
     * (BookStoreActivity) makes the guest the member again.
     */
    private static void logout() {
        ServerApi.logout(new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                ApiResultBroadcaster.requestLogout(body, headers);
            }

            @Override
            public void onFailure(Throwable throwable) {
                ErrorLogger.logError(throwable);
            }
        });
    }

    private static TextView addOption(LayoutInflater inflater, LinearLayout list, int textId, Runnable open) {
        TextView tv = (TextView) inflater.inflate(R.layout.item_page_text, list, false);
        tv.setText(textId);
        tv.setOnClickListener(v -> open.run());
        list.addView(tv);
        return tv;
    }
}
