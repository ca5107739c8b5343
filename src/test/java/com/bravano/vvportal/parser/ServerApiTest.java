package com.bravano.vvportal.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.awsomedemo.DemoTool;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.InflaterInputStream;

import server.BackendServer;

/** The network round trip: a request from ServerApi to the backend stand-in and its reply. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void tokenReplyDecodesToTheAppConfig() throws Exception {
        String address = BackendServer.start();
        String[] keys = DemoTool.socialELeBlanc(RuntimeEnvironment.getApplication(), false);
        CountDownLatch replied = new CountDownLatch(1);
        Object[] reply = new Object[2];

        ServerApi.setToken(keys[1], keys[0], "test-uid", new RequestCallback() {
            @Override
            public void onSuccess(String body, Map<String, String> headers) {
                reply[0] = body;
                reply[1] = headers;
                replied.countDown();
            }

            @Override
            public void onFailure(Throwable throwable) {
                reply[0] = throwable;
                replied.countDown();
            }
        });

        assertTrue(replied.await(10, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        JSONObject json = new JSONObject(decode((Map<String, String>) reply[1], (String) reply[0]));
        assertEquals(1, json.getInt("status"));
        assertEquals(101, json.getInt("companyId"));
        assertEquals(address + "/files", json.getJSONObject("config").getString("speedUrl"));
    }

    /** ResponseParser.decodeResponse's steps: the key from the headers, DemoTool, Base64, inflate. */
    private static String decode(Map<String, String> headers, String body) throws Exception {
        String key = ResponseKeyBuilder.build(headers.get("X-NO"), headers.get("X-TS"), headers.get("X-APPID"), headers.get("X-UID"));
        byte[] deflated = Base64.decode(DemoTool.socialEJinx(key, body), Base64.DEFAULT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
