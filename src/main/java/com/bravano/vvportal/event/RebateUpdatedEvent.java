package com.bravano.vvportal.event;

/** Posted when the rebate summary has been requested, whether or not it changed. */
public class RebateUpdatedEvent {
}
