package com.bravano.vvportal.recharge;

import java.io.Serializable;

/** A recharge choice: the store product id and the coins it gives. */
public class RechargeInfo implements Serializable {

    /** The product id of the recharge. */
    public String identifier;
    public String coins;
    /** The order id the recharge was given. */
    public int id;

    public RechargeInfo(String identifier, String coins) {
        this.identifier = identifier;
        this.coins = coins;
    }
}
