package com.bravano.vvportal.activity;

import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.viewer.ViewerState;

/**
 * The base of the book viewers: what their toolbars (ViewerControls) ask of the screen when a
 * book is read on trial.
 */
public abstract class BaseViewerActivity extends FragmentActivity {

    /**
     * The reader asks to log in to read on. The login that follows counts as the viewer's
     * (LoginStateHelper.notifyLoginChanged then tells the viewer); the login screen itself is the
     * login part's, which the viewer hands on to.
     */
    public void showLoginPage() {
        VVPApplication.instance.fromViewer = true;
    }

    /**
     * The reader asks to buy the book to read on. The purchase that follows counts as the
     * viewer's (BroadcastHelper.sendPaySuccess then tells the viewer); the purchase screen itself
     * is the payment part's, which the viewer hands on to.
     */
    public void showBuyPage(ViewerState viewerState) {
        VVPApplication.instance.isViewerPaying = true;
    }
}
