/*
 * Holds a login type set on construction, plus account and password that callers assign directly.
 */
package com.bravano.vvportal.login.event;

public class LoginForm {
    public int type;

    public String account;
    public String password;

    public LoginForm(int type) {
        this.type = type;
    }
}
