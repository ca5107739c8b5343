/*
 * Starts the app, opens the detail page of a book over the store's container, and pays for goods
 * that belong to a promotion. It then reads the distributor and promotion back through the two
 * promo DAO singletons and checks that the promotions page lists them. The test server is stopped
 * after every test, so nothing it holds carries into the next.
 */
package com.bravano.vvportal.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.payment.PayFlow;
import com.bravano.vvportal.promo.model.DistributorPromo;
import com.bravano.vvportal.promo.store.DistributorDao;
import com.bravano.vvportal.promo.store.PromoDataDao;
import com.bravano.vvportal.util.FragmentNavigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * An order for a book under a promotion brings the promotion and its distributor, which the
 * promo database keeps and the promotions page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @After
    public void stopServer() {
        // This runs after every test, failed ones too, so the next test finds no server still
        // answering.
        BackendServer.stop();
    }

    @Test
    public void anOrdersPromotionIsKeptAndShown() throws Exception {
        Activity activity = AppHost.start().get();
        // The cast holds only if the app starts a FragmentActivity; any other activity fails here
        // with a ClassCastException.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        FragmentNavigator.addBookDetailFragment(fm, 2, 101, "book-2", "", R.id.container_book_store, null, null,
                (PlayerCallback) activity, null);
        AppHost.idle();
        // Counting Stars, in the spring promotion, bought whole (its goods 21)
        PeriodGoods goods = new PeriodGoods(21, 2, 1, 0, 0, 0, 0, 1, 0, 0, 0);
        PayFlow.submitPayment(fm, "", 1, 2, "Counting Stars", 1, 0, "", 0, goods, "", "", "", "", 1, "", 0, false);
        AppHost.idle();

        // The ids are read back through the DAOs, not from the payment flow, so these checks see
        // what the payment left stored.
        DistributorPromo distributor = DistributorDao.getInstance().loadDistributor();
        assertEquals("DIS-7", distributor.distributorId);
        assertEquals("PRO-SPRING", distributor.promotionId);
        assertEquals("C-2024", PromoDataDao.getInstance().loadPromoData().cId);

        Steps.promo(activity, "");
        AppHost.idle();
        // The first argument prints every text on screen if the check fails; startsWith lets the
        // rest of the line vary.
        assertTrue(AppHost.texts(activity).toString(),
                AppHost.texts(activity).stream().anyMatch(t -> t.startsWith("Promotion PRO-SPRING of distributor DIS-7")));
    }
}
