/*
 * Listener receiving a progress maximum with an animate flag, and position updates.
 */
package com.bravano.vvportal.callback;

public interface ProgressCallback {
    void onProgressFlag(int max, boolean animate);

    void onProgressValue(int position, int max);
}
