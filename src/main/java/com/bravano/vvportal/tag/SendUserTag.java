package com.bravano.vvportal.tag;

/** A service that a user has used, kept until it is sent to the server. */
public class SendUserTag {

    public int userId;
    public int serviceId;
    public int serviceType;

    public SendUserTag(int userId, int serviceId, int serviceType) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
    }
}
