/*
 * Carries a recharge PayOrder, posted on EventBus after the order is saved.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.entity.PayOrder;

public class PayOrderEvent {

    public final PayOrder payOrder;

    public PayOrderEvent(PayOrder payOrder) {
        this.payOrder = payOrder;
    }
}
