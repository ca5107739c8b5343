package com.bravano.vvportal.login.event;

/** Posted with the result code of a login, and whether it was the automatic one. */
public class LoginStatusEvent {

    public int result;
    public boolean isAuto;

    public LoginStatusEvent(int result, boolean isAuto) {
        this.result = result;
        this.isAuto = isAuto;
    }
}
