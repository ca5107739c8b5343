package com.bravano.vvportal.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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

/**
 * J7 from the launcher: a guest who opens a book for members is asked to log in; a wrong password
 * is refused, the right one makes the user the member and opens the book; logging out in the
 * personal centre brings the guest back.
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

    private static void logIn(Activity login, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.idle();
    }
}
