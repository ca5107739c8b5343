/*
 * Single-method listener with no arguments and no return value.
 */
package com.bravano.vvportal.callback;

public interface ActionCallback {
    void onAction();
}
