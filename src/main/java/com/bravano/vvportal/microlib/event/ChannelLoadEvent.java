package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.PageStyle;

import java.util.ArrayList;

/**
 * Posted when the channels of a micro-library page have loaded. On success it carries the channels
 * and the page's style; code is the server's status.
 */
public class ChannelLoadEvent {

    public boolean success;
    public int code;
    public ArrayList<Channel> channels;
    public PageStyle pageStyle;

    public ChannelLoadEvent(boolean success, int code) {
        this.success = success;
        this.code = code;
    }
}
