package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Tourism.app.R;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.LoginHostActivity;
import com.bravano.vvportal.bookdetail.LoginStateHelper;
import com.bravano.vvportal.bookdetail.LoginWorker;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.login.event.QueryResultEvent;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.PhoneValidator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * The login host's phone and password page, over the login (ForceLoginFragment), which hears the
 * outcome as it hears a login's. It registers a new member (ServerApi.register, read by
 * LoginWorker.fetchQueryResultAsync), who then logs in as the phone login does; or, with
 * KEY_BIND_PHONE, sends the pending QQ or WeChat account's sign-in again with the phone and
 * password (ThirdPartyLogin.bindPhone). A phone that PhoneValidator refuses is not sent.
 */
public class RegisterFragment extends BaseFragment2 {

    private LoginHostActivity host;
    private EditText phoneInput;
    private EditText passwordInput;
    private boolean bindPhone;
    private String phone;
    private String password;

    public static RegisterFragment newInstance(boolean bindPhone) {
        RegisterFragment f = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_BIND_PHONE", bindPhone);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void onContextAttached(Context context) {
        host = (LoginHostActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        bindPhone = getArguments().getBoolean("KEY_BIND_PHONE");
        phoneInput = view.findViewById(R.id.et_register_phone);
        passwordInput = view.findViewById(R.id.et_register_password);
        Button button = view.findViewById(R.id.btn_register);
        button.setText(bindPhone ? R.string.login_bind : R.string.login_register);
        button.setOnClickListener(v -> submit());
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void submit() {
        phone = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        if (!PhoneValidator.isPhoneNumber(phone)) {
            host.showToast(R.string.register_phone_invalid);
        } else if (bindPhone) {
            ThirdPartyLogin.bindPhone(phone, password);
        } else {
            ServerApi.register(phone, password, new RequestCallback() {
                @Override
                public void onSuccess(String body, Map<String, String> headers) {
                    LoginWorker.fetchQueryResultAsync(body, headers);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    EventBus.getDefault().post(new QueryResultEvent(0));
                }
            });
        }
    }

    /** Registered (1): the new member logs in; any other code is the login's failure. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryResult(QueryResultEvent event) {
        if (event.result != 1) {
            host.onLoginFailed(true);
            return;
        }
        LoginStateHelper.login(phone, password);
    }
}
