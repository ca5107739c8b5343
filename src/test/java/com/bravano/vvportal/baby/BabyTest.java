package com.bravano.vvportal.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.model.Baby;
import com.bravano.vvportal.baby.model.BabyProfile;
import com.bravano.vvportal.data.dao.BabyInfoDao;
import com.bravano.vvportal.data.dao.GrowthRecordDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The baby, from the launcher: a member who logs in (the backend in baby mode) sees the baby in
 * the store's head row, changes it and its growth records on the Baby page, and finds the change
 * kept at the next start; then the rules the page rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyTest {

    @Test
    public void aMemberSeesAndChangesTheBaby() throws Exception {
        Activity store = AppHost.start().get();
        Steps.login(store, "13800000001:reader1");
        assertTrue(AppHost.texts(store).contains("Mia"));
        ImageView head = store.findViewById(R.id.iv_baby_head);
        assertEquals(R.mipmap.ic_baby_girl, shadowOf(head.getDrawable()).getCreatedFromResId());

        Steps.personal(store, "");
        AppHost.idle();
        Steps.tapTop(store, "Baby");
        AppHost.idle();
        LinearLayout records = store.findViewById(R.id.ll_growth_records);
        assertEquals(2, records.getChildCount());
        Steps.typeTop(store, "Name=Ella");
        Steps.tapTop(store, "Save");
        AppHost.idle();
        assertTrue(AppHost.texts(store).contains("Saved"));
        Steps.typeTop(store, "Weight (kg)=9.1");
        Steps.typeTop(store, "Height (cm)=74");
        Steps.typeTop(store, "Head circumference (cm)=45");
        Steps.tapTop(store, "Add record");
        AppHost.idle();
        assertEquals(3, records.getChildCount());
        assertTrue(String.join("\n", AppHost.texts(store)).contains("9.1 kg 74.0 cm head 45.0 cm"));
        Steps.tapTop(store, "Delete");
        AppHost.idle();
        assertEquals(2, records.getChildCount());

        // The next start reads the kept baby (and its latest record) before the store shows it.
        VVPApplication.instance.babyInfo = null;
        Activity again = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        AppHost.idle();
        assertEquals("Ella", VVPApplication.instance.babyInfo.nickname);
        assertEquals(7.6, VVPApplication.instance.babyInfo.profile.weight, 0);
        assertTrue(AppHost.texts(again).contains("Ella"));
    }

    @Test
    public void growthRecordRules() throws Exception {
        Activity store = AppHost.start().get();
        Steps.login(store, "13800000001:reader1");
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            // A fetch replaces the member's stored records with the server's; the baby's profile is
            // the newest by date, whatever the order of the answer.
            GrowthRecordDao.getInstance().insertGrowthRecord(db, new BabyProfile(99, 1001, 1, 1, 1, 4102444800000L));
            Pair<String, Map<String, String>> reply = answer(ServerApi::loadBabyInfo);
            Baby baby = ResponseParser.fetchGrowthRecord(db, reply.first, reply.second);
            assertEquals(2, baby.profile.id);
            assertEquals("[2, 1]", ids(GrowthRecordDao.getInstance().getAllGrowthRecords(db)));

            // A changed record (updated) takes its row's place; an added one is a new row; a
            // refused change returns no list and leaves the rows.
            BabyProfile changed = new BabyProfile(1, 1001, 3.5, 51, 35, 1672531200000L);
            reply = answer(callback -> ServerApi.saveGrowthRecord(changed, callback));
            List<BabyProfile> list = ResponseParser.loadBabyList(db, reply.first, reply.second, true);
            assertEquals("[2, 1]", ids(list));
            assertEquals(3.5, list.get(1).weight, 0);
            BabyProfile added = new BabyProfile(0, 1001, 9, 74, 45, 1700000000000L);
            reply = answer(callback -> ServerApi.saveGrowthRecord(added, callback));
            assertEquals(3, ResponseParser.loadBabyList(db, reply.first, reply.second, false).size());
            BabyProfile unknown = new BabyProfile(77, 1001, 9, 74, 45, 1700000000000L);
            reply = answer(callback -> ServerApi.saveGrowthRecord(unknown, callback));
            assertNull(ResponseParser.loadBabyList(db, reply.first, reply.second, true));
            assertEquals(3, GrowthRecordDao.getInstance().getAllGrowthRecords(db).size());

            // A changed baby keeps the latest record that the app holds, and is kept.
            VVPApplication.instance.babyInfo = baby;
            Baby edit = new Baby(1001, 0, 0, 0, 1, 1672531200000L, "Leo", "B", null, null);
            reply = answer(callback -> ServerApi.saveBabyInfo(edit, callback));
            assertEquals(1, ResponseParser.fetchBabyInfo(reply.first, reply.second));
            assertSame(baby.profile, VVPApplication.instance.babyInfo.profile);
            Baby kept = BabyInfoDao.getInstance().getBabyInfo(db);
            assertEquals("Leo", kept.nickname);
            assertTrue(kept.isBoy());
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** The server's answer to the request, once it has come. */
    private static Pair<String, Map<String, String>> answer(Consumer<RequestCallback> request) throws Exception {
        AtomicReference<Pair<String, Map<String, String>>> reply = new AtomicReference<>();
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                reply.set(new Pair<>(body, headers));
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        AppHost.idle();
        return reply.get();
    }

    private static String ids(List<BabyProfile> records) {
        StringBuilder ids = new StringBuilder();
        for (BabyProfile record : records) {
            ids.append(ids.length() == 0 ? "" : ", ").append(record.id);
        }
        return "[" + ids + "]";
    }
}
