package com.bravano.vvportal.login.event;

/** Posted when a third-party login starts. */
public class LoginStartEvent {
}
