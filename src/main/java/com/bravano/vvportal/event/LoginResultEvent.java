package com.bravano.vvportal.event;

/** Posted when a third-party login returns: the open id and nickname on success. */
public class LoginResultEvent {

    public boolean success;
    public String openId;
    public String nickname;

    public LoginResultEvent(boolean success, String openId, String nickname) {
        this.success = success;
        this.openId = openId;
        this.nickname = nickname;
    }

    public LoginResultEvent(boolean success) {
        this(success, null, null);
    }
}
