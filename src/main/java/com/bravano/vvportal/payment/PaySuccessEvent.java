/*
 * Carries the PayOrder that notifyPaySuccess posts on EventBus after a payment.
 */
package com.bravano.vvportal.payment;

import com.bravano.vvportal.entity.PayOrder;

public class PaySuccessEvent {

    public PayOrder payOrder;

    public PaySuccessEvent(PayOrder payOrder) {
        this.payOrder = payOrder;
    }
}
