/*
 * Listener told of state changes that also reports whether it is active and enabled.
 */
package com.bravano.vvportal.callback;

public interface StateCallback {
    void onStateChanged(boolean oldValue, int newValue);

    boolean isActive();

    boolean isEnabled();
}
