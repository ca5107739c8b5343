package com.bravano.vvportal.login.event;

/**
 * Posted when the QQ login returns; data is the JSONObject with openid, access_token and expires_in.
 */
public class QQLoginCompleteEvent {

    public Object data;

    public QQLoginCompleteEvent(Object data) {
        this.data = data;
    }
}
