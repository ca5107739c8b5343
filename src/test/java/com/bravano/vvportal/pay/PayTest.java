package com.bravano.vvportal.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.dao.BookShelfDao;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * From the launcher: a member opens a paid book's detail and pays for it with coins; the book
 * is bought (its goods in buy_record), on the member's shelf, the coins are spent, and it opens
 * whole. Then a code is activated, which buys its book too. WeChat Pay answers unpaid unless the
 * test pays.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void aMemberPaysForABookWithCoins() throws Exception {
        Activity store = AppHost.start().get();
        Steps.login(store, "13800000001:reader1");
        // The catalogue's "Counting Stars": 6 coins, goods 21.
        Steps.detail(store, "2");

        Steps.buy(store, store.getString(R.string.pay_coin));
        assertEquals(store.getString(R.string.pay_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(44.0, VVPApplication.instance.user.balance, 0);
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            assertEquals(2, PurchaseDao.getInstance().getBuyStatus(db, 21));
            assertEquals(1, BookShelfDao.getInstance().getShelfItemExists(db, 2, 1, 1001));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        // Bought, it opens whole: all its 10 pages, not its 2 trial pages and one more.
        Activity viewer = Steps.openBook(store, "2");
        assertEquals("1 / 10", ((TextView) viewer.findViewById(R.id.pageNumber)).getText().toString());

        // VVP-ACT-0001 gives "How Plants Grow" (goods 61).
        Steps.activate(store, "VVP-ACT-0001");
        AppHost.idle();
        TextView answer = ((FragmentActivity) store).getSupportFragmentManager().findFragmentByTag("FRAG_INDEPENDENT_ACTIVATE")
                .requireView().findViewById(R.id.tv_page_text);
        assertEquals(store.getString(R.string.activate_success), answer.getText().toString());
        db = DbConnectionManager.getInstance().openDatabase();
        try {
            assertEquals(2, PurchaseDao.getInstance().getBuyStatus(db, 61));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * WeChat Pay answers unpaid, and the pay dialog says so. Tried again, with the order paid on
     * the server and a paid answer that the test gives, the order is settled: the book is bought.
     */
    @Test
    public void weChatPayIsUnpaidUnlessTheTestPays() throws Exception {
        Activity store = AppHost.start().get();
        Steps.login(store, "13800000002:reader2");
        Steps.detail(store, "2");
        Steps.buy(store, store.getString(R.string.pay_wechat));
        Steps.weChatPay(store, null);
        assertEquals(store.getString(R.string.pay_not_paid), ShadowToast.getTextOfLatestToast());

        DialogFragment pay = (DialogFragment) ((FragmentActivity) store).getSupportFragmentManager().findFragmentByTag("FRAG_PAY");
        pay.getDialog().findViewById(R.id.pay_wechat).performClick();
        AppHost.idle();
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try (Cursor order = db.rawQuery("SELECT order_no FROM alipay WHERE member_id = ? ORDER BY time DESC", new String[]{"1002"})) {
            order.moveToFirst();
            BackendServer.completeOrder(order.getString(0));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Steps.answerWeChat(paid, "WXPayEntryActivity");
        assertEquals(store.getString(R.string.pay_confirming), ShadowToast.getTextOfLatestToast());
        db = DbConnectionManager.getInstance().openDatabase();
        try {
            assertEquals(2, PurchaseDao.getInstance().getBuyStatus(db, 21));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
