/*
 * Listener for resetting visibility and for visibility changes with state and animate flag.
 */
package com.bravano.vvportal.callback;

public interface VisibilityCallback {
    void onVisibilityReset();

    void onVisibilityChanged(boolean ok, int state, boolean animate);
}
