/*
 * Gives do-nothing bodies for each of the three dialog click methods it implements, so a subclass
 * overrides only the clicks it cares about.
 */
package com.bravano.vvportal.callback;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.BaseDialogFragment;

public class ViewClickAdapter implements BaseDialogFragment.DialogListener {
    @Override
    public void onFirstClick(String dialogTag, View clickView) {

    }

    @Override
    public void onSecondClick(String dialogTag, View clickView) {

    }

    @Override
    public void onThirdClick(String dialogTag, View clickView) {

    }
}
