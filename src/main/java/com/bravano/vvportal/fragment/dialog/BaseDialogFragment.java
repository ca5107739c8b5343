package com.bravano.vvportal.fragment.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the app's dialogs with up to three buttons: the listener hears which button was
 * clicked, with the dialog's tag.
 */
public class BaseDialogFragment extends DialogFragment {

    /** The first, second and third button of a dialog; ViewClickAdapter leaves each one empty. */
    public interface DialogListener {
        void onFirstClick(String dialogTag, View clickView);

        void onSecondClick(String dialogTag, View clickView);

        void onThirdClick(String dialogTag, View clickView);
    }

    protected DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
