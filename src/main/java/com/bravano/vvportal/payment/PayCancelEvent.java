package com.bravano.vvportal.payment;

/**
 * Posted when a payment is cancelled or fails, so the pay screens can close.
 */
public class PayCancelEvent {
}
