package com.bravano.vvportal.login.event;

import com.bravano.vvportal.entity.ChannelInfo;

/** Posted with the member built from a third-party login that still has to register. */
public class UserRegisteredEvent {

    public ChannelInfo user;

    public UserRegisteredEvent(ChannelInfo user) {
        this.user = user;
    }
}
