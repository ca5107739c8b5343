package com.bravano.vvportal.entity;

import java.io.Serializable;

/** A service of the member (a subscription to a web service), as the service table keeps it. */
public class ServiceItem implements Serializable {

    public int id;
    public int userId;
    public String title;
    /** In seconds. */
    public long date;
    public String content;
    public String url;
    /** 1 unread. */
    public int readType;
    public int serviceType;

    public ServiceItem(int id, int userId, String title, long date, String content, String url,
                       int readType, int serviceType) {
        this.id = id;
        this.userId = userId;
        this.title = title;
        this.date = date;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.serviceType = serviceType;
    }
}
