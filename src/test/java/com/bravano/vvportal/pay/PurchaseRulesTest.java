/*
 * Checks the purchase rules directly on the app's helpers: which charge types a user may read, how
 * a trial counts lessons, and when a purchase period holds. Against the backend, it also checks
 * what a repeated coin payment and an unpaid Alipay order leave behind. The rule tests build bare
 * BookInfo, ChannelInfo, MediaItem and BookMultimedia objects and set the app's current user,
 * which the helpers read. Only the last test goes through the launcher and the pay dialog.
 */
package com.bravano.vvportal.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.BookshelfTasks;
import com.bravano.vvportal.bookdetail.MediaPlaybackHelper;
import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.multimedia.model.BookMultimedia;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.payment.PayFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** What may be read and what a payment gives: charge types, trial, validity, orders. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /**
     * Only the charge type is set and every other field keeps its default, so purchased starts
     * false.
     */
    private static BookInfo book(int chargeType) {
        BookInfo book = new BookInfo();
        book.chargeType = chargeType;
        return book;
    }

    /**
     * The app keeps its user as a ChannelInfo; only the id and type are set here.
     */
    private static ChannelInfo member(int id, int type) {
        ChannelInfo member = new ChannelInfo();
        member.id = id;
        member.type = type;
        return member;
    }

    /** Paid books need buying, books free for members a login (not a guest), free books nothing. */
    @Test
    public void chargeTypesDecideWhoMayRead() {
        BookInfo paid = book(3);
        BookInfo forMembers = book(2);
        VVPApplication.instance.user = member(5001, 2);
        assertEquals(2, BookLayoutUtil.getFreeActionType(3, false));
        // The second argument turns the paid case from 2 to 0.
        assertEquals(0, BookLayoutUtil.getFreeActionType(3, true));
        // Read with the type 2 user set above: charge type 2 gives 1 here but 0 once the type 1
        // user is set, so the result follows the current user.
        assertEquals(1, BookLayoutUtil.getFreeActionType(2, false));
        assertEquals(0, BookLayoutUtil.getFreeActionType(1, false));
        assertFalse(BookshelfTasks.isBookInfoAvailable(forMembers));

        VVPApplication.instance.user = member(1001, 1);
        assertEquals(0, BookLayoutUtil.getFreeActionType(2, false));
        assertTrue(BookshelfTasks.isBookInfoAvailable(forMembers));
        assertFalse(BookshelfTasks.isBookInfoAvailable(paid));
        // Marking the book bought is all that makes the paid book available.
        paid.purchased = true;
        assertTrue(BookshelfTasks.isBookInfoAvailable(paid));
    }

    private static MediaItem lesson(int id, int index) {
        // Between lessons only the id and the last argument, the lesson's place, vary; every other
        // field is the same for both.
        return new MediaItem(id, 7, 1, 0, "", "", "", 0, 60, 0, 0, 0, 0, 0, 0, 0, 0, "", "", null, "", 0, 0, 0, 0, "", "",
                0, 0, 0, "", 0, "", index);
    }

    /** A trial of one opens the first lesson by its place, whatever its id; the second stays locked. */
    @Test
    public void theTrialCountsLessonsByTheirPlace() {
        MediaItem first = lesson(702, 1);
        MediaItem second = lesson(701, 2);
        BookMultimedia media = new BookMultimedia(7, 7, "", "", "", "", 0, 0, 2, 0, Arrays.asList(first, second), null, 1, 0);
        BookInfo notBought = book(3);
        // Progress 40 is kept for lesson 702, placed first, though its id is higher; lesson 701,
        // placed second, stays at 0, so the trial goes by place and not by id.
        MediaPlaybackHelper.updatePlayProgress(702, 40, notBought, media, null);
        MediaPlaybackHelper.updatePlayProgress(701, 40, notBought, media, null);
        assertEquals(40, first.progress);
        assertEquals(0, second.progress);
    }

    /** A purchase counts within its period, for good without an end, and not while a group buy waits. */
    @Test
    public void aPurchaseCountsWithinItsPeriod() {
        // In seconds, the unit the periods are given in here.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(PayFlow.isWithinValidPeriod(now, now - 10, now + 10, 0, 0, 0));
        assertFalse(PayFlow.isWithinValidPeriod(now, now - 20, now - 10, 0, 0, 0));
        // An end far beyond now keeps the purchase valid for good.
        assertTrue(PayFlow.isWithinValidPeriod(now, now - 20, 9999999999L, 0, 0, 0));
        // The same open window as the first case turns false once the fourth argument is a minute
        // ahead and the sixth is 1.
        assertFalse(PayFlow.isWithinValidPeriod(now, now - 10, now + 10, now + 60, 0, 1));
    }

    /**
     * Against the backend: an order already paid is not paid again (the coins stay), and an order
     * that Alipay leaves unpaid buys nothing and keeps no pending order.
     */
    @Test
    public void aPaidOrderIsNotPaidTwiceAndUnpaidAlipayBuysNothing() throws Exception {
        Activity store = AppHost.start().get();
        Steps.login(store, "13800000001:reader1");
        Steps.detail(store, "2");
        Steps.buy(store, store.getString(R.string.pay_coin));
        // The second coin payment is for the order already paid.
        Steps.buy(store, store.getString(R.string.pay_coin));
        assertEquals(store.getString(R.string.pay_already_paid), ShadowToast.getTextOfLatestToast());
        // 44 is what a single 6-coin purchase leaves, so the second payment spent nothing.
        assertEquals(44.0, VVPApplication.instance.user.balance, 0);

        // "Little Explorer, March": 5 coins, goods 31.
        Steps.detail(store, "3");
        Steps.buy(store, store.getString(R.string.pay_alipay));
        assertEquals(store.getString(R.string.pay_not_paid), ShadowToast.getTextOfLatestToast());
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            // Status 1, not the 2 that a bought book has, so the unpaid order bought nothing.
            assertEquals(1, PurchaseDao.getInstance().getBuyStatus(db, 31));
            assertFalse(PurchaseDao.getInstance().hasPaidOrder(db, 1001));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        DialogFragment pay = (DialogFragment) ((FragmentActivity) store).getSupportFragmentManager().findFragmentByTag("FRAG_PAY");
        // The pay dialog is still open after the unpaid answer; it is cancelled here and the
        // queued work is run.
        pay.getDialog().findViewById(R.id.pay_cancel).performClick();
        AppHost.idle();
    }
}
