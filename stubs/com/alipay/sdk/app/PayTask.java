/*
 * Stand-in for com.alipay.sdk.app.PayTask of Alipay's payment SDK, a billing service that is not
 * rebuilt. No money moves here, so pay answers that the order was not paid (the user cancelled),
 * unless a test's own call to setNextResultForTest says how the next payment ends. No setting,
 * start or property can make it pay.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    /** Paid. */
    private static final String PAID = "9000";
    /** The payment waits for the billing service's confirmation. */
    private static final String PENDING = "8000";
    /** The order could not be paid. */
    private static final String FAILED = "4000";
    /** The user cancelled. */
    private static final String CANCELLED = "6001";

    private static final AtomicReference<String> nextResult = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next call to pay ends with this status, "9000" paid, "8000" pending,
     * "4000" failed or "6001" cancelled; the one after it is unpaid again.
     */
    public static void setNextResultForTest(String resultStatus) {
        nextResult.set(resultStatus);
    }

    /**
     * Pays the order that orderInfo describes and returns how it ended, as
     * resultStatus={..};memo={..};result={..}. An empty order fails; any other ends as the test
     * set it, or cancelled.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResult.getAndSet(null);
        if (orderInfo == null || orderInfo.isEmpty()) {
            status = FAILED;
        } else if (status == null) {
            status = CANCELLED;
        }
        String memo;
        switch (status) {
            case PAID:
                memo = "paid";
                break;
            case PENDING:
                memo = "waiting for confirmation";
                break;
            case CANCELLED:
                memo = "cancelled by the user";
                break;
            default:
                memo = "not paid";
                break;
        }
        // The order that was paid, or none
        String result = PAID.equals(status) || PENDING.equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
