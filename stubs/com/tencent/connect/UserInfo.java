/*
 * Stand-in for com.tencent.connect.UserInfo of Tencent's QQ sign-in SDK, which is not rebuilt.
 * getUserInfo answers with the profile of the user that the system properties give, read at the
 * call: "qq.openid" names the user, "qq.nickname", "qq.avatar" (an image URL), "qq.province" and
 * "qq.gender" (as QQ gives it, 男 or 女) describe them. With no "qq.openid" it answers as a user
 * who cancels.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The listener gets {nickname, figureurl_qq_2, province, gender} of the user, or onError when
     * the token is not that user's signed-in, unexpired session.
     */
    public void getUserInfo(IUiListener listener) {
        String openId = System.getProperty("qq.openid", "");
        if (openId.isEmpty()) {
            listener.onCancel();
            return;
        }
        if (token == null || !token.isSessionValid() || !openId.equals(token.getOpenId())) {
            listener.onError(new UiError(-1, "the token is not a signed-in session of this user", null));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("nickname", System.getProperty("qq.nickname", ""));
            response.put("figureurl_qq_2", System.getProperty("qq.avatar", ""));
            response.put("province", System.getProperty("qq.province", ""));
            response.put("gender", System.getProperty("qq.gender", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, "user info", e.getMessage()));
            return;
        }
        listener.onComplete(response);
    }
}
