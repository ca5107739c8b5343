/*
 * Stand-in for com.tencent.tauth.Tencent of Tencent's QQ sign-in SDK, which is not rebuilt. There is
 * no QQ app to sign in with here: login answers with the identity that the system property
 * "qq.openid" gives, read at the call, and with none set it answers as a user who cancels. The
 * app's own code after it runs as with QQ.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** How long a token that login gives stays valid, in seconds: 90 days. */
    private static final long TOKEN_SECONDS = 90L * 24 * 60 * 60;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Signs in as the user of "qq.openid": the listener gets {openid, access_token, expires_in}
     * with a new token, which this instance then holds. With no such setting it gets onCancel.
     * Returns 0 when the sign-in was answered.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = System.getProperty("qq.openid", "");
        if (openId.isEmpty()) {
            listener.onCancel();
            return 0;
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String expiresIn = String.valueOf(TOKEN_SECONDS);
        JSONObject response = new JSONObject();
        try {
            response.put("openid", openId);
            response.put("access_token", accessToken);
            response.put("expires_in", expiresIn);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "login", e.getMessage()));
            return 0;
        }
        setOpenId(openId);
        setAccessToken(accessToken, expiresIn);
        listener.onComplete(response);
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
