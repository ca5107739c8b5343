/*
 * Logs a member in through the server, opens a book's detail page, and runs the statistics upload.
 * It then checks what the server received: a zip, then its .md5. The MD5 must match the zip's
 * bytes, and the zip must hold only .sta JSON arrays, one of them the detail visit. A second,
 * synchronous send must put nothing more, because the first one consumed the rows and the zip. The
 * server is stopped after the test.
 */
package com.bravano.vvportal.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.Tourism.app.R;
import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.callback.PlayerCallback;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.util.FragmentNavigator;
import com.bravano.vvportal.util.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.BackendServer;

/**
 * A logged-in member opens a book's detail; the visit is recorded, and the export puts it on
 * the server as a zip of .sta files with the zip's MD5 beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void aVisitReachesTheServerAsStaFiles() throws Exception {
        Activity activity = AppHost.start().get();
        logIn("13800000001", "reader1");
        // 1001 is the id the server gives this account; a failed login leaves the user unset and
        // fails here, since onFailure does nothing.
        assertEquals(1001, VVPApplication.instance.user.id);

        FragmentNavigator.addBookDetailFragment(((FragmentActivity) activity).getSupportFragmentManager(), 2, 101,
                "book-2", "", R.id.container_book_store, null, null, (PlayerCallback) activity, null);
        AppHost.idle();
        // The async send only does its work during the idle that follows.
        StatisticUploader.sendAsync();
        AppHost.idle();

        List<String> received = BackendServer.receivedFiles();
        // Order matters: the zip must arrive first and its checksum second.
        assertEquals(2, received.size());
        String zip = received.get(0);
        assertTrue(zip, zip.endsWith(".zip"));
        assertEquals(zip + ".md5", received.get(1));
        // md5OfFile takes a File, so the received bytes are copied to a temporary one.
        File copy = File.createTempFile("sta", ".zip");
        Files.write(copy.toPath(), BackendServer.file(zip));
        // The .md5 file must hold exactly the hex digest, with nothing around it.
        assertEquals(Md5Utils.md5OfFile(copy), new String(BackendServer.file(zip + ".md5"), "UTF-8"));
        Map<String, JSONArray> sta = unzip(BackendServer.file(zip));
        String visits = null;
        // Every entry must be a .sta file; the loop also keeps the viewDetail one, and if there is
        // none, visits stays null and the lookup below throws.
        for (String name : sta.keySet()) {
            assertTrue(name, name.endsWith(".sta"));
            visits = name.startsWith("viewDetail_and") ? name : visits;
        }
        JSONObject visit = sta.get(visits).getJSONObject(0);
        // UI is the logged-in member's id, and TI matches the 2 passed when the detail page was
        // opened.
        assertEquals(1001, visit.getInt("UI"));
        assertEquals(2, visit.getInt("TI"));
        assertEquals(1, visit.getInt("TT"));
        // sent once: the rows and the zip are gone, so a second send has nothing to put
        StatisticUploader.send();
        assertEquals(2, BackendServer.receivedFiles().size());
    }

    /** Logs in with the account's password, as the login page does, and keeps the member. */
    private static void logIn(String account, String password) throws Exception {
        // The callback stores the member only on success; a failure is caught later by the check
        // on the user's id.
        ServerApi.login(account, password, new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                // The connection is closed in finally, so it is released even when parsing or
                // saving throws. The checked exception is wrapped because onSuccess cannot throw
                // it.
                DbConnection db = DbConnectionManager.getInstance().openDatabase();
                try {
                    ThirdPartyLogin.saveLoginUser(db, (ChannelInfo) ResponseParser.parseUserResult(db, headers, body)[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    DbConnectionManager.getInstance().closeDatabase();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
        // Idle so that the login's callback has run before this returns.
        AppHost.idle();
    }

    /**
     * Each entry is read whole into memory and must parse as a JSON array, or a JSONException ends
     * the test. A repeated entry name replaces the earlier one in the map.
     */
    private static Map<String, JSONArray> unzip(byte[] zip) throws Exception {
        Map<String, JSONArray> files = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                files.put(entry.getName(), new JSONArray(out.toString("UTF-8")));
            }
        }
        return files;
    }
}
