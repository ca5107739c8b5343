package com.bravano.vvportal.login.event;

/** Posted when a third-party login fails. */
public class LoginErrorEvent {
}
