package com.bravano.vvportal.login.event;

/** Posted with the result code of an account check (0 when the request failed). */
public class AccountStateEvent {

    public int result;

    public AccountStateEvent(int result) {
        this.result = result;
    }
}
