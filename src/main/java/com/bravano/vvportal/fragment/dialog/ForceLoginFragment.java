/*
 * Login dialog that offers phone-and-password sign-in plus QQ and WeChat, showing only the groups
 * ThirdPartyConfig enables. The host activity acts both as LoginHostActivity and as
 * ThirdLoginCallback. The dialog locks its buttons while a login runs and learns the outcome from
 * third_login_* broadcasts caught by ThirdLoginReceiver and from QQ events on EventBus, then
 * reports it to the host. Lifecycle order matters: onContextAttached sets host and callback,
 * onCreate reads KEY_BIND_PHONE and registers the receiver, and onCreateView binds views and
 * registers with EventBus; onDestroyView and onDestroy undo those registrations. lockButtons and
 * resetButtons keep host.loginPending in step with the buttons' clickable state and the progress
 * overlay.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.Tourism.aP5bva3.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.LoginHostActivity;
import com.bravano.vvportal.bookdetail.LoginStateHelper;
import com.bravano.vvportal.bookdetail.ThirdPartyConfig;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class ForceLoginFragment extends BaseFragment2 implements View.OnClickListener {
    @BindView(R.id.group_pro)
    View groupPro;

    @BindView(R.id.btn_login)
    public Button loginButton;
    @BindView(R.id.group_login_phone)
    public View phoneLoginGroup;
    @BindView(R.id.et_login_account)
    public EditText accountInput;
    @BindView(R.id.et_login_password)
    public EditText passwordInput;
    @BindView(R.id.btn_login_qq)
    public Button qqButton;
    @BindView(R.id.btn_login_wechat)
    public Button weChatButton;
    @BindView(R.id.group_login_third)
    public View thirdLoginGroup;
    @BindView(R.id.btn_login_bind)
    public View btnBind;
    @BindView(R.id.btn_login_register)
    public Button registerButton;
    @BindView(R.id.iv_login_cover)
    public NetworkImageView coverImage;
    @BindView(R.id.btn_login_cancel)
    public View btnCancel;

    private LoginHostActivity host;
    private Unbinder unbinder;

    /**
     * Same object as host, seen through the callback interface; every login outcome leaves the
     * dialog through it.
     */
    private ThirdLoginCallback callback;
    private ThirdLoginReceiver thirdLoginReceiver;

    /**
     * Set in onCreate to the class name plus the current time, so cancelPendingRequests in
     * onDestroy only drops requests carrying this instance's tag.
     */
    private String receiverTag;

    /**
     * Read from ThirdPartyConfig in onCreateView; updateLayout uses these two flags to pick the
     * groups shown.
     */
    private boolean thirdLoginEnabled;
    private boolean phoneLoginEnabled;
    /**
     * From the KEY_BIND_PHONE argument; when true, onCreateView hides the dialog and passes
     * straight to the bind-phone step.
     */
    private boolean bindPhone;

    /**
     * Created only when third-party login is enabled, then passed to
     * ThirdPartyLogin.sendWeChatAuth.
     */
    private IWXAPI wxApi;

    private void registerWeChat() {
        wxApi = WXAPIFactory.createWXAPI(VVPApplication.instance, "-1", true);
        wxApi.registerApp("-1");
    }

    private void handleThirdLoginResult(Intent intent) {
        int resultCode = intent.getIntExtra("KEY_WORKER_DATA", -1);
        boolean isKickAll = intent.getBooleanExtra("KEY_IS_THIRD_KICK_MEMBER", false);

        // Without the kick flag the login counts as a success whatever the code. With it, 1 is
        // success, 1110 shows a toast and fails without a second message, and any other code,
        // including -1 for a missing extra, fails with a message.
        if (isKickAll) {
            switch (resultCode) {
                case 1:
                    // Success paths return early: they neither reset the buttons nor call
                    // onFinish.
                    callback.onLoginSuccess();
                    return;
                case 1110:
                    host.showToast(R.string.sts_12025);
                    // false because the toast above has already told the user.
                    callback.onLoginFailed(false);
                    break;
                default:
                    callback.onLoginFailed(true);
                    break;
            }
        } else {
            callback.onLoginSuccess();
            return;
        }
        // Reached only by the two failure branches.
        resetButtons();
        callback.onFinish();
    }

    private static boolean ignoreTouch(View view, MotionEvent event) {
        // Consumes every touch on the progress overlay, so nothing beneath it reacts while it is
        // shown.
        return true;
    }

    private boolean onGroupTouch(View view, MotionEvent event) {
        // Fires for touches the root view gets that no child consumed, and handles them like the
        // cancel button.
        callback.onTouchOutside();
        return true;
    }

    private void showBindPhone() {
        host.showBindPhone();
    }

    private void updateLayout() {
        // With both enabled, both groups and the bind button show. With one enabled, that group
        // shows alone and its rule placing it beside the other group is swapped for centring. With
        // neither, all three are hidden.
        if (thirdLoginEnabled && phoneLoginEnabled) {
            phoneLoginGroup.setVisibility(View.VISIBLE);
            thirdLoginGroup.setVisibility(View.VISIBLE);
            btnBind.setVisibility(View.VISIBLE);
        } else {
            btnBind.setVisibility(View.GONE);
            if (phoneLoginEnabled) {
                phoneLoginGroup.setVisibility(View.VISIBLE);
                thirdLoginGroup.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams) phoneLoginGroup.getLayoutParams();
                layoutParams0.removeRule(RelativeLayout.START_OF);
                layoutParams0.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (thirdLoginEnabled) {
                phoneLoginGroup.setVisibility(View.GONE);
                thirdLoginGroup.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams0 = (RelativeLayout.LayoutParams) thirdLoginGroup.getLayoutParams();
                layoutParams0.removeRule(RelativeLayout.END_OF);
                layoutParams0.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                phoneLoginGroup.setVisibility(View.GONE);
                thirdLoginGroup.setVisibility(View.GONE);
                btnBind.setVisibility(View.GONE);
            }
        }
    }

    private void initViewState() {
        // Type three hides QQ, register and cancel and skips updateLayout, so the groups keep the
        // visibility the layout file gives them; type two only hides QQ before the usual layout.
        if (LoginStateHelper.isTypeThree()) {
            qqButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        } else if (LoginStateHelper.isTypeTwo()) {
            qqButton.setVisibility(View.GONE);
            updateLayout();
        } else {
            updateLayout();
        }

        // The login cover of the app info (themeInfo.coverUrl) is a path under resourceUrl,
        // joined by a single "/".
        String iconUrl =  VVPApplication.instance.urlConfig.resourceUrl
                + "/" + VVPApplication.instance.themeInfo.coverUrl;
        ImageLoader2.loadImage(coverImage, iconUrl);
    }

    private void resetButtons() {
        // Cleared on each path here that ends a pending login: failures, QQ cancel or error, and
        // the third_login_set_btn_true broadcast.
        host.loginPending = false;
        loginButton.setClickable(true);
        qqButton.setClickable(true);
        weChatButton.setClickable(true);
        registerButton.setClickable(true);
        phoneLoginGroup.setClickable(true);
        thirdLoginGroup.setClickable(true);
        groupPro.setVisibility(View.GONE);
    }

    /** While a login is pending, resetButtons' counterpart: nothing can be tapped again. */
    private void lockButtons() {
        host.loginPending = true;
        loginButton.setClickable(false);
        qqButton.setClickable(false);
        weChatButton.setClickable(false);
        registerButton.setClickable(false);
        phoneLoginGroup.setClickable(false);
        thirdLoginGroup.setClickable(false);
        groupPro.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the account and password (ServerApi.login). LoginStateHelper reads the reply and posts
     * it as a LoginForm (or LoginCode(0) when it fails), which the host hands back to this dialog
     * as a third_login_* broadcast.
     */
    private void loginWithPhone() {
        // The watcher selects the button once both fields are filled.
        if (!loginButton.isSelected()) {
            return;
        }
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();
        lockButtons();
        LoginStateHelper.login(account, password);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        // The two groups get this listener though onClick matches neither; being clickable, they
        // take taps inside them, so those taps do not reach onGroupTouch on the root.
        phoneLoginGroup.setOnClickListener(this);
        thirdLoginGroup.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // One watcher per field; each re-checks both fields, so editing either keeps the login
        // button's selected state current.
        accountInput.addTextChangedListener(new LoginInputWatcher());
        passwordInput.addTextChangedListener(new LoginInputWatcher());
    }

    /**
     * The five actions are the only ones ThirdLoginReceiver maps. Anything else is ignored there.
     * The receiver is registered in onCreate and unregistered in onDestroy.
     */
    private void registerReceiver() {
        thirdLoginReceiver = new ThirdLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("third_login_set_btn_true");
        filter.addAction("third_login_fail");
        filter.addAction("third_login_kick_member");
        filter.addAction("third_login_bind_pn");
        filter.addAction("third_login_success");
        BroadcastHelper.registerReceiver(thirdLoginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Paired with registerReceiver in onCreate.
        BroadcastHelper.unregisterReceiver(thirdLoginReceiver);
        VVPApplication.instance.cancelPendingRequests(receiverTag);
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // The unbinder is released in onDestroyView, which must run after this method so that it
        // is not null.
        unbinder = ButterKnife.bind(this, view);

        thirdLoginEnabled = ThirdPartyConfig.isThirdLoginEnabled();
        phoneLoginEnabled = ThirdPartyConfig.isPhoneLoginEnabled();

        groupPro.setOnTouchListener((v, event) ->
                ignoreTouch(v, event));

        // In bind-phone mode the view stays invisible, no listeners are bound and initViewState is
        // skipped; the host takes over at once through onBindPhone.
        if (bindPhone) {
            view.setVisibility(View.INVISIBLE);
            callback.onBindPhone();
        } else {
            view.setVisibility(View.VISIBLE);
            initViewState();
            bindListeners();
            // With phone login enabled, the host's bind-phone page is opened straight away as
            // well.
            if (phoneLoginEnabled) {
                showBindPhone();
            }
            if (thirdLoginEnabled) {
                // registerWeChat runs only here, so wxApi stays null when third-party login is
                // off.
                registerWeChat();
            }
        }

        view.setOnTouchListener((v, event) ->
                onGroupTouch(v, event));

        // Paired with the unregister in onDestroyView. Registering twice without that unregister
        // makes EventBus throw.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The time in milliseconds makes the tag differ between instances created at different
        // moments.
        receiverTag = getClass().getSimpleName() + System.currentTimeMillis();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave bindPhone false, which gives the normal login view.
            bindPhone = bundle.getBoolean("KEY_BIND_PHONE", false);
        }

        registerReceiver();
    }

    @Override
    protected void onContextAttached(Context context) {
        // Throws ClassCastException unless the returned object is a LoginHostActivity, which
        // hears the outcomes.
        host = (LoginHostActivity) getActivity();
        callback = host;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // unbind throws when called twice, so this must run at most once per onCreateView.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Phone and password, QQ (through the host's client) or WeChat (the app's sign-in); cancel
     * leaves the dialog as a touch outside it does. Register and bind a phone open the host's phone
     * and password page.
     */
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            loginWithPhone();
        } else if (v == qqButton) {
            // QQ and WeChat lock the buttons before starting; phone login locks them inside
            // loginWithPhone, and only when the login button is selected.
            lockButtons();
            host.loginWithQQ();
        } else if (v == weChatButton) {
            lockButtons();
            ThirdPartyLogin.sendWeChatAuth(wxApi, 2);
        } else if (v == btnCancel) {
            callback.onTouchOutside();
        } else if (v == registerButton) {
            host.showPhoneForm(false);
        } else if (v == btnBind) {
            showBindPhone();
        }
    }

    class ThirdLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Action strings are first mapped to codes 0 to 4, or -1 for any other action,
                // then dispatched below.
                int p = -1;
                switch (action) {
                    case "third_login_success":
                        p = 0;
                        break;
                    case "third_login_bind_pn":
                        p = 1;
                        break;
                    case "third_login_kick_member":
                        p = 2;
                        break;
                    case "third_login_fail":
                        p = 3;
                        break;
                    case "third_login_set_btn_true":
                        p = 4;
                        break;
                }

                // Cases that break go on to onFinish after the switch; success and unknown actions
                // return and skip it. Bind phone (1) finishes without resetting the buttons.
                switch (p) {
                    case 4:
                        resetButtons();
                        break;
                    case 3:
                        callback.onLoginFailed(true);
                        resetButtons();
                        break;
                    case 2:
                        // The same KEY_WORKER_DATA extra holds an int on success broadcasts but a
                        // ChannelInfo here.
                        ChannelInfo channelInfo = (ChannelInfo) intent.getSerializableExtra("KEY_WORKER_DATA");
                        callback.onKickMember(channelInfo);
                        resetButtons();
                        break;
                    case 1:
                        callback.onBindPhone();
                        break;
                    case 0:
                        handleThirdLoginResult(intent);
                        return;
                    default:
                        return;
                }

                callback.onFinish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent event) {
        resetButtons();
        // Cancel and error are handled alike: unlock, report a failure with a message, and finish.
        callback.onLoginFailed(true);
        callback.onFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent event) {
        resetButtons();
        callback.onLoginFailed(true);
        callback.onFinish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent event) {
        // The buttons stay locked here; they are released only by a later broadcast or QQ event
        // that reaches resetButtons.
        ThirdPartyLogin.loginWithQQ(host.qqClient, event);
    }

    class LoginInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = accountInput.getText().toString();
            String password = passwordInput.getText().toString();

            // The selected state doubles as the enabled flag that loginWithPhone checks;
            // whitespace-only input counts as filled.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                loginButton.setSelected(true);
            } else {
                loginButton.setSelected(false);
            }
        }
    }

    /**
     * Implemented by the host activity. onLoginFailed's flag is false only when a message was
     * already shown, as for code 1110.
     */
    public interface ThirdLoginCallback {
        void onLoginSuccess();

        void onLoginFailed(boolean showMessage);

        void onTouchOutside();

        void onBindPhone();

        void onFinish();

        void onKickMember(ChannelInfo info);
    }
}
