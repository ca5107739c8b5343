package com.bravano.vvportal.promo.model;

/** The outcome of a promotion request: the price the member still pays. */
public class PromoResult {

    public double price;
}
