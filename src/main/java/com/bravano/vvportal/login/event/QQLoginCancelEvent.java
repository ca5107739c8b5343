package com.bravano.vvportal.login.event;

/** Posted when the user cancels the QQ login. */
public class QQLoginCancelEvent {
}
