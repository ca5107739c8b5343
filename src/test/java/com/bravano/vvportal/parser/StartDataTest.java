/*
 * Starts the app against the test backend and checks what the start keeps from its replies: the
 * member, the company, the app info and settings, the page name and the file address. It then
 * feeds the reply parser bodies it must refuse, built the way the server encodes them.
 */
package com.bravano.vvportal.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.bravano.vvportal.AppHost;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.config.AppPrefs;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.DeflaterOutputStream;

import server.BackendServer;

/** The start gets the token, a member and the app info from the server; the parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class StartDataTest {

    /**
     * Stops the backend after every test, passed or failed.
     */
    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void startKeepsTheTokenMemberAndAppInfoOfTheServer() throws Exception {
        AppHost.start();

        VVPApplication app = VVPApplication.instance;
        assertNotNull(app.user);
        assertEquals(2, app.user.type);
        assertEquals(101, app.company.id);
        // The app info points at the local test server, so its address begins with the loopback
        // host.
        assertTrue(app.appInfo.cud.startsWith("http://127.0.0.1:"));
        assertNotNull(app.appSettings.appInfo);
        assertEquals("Store", AppPrefs.getPageRecName());
        assertTrue(app.urlConfig.fileUrl.endsWith("/files"));
    }

    @Test
    public void repliesThatAreNotTheServersDataAreRefused() throws Exception {
        AppHost.start();
        // The parser takes an open connection, which is closed in the finally block below whatever
        // the checks do.
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            // an HTML error page instead of an encoded body
            try {
                ResponseParser.decodeResponse(new HashMap<>(), "<div>502 Bad Gateway</div>");
                // Reached only if the HTML body was accepted, which fails the test.
                fail();
            } catch (IOException expected) {
            }
            // a token reply without its company is not saved
            assertEquals(Integer.MIN_VALUE, ResponseParser.processAppConfig(db, new HashMap<>(),
                    encode("{\"status\":1,\"appType\":1,\"companyIdentifier\":\"c\",\"appIdentifier\":\"a\","
                            + "\"coinName\":\"n\",\"config\":{\"speedUrl\":\"s\",\"shareUrl\":\"h\"}}"),
                    "addr", "key", "0"));
            // a refused request gives its status back
            assertEquals(4001, ResponseParser.parseResultCode(encode("{\"status\":4001}"), new HashMap<>()));
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /** What the server sends: Base64 of the deflated JSON. */
    private static String encode(String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The deflater is closed before the bytes are read, since closing it writes the end of the
        // deflate stream into out.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(json.getBytes("UTF-8"));
        }
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the body.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
