package com.bravano.vvportal.login.event;

/** Posted when the QQ login fails. */
public class QQLoginErrorEvent {
}
