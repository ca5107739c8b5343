/*
 * Listener for navigating out and in, and for a page hiding or showing.
 */
package com.bravano.vvportal.callback;

public interface NavigationCallback {
    void onNavigateOut();

    void onNavigateIn();

    void onPageHide();

    void onPageShow();
}
