package com.bravano.vvportal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.LoginHostActivity;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.ReaderCallback;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * From the launcher: a guest who opens a book for members is asked to log in; a wrong password
 * is refused, the right one makes the user the member and opens the book; logging out in the
 * personal centre brings the guest back. A new user registers, and a new QQ account binds a phone.
 * WeChat signs in a member it knows, and a new account binds a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aGuestLogsInForABookAndOut() throws Exception {
        Activity store = AppHost.start().get();
        ChannelInfo guest = VVPApplication.instance.user;
        assertTrue(guest.isGuest());

        // Free for members (charge type 2): a guest must log in first.
        BookInfo book = new BookInfo();
        book.id = 9;
        book.chargeType = 2;
        book.type = 1;
        assertEquals(1, BookLayoutUtil.getBookActionType(book));
        BookLayoutUtil.dispatchBookAction((ReaderCallback) store, book, 1);
        ActivityController<LoginHostActivity> screen = Robolectric.buildActivity(LoginHostActivity.class,
                shadowOf(store).getNextStartedActivity()).setup();
        Activity login = screen.get();
        AppHost.idle();

        logIn(login, "13800000001", "wrong");
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertSame(guest, VVPApplication.instance.user);

        logIn(login, "13800000001", "reader1");
        assertTrue(login.isFinishing());
        assertEquals(1001, VVPApplication.instance.user.id);
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(9, opened.getIntExtra("KEY_BOOK_ID", -1));
        screen.pause().stop().destroy();

        Steps.personal(store, null);
        AppHost.idle();
        Steps.tapTop(store, "Log out");
        AppHost.idle();
        assertSame(guest, VVPApplication.instance.user);
        assertFalse(AppHost.texts(store).contains("Log out"));
    }

    /**
     * On the login's phone and password page, a phone that is not one is not sent and a known one is
     * refused; a new one registers and logs in. A QQ account the server does not know binds a phone
     * on the same page and logs in.
     */
    @Test
    public void aNewUserRegistersAndAQQAccountBindsAPhone() throws Exception {
        Activity store = AppHost.start().get();
        ChannelInfo guest = VVPApplication.instance.user;
        Activity login = Steps.loginScreen(store, null);
        Steps.tap(login, login.getString(R.string.login_register));
        AppHost.idle();

        Steps.phoneForm(login, "12 3:secret3");
        assertEquals(login.getString(R.string.register_phone_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        Steps.phoneForm(login, "13800000001:secret3");
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertSame(guest, VVPApplication.instance.user);

        assertSame(store, Steps.phoneForm(login, "13900000003:secret3"));
        assertEquals("13900000003", VVPApplication.instance.user.account);

        System.setProperty("qq.openid", "qq-open-new");
        try {
            login = Steps.loginScreen(store, null);
            Steps.tap(login, login.getString(R.string.login_qq));
            AppHost.idle();
            assertEquals(login.getString(R.string.login_bind_phone), ShadowToast.getTextOfLatestToast());
            assertSame(store, Steps.phoneForm(login, "13900000004:secret4"));
        } finally {
            System.clearProperty("qq.openid");
        }
        assertEquals("13900000004", VVPApplication.instance.user.account);
    }

    /**
     * A refused WeChat sign-in frees the login's buttons; an account the server does not know is
     * sent to bind a phone; Lily's account logs her in.
     */
    @Test
    public void weChatSignsInAKnownAccountAndSendsANewOneToBindAPhone() throws Exception {
        Activity store = AppHost.start().get();
        ChannelInfo guest = VVPApplication.instance.user;
        Activity login = Steps.loginScreen(store, null);
        Steps.tap(login, login.getString(R.string.login_wechat));
        assertFalse(login.findViewById(R.id.btn_login_wechat).isClickable());
        Steps.weChat(login, "");
        assertTrue(login.findViewById(R.id.btn_login_wechat).isClickable());
        assertSame(guest, VVPApplication.instance.user);

        Steps.tap(login, login.getString(R.string.login_wechat));
        Steps.weChat(login, "wx-code-new");
        assertEquals(login.getString(R.string.login_bind_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("FRAG_REGISTER").isVisible());
        assertSame(guest, VVPApplication.instance.user);

        login = Steps.loginScreen(store, null);
        Steps.tap(login, login.getString(R.string.login_wechat));
        assertSame(store, Steps.weChat(login, "wx-code-lily"));
        assertEquals(1001, VVPApplication.instance.user.id);
    }

    /** A QQ sign-in that fails on SSL is sent again on SSL, not over plain http. */
    @Test
    public void aSignInThatFailsOnSslIsNotSentWithoutIt() throws Exception {
        Activity store = AppHost.start().get();
        // A server that answers every connection in plain HTTP: an SSL handshake with it fails.
        List<Integer> firstBytes = new CopyOnWriteArrayList<>();
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        byte[] sent = new byte[4096];
                        socket.getInputStream().read(sent);
                        firstBytes.add((int) sent[0]);
                        socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                        socket.shutdownOutput();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();
            VVPApplication.instance.appInfo.cud = "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort();
            Activity login = Steps.loginScreen(store, null);
            System.setProperty("qq.openid", "qq-open-new");
            try {
                Steps.tap(login, login.getString(R.string.login_qq));
                AppHost.idle();
            } finally {
                System.clearProperty("qq.openid");
            }
            assertTrue(login.findViewById(R.id.btn_login_qq).isClickable());
        }
        // Each connection began with an SSL handshake record (0x16).
        assertFalse(firstBytes.isEmpty());
        assertEquals(Collections.nCopies(firstBytes.size(), 0x16), firstBytes);
    }

    private static void logIn(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.idle();
    }
}
