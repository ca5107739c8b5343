package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ApiResultBroadcaster;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * The personal centre's page of the member's info, which FragmentNavigator opens under a caller's
 * tag: the account and the nickname, which is saved through ApiResultBroadcaster.requestEditInfo
 * (field 1 of the server's user edit). Its answer, "edit_info_success" with the server's status
 * (1 when saved, and the member is then stored again) or "edit_info_fail", tells whether it was
 * saved; the server saves no guest's info. Closing the page (popped, not recreated) calls the
 * RefreshCallback.
 */
public class SlideFragment extends PageFragment {

    /** The user edit's field of the nickname. */
    private static final int FIELD_NICKNAME = 1;

    private EditInfoReceiver editInfoReceiver;

    public static SlideFragment newInstance() {
        return new SlideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflatePage(inflater, container, R.layout.fragment_user_info, R.string.page_user_info);
        EditText etNickname = view.findViewById(R.id.et_user_nickname);
        view.findViewById(R.id.btn_user_save).setOnClickListener(v -> {
            ((TextView) view.findViewById(R.id.tv_user_state)).setText(null);
            ApiResultBroadcaster.requestEditInfo(FIELD_NICKNAME, etNickname.getText().toString().trim());
        });
        editInfoReceiver = new EditInfoReceiver();
        IntentFilter filter = new IntentFilter("edit_info_success");
        filter.addAction("edit_info_fail");
        BroadcastHelper.registerReceiver(editInfoReceiver, filter);
        showUser(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        BroadcastHelper.unregisterReceiver(editInfoReceiver);
        super.onDestroyView();
    }

    private void showUser(View view) {
        ChannelInfo user = VVPApplication.instance.user;
        if (user != null) {
            ((TextView) view.findViewById(R.id.tv_user_account))
                    .setText(getString(R.string.user_account, TextUtils.isEmpty(user.account) ? user.identifier : user.account));
            ((EditText) view.findViewById(R.id.et_user_nickname)).setText(user.nickname);
        }
    }

    class EditInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            View view = getView();
            if (view == null || intent.getIntExtra("KEY_WORKER_DATA_2", -1) != FIELD_NICKNAME) {
                return;
            }
            boolean saved = "edit_info_success".equals(intent.getAction())
                    && Integer.valueOf(1).equals(intent.getSerializableExtra("KEY_WORKER_DATA"));
            ((TextView) view.findViewById(R.id.tv_user_state)).setText(saved ? R.string.user_saved : R.string.user_save_fail);
            if (saved) {
                showUser(view);
            }
        }
    }
}
