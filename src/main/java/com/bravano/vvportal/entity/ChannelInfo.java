package com.bravano.vvportal.entity;

/**
 * A member of the app: the guest member the device gets at its first start, or the user who has
 * logged in. VVPApplication.instance.user holds the current one.
 */
public class ChannelInfo {

    public int id;
    public int type;
}
