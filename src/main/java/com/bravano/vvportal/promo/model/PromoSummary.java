package com.bravano.vvportal.promo.model;

import java.io.Serializable;

/**
 * The member's promotion account: what remains, the rebates and cash paid out, and this month's rebate.
 */
public class PromoSummary implements Serializable {

    public double remainderAmount;
    public double rebateTotal;
    public double cashTotal;
    public double thisMonthRebate;

    public PromoSummary(double remainderAmount, double rebateTotal, double cashTotal,
                        double thisMonthRebate) {
        this.remainderAmount = remainderAmount;
        this.rebateTotal = rebateTotal;
        this.cashTotal = cashTotal;
        this.thisMonthRebate = thisMonthRebate;
    }
}
