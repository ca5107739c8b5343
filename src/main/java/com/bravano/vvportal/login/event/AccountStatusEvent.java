package com.bravano.vvportal.login.event;

/** Posted with the result code of an account status request (0 when the request failed). */
public class AccountStatusEvent {

    public int result;

    public AccountStatusEvent(int result) {
        this.result = result;
    }
}
