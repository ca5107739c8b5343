package com.bravano.vvportal.promo.model;

/**
 * The promotion row that PromoDataDao saves and loads. Every field stays null when no row is
 * found.
 */
public class PromoData {
    public String cId;
    public String cUId;
    public String time;
    public String startTime;
    public String endTime;
}
