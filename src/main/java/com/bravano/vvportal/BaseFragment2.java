package com.bravano.vvportal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The base of the app's plain fragments. Each subclass takes what it needs from its host (most
 * keep the activity, cast to the host type they expect) in onContextAttached, which onAttach calls
 * once the fragment is attached.
 */
public abstract class BaseFragment2 extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onContextAttached(context);
    }

    protected abstract void onContextAttached(Context context);
}
