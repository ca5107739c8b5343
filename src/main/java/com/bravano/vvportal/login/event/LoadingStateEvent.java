package com.bravano.vvportal.login.event;

/** Posted when a login starts or stops waiting for the server. */
public class LoadingStateEvent {

    public boolean loading;

    public LoadingStateEvent(boolean loading) {
        this.loading = loading;
    }
}
