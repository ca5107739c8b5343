/*
 * No-argument listener through which a dismissal is signalled.
 */
package com.bravano.vvportal.callback;

public interface DismissCallback {
    void onDismiss();
}
