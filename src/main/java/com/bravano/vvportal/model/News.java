package com.bravano.vvportal.model;

/** A web item (news, article or service page) of a series. */
public class News {

    public int webUrlId;
    public int seriesId;
    public int serviceId;
    public int serviceType;
    public int order;
}
