/*
 * Stand-in for com.tencent.connect.auth.QQToken of Tencent's QQ sign-in SDK, which is not rebuilt:
 * the signed-in user's open id and access token, as Tencent holds them.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is in seconds from now; a value that is not a number leaves no expiry time. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    /** Whether an open id and a token are set and the token has not expired. */
    public boolean isSessionValid() {
        return openId != null && !openId.isEmpty() && accessToken != null && !accessToken.isEmpty()
                && System.currentTimeMillis() < expiresAt;
    }
}
