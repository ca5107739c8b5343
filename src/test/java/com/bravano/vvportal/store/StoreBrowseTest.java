package com.bravano.vvportal.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Tourism.app.R;
import com.android.volley.toolbox.NetworkImageView;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.Steps;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.ContentDbPool;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * From the launcher: the store shows the rows of the backend's first page, each with its items
 * and covers; pulled down, it asks the backend for the page again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreBrowseTest {

    /** The app the store's pages are stored under (StorePageFragment). */
    private static final int APP_ID = 1490604340;

    private ActivityController<? extends Activity> app;

    /** The store goes away, as it would when closed, so that nothing of it answers the next test. */
    @After
    public void closeStore() {
        app.pause().stop().destroy();
    }

    @Test
    public void storeShowsTheFirstPageWithItsItemsAndRefreshes() throws Exception {
        app = AppHost.start();
        BookStoreActivity store = (BookStoreActivity) app.get();
        RecyclerView rows = store.findViewById(R.id.rv_store_page);

        // the first row's first cover is the image the backend serves for it
        settleImages();
        NetworkImageView cover = (NetworkImageView) ((RecyclerView) rows.getChildAt(0).findViewById(R.id.rv_channel))
                .getChildAt(0).findViewById(R.id.iv_banner_cover);
        Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
        byte[] png = Files.readAllBytes(new File("stubs/server/files/placeholder.png").toPath());
        Bitmap served = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // every row of page 1, in order, with as many items as the backend gives it
        AppHost.screenshot(store, "store-browse");
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath())));
        JSONArray channels = catalogue.getJSONArray("pages").getJSONObject(0).getJSONArray("channel");
        assertEquals(channels.length(), rows.getChildCount());
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            View row = rows.getChildAt(i);
            assertEquals(channel.getString("channel_name"), ((TextView) row.findViewById(R.id.tv_channel_title)).getText().toString());
            RecyclerView items = row.findViewById(R.id.rv_channel);
            assertEquals(channel.getString("channel_name"), itemCount(catalogue, channel), items.getAdapter().getItemCount());
        }
        assertTrue(AppHost.texts(store).containsAll(java.util.Arrays.asList("Explorer", "Reading at bedtime")));

        // pulled down: the page stored from the backend comes back after its rows are dropped
        BookDataRepository repository = BookDataRepository.getInstance();
        repository.saveChannels(DbConnectionManager.getInstance().openDatabase(), ContentDbPool.getInstance().openDatabase(),
                new ArrayList<>(), 1, APP_ID);
        closeDatabases();
        Steps.refresh(store, "");
        int stored = repository.loadSeriesBooks(DbConnectionManager.getInstance().openDatabase(),
                ContentDbPool.getInstance().openDatabase(), 1, APP_ID).size();
        closeDatabases();
        assertEquals(channels.length(), stored);
        assertEquals(channels.length(), rows.getAdapter().getItemCount());
        assertEquals(RefreshState.None, ((SmartRefreshLayout) store.findViewById(R.id.refresh_store_page)).getState());
    }

    /** A news row shows the news of its series; any other row its series. */
    private static int itemCount(JSONObject catalogue, JSONObject channel) throws Exception {
        JSONArray ids = channel.getJSONArray("series_ids");
        if (channel.getInt("channel_show_type") != 13) {
            return ids.length();
        }
        int news = 0;
        JSONArray series = catalogue.getJSONArray("series");
        for (int i = 0; i < series.length(); i++) {
            for (int j = 0; j < ids.length(); j++) {
                if (series.getJSONObject(i).getInt("series_id") == ids.getInt(j)) {
                    news += series.getJSONObject(i).optJSONArray("web").length();
                }
            }
        }
        return news;
    }

    /** Covers come from Volley's own threads, and its ImageLoader hands them on 100 ms later. */
    private static void settleImages() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.idle();
        }
    }

    private static void closeDatabases() {
        DbConnectionManager.getInstance().closeDatabase();
        ContentDbPool.getInstance().closeDatabase();
    }
}
