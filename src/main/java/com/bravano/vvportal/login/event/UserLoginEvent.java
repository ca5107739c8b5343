package com.bravano.vvportal.login.event;

import com.bravano.vvportal.entity.ChannelInfo;

/** Posted with the member a login returned. */
public class UserLoginEvent {

    public ChannelInfo user;

    public UserLoginEvent(ChannelInfo user) {
        this.user = user;
    }
}
