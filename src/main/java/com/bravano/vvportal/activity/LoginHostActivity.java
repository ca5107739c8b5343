package com.bravano.vvportal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookLauncher;
import com.bravano.vvportal.bookdetail.LoginStateHelper;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.dao.ChannelDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.fragment.dialog.ForceLoginFragment;
import com.bravano.vvportal.fragment.dialog.RegisterFragment;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.login.event.LoadingStateEvent;
import com.bravano.vvportal.login.event.LoginCode;
import com.bravano.vvportal.login.event.LoginErrorEvent;
import com.bravano.vvportal.login.event.LoginForm;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.login.event.UserLoginEvent;
import com.bravano.vvportal.login.event.UserRegisteredEvent;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * The login screen over the app (ForceLoginFragment), opened where a guest must log in first: the
 * book the login is for is VVPApplication.pendingBookId, which BookLauncher opens once the user
 * has logged in. The login workers answer by EventBus (LoginStateHelper for phone and password,
 * ThirdPartyLogin for WeChat and QQ); this host hands each answer to the dialog as the
 * third_login_* broadcast it listens for, and hears the dialog's outcome as its ThirdLoginCallback.
 * Over the dialog it shows the phone and password page (RegisterFragment) to register or to bind a
 * phone.
 */
public class LoginHostActivity extends FragmentActivity implements ForceLoginFragment.ThirdLoginCallback {

    private static final String TAG_LOGIN = "FRAG_LOGIN";
    private static final String TAG_REGISTER = "FRAG_REGISTER";

    /** Set while a login waits for its answer: the screen is not left then. */
    public boolean loginPending;
    /** QQ's sign-in, whose answer (qqLoginListener) the dialog hears as QQ events. */
    public Tencent qqClient;

    private final IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            EventBus.getDefault().post(new QQLoginCompleteEvent(response));
        }

        @Override
        public void onError(UiError error) {
            EventBus.getDefault().post(new QQLoginErrorEvent());
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new QQLoginCancelEvent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_host);
        // The app info's login page state (app_login_page_status) is the dialog's login type.
        VVPApplication.instance.loginInfo.loginType = AppPrefs.getLoginPageState();
        qqClient = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_login, new ForceLoginFragment(), TAG_LOGIN)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A login given up leaves no book waiting for a later one.
        if (isFinishing()) {
            VVPApplication.instance.pendingBookId = -1;
        }
        super.onDestroy();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * A WeChat or QQ account that the server does not know yet (VVPApplication.pendingUser) has to
     * be bound to a phone first.
     */
    public void showBindPhone() {
        if (VVPApplication.instance.pendingUser != null) {
            showToast(R.string.login_bind_phone);
            showPhoneForm(true);
        }
    }

    /** The phone and password page over the login: a new member's, or the pending account's phone. */
    public void showPhoneForm(boolean bindPhone) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_login, RegisterFragment.newInstance(bindPhone), TAG_REGISTER)
                .addToBackStack(null)
                .commit();
    }

    public void loginWithQQ() {
        qqClient.login(this, "all", qqLoginListener);
    }

    // ---- the dialog's outcome ----

    /** The user is the current member now: the app is told, and the book waiting for it opens. */
    @Override
    public void onLoginSuccess() {
        loginPending = false;
        // No QQ or WeChat account waits for a phone any longer.
        VVPApplication.instance.pendingUser = null;
        LoginStateHelper.notifyLoginChanged();
        BookLauncher.getInstance().openPendingBook(this);
        finish();
    }

    @Override
    public void onLoginFailed(boolean showMessage) {
        if (showMessage) {
            showToast(R.string.login_fail);
        }
    }

    @Override
    public void onTouchOutside() {
        if (!loginPending) {
            finish();
        }
    }

    @Override
    public void onBindPhone() {
        showBindPhone();
    }

    @Override
    public void onFinish() {
        loginPending = false;
    }

    /** The account is signed in elsewhere (1216). */
    @Override
    public void onKickMember(ChannelInfo info) {
        showToast(R.string.login_kick_member);
    }

    // ---- the login workers' answers, handed to the dialog ----

    /**
     * The phone login's answer: on status 1 the member that LoginStateHelper stored becomes the
     * current one, as a third-party login's does (ThirdPartyLogin.saveLoginUser).
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPhoneLogin(LoginForm form) {
        if (form.type != 1) {
            BroadcastHelper.sendLocalBroadcast(new Intent("third_login_fail"));
            return;
        }
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            ThirdPartyLogin.saveLoginUser(db, ChannelDao.getInstance().getChannelInfos(db)[0]);
        } catch (Exception e) {
            ErrorLogger.log(e);
            BroadcastHelper.sendLocalBroadcast(new Intent("third_login_fail"));
            return;
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        sendLoginSuccess();
    }

    /**
     * The login is told to the dialog; in baby mode once the member's baby and its growth records
     * have been fetched and kept (ResponseParser.fetchGrowthRecord), so that the store shows them.
     */
    private static void sendLoginSuccess() {
        if (!VVPApplication.instance.config.isBabyMode()) {
            BroadcastHelper.sendLocalBroadcast(new Intent("third_login_success"));
            return;
        }
        ServerApi.loadBabyInfo(new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                DbConnection db = DbConnectionManager.getInstance().openDatabase();
                try {
                    VVPApplication.instance.babyInfo = ResponseParser.fetchGrowthRecord(db, body, headers);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
                BroadcastHelper.sendLocalBroadcast(new Intent("third_login_success"));
            }

            @Override
            public void onFailure(Throwable error) {
                BroadcastHelper.sendLocalBroadcast(new Intent("third_login_success"));
            }
        });
    }

    @Subscribe
    public void onPhoneLoginError(LoginCode code) {
        BroadcastHelper.sendLocalBroadcast(new Intent("third_login_fail"));
    }

    /** ThirdPartyLogin stops loading only after it has saved the user. */
    @Subscribe
    public void onLoadingState(LoadingStateEvent event) {
        if (!event.loading) {
            sendLoginSuccess();
        }
    }

    @Subscribe
    public void onLoginError(LoginErrorEvent event) {
        BroadcastHelper.sendLocalBroadcast(new Intent("third_login_fail"));
    }

    @Subscribe
    public void onUserLogin(UserLoginEvent event) {
        Intent intent = new Intent("third_login_kick_member");
        intent.putExtra("KEY_WORKER_DATA", event.user);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    @Subscribe
    public void onUserRegistered(UserRegisteredEvent event) {
        BroadcastHelper.sendLocalBroadcast(new Intent("third_login_bind_pn"));
    }
}
