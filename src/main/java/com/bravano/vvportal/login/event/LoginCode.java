/*
 * Holds one public int code, set by the constructor and still reassignable.
 */
package com.bravano.vvportal.login.event;

public class LoginCode {
    public int code;

    public LoginCode(int code) {
        this.code = code;
    }
}
