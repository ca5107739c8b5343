/*
 * Base class whose four methods do nothing, so subclasses override only the ones they need.
 */
package com.bravano.vvportal.callback;

public class WebPageCallback {
    public void onWebPageLogin() {

    }

    public void closeWebPage() {

    }

    public void onFormCommit() {

    }

    public void onSwitchMainPage() {
    }
}
