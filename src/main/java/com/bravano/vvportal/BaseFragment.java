package com.bravano.vvportal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The base of the app's dialog fragments (the viewer's menus, the audio progress bar). As with
 * BaseFragment2, each subclass takes what it needs from its host in onContextAttached, which
 * onAttach calls once the fragment is attached.
 */
public abstract class BaseFragment extends DialogFragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onContextAttached(context);
    }

    protected abstract void onContextAttached(Context context);
}
