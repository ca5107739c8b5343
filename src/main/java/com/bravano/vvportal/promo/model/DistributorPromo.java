package com.bravano.vvportal.promo.model;

/**
 * The distributor and promotion ids that DistributorDao saves and loads. Both stay null when no
 * row is found.
 */
public class DistributorPromo {
    public String distributorId;
    public String promotionId;
}
