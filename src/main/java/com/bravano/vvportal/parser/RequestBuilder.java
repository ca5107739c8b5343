package com.bravano.vvportal.parser;

import android.graphics.Bitmap;

public final class RequestBuilder {

    /**
     * A sign-in with a third-party account: openId and unionId name it, loginType says which kind
     * (3 QQ, 4 and 5 WeChat). phone and password are given when the account is being registered
     * with a phone number, and null when it only signs in; the server then answers 4013 for an
     * account it does not know yet. channel is the app's sign-up channel code.
     */
    public static ApiRequest build(String openId, String unionId, int loginType, int provinceId, int sex, String nickname,
                                   Bitmap avatar, String phone, String password, String channel) {
        ApiRequest request = new ApiRequest();
        request.params.put("open_id", openId);
        request.params.put("union_id", unionId);
        request.params.put("login_type", String.valueOf(loginType));
        request.params.put("province_id", String.valueOf(provinceId));
        request.params.put("sex", String.valueOf(sex));
        request.params.put("nickname", nickname);
        request.params.put("phone", phone);
        request.params.put("password", password);
        request.params.put("channel", channel);
        request.avatar = avatar;
        return request;
    }
}
