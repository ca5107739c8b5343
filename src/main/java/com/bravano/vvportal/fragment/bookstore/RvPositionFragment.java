/*
 * Keeps the list's scroll position across recreation and marks that the first later data load must
 * restore it. Subclasses record positions with setRvPosition and read them back with
 * consumeRvPosition.
 */
package com.bravano.vvportal.fragment.bookstore;

import android.os.Bundle;

import com.bravano.vvportal.BaseFragment2;

public abstract class RvPositionFragment extends BaseFragment2 {

    private static final String KEY_RV_POSITION = "RV_POSITION";
    private static final String KEY_RESET_RV_POSITION = "RESET_RV_POSITION";
    private int rvPosition;

    protected boolean resetRvPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            rvPosition = savedInstanceState.getInt(KEY_RV_POSITION, 0);
            resetRvPosition = savedInstanceState.getBoolean(KEY_RESET_RV_POSITION, false);
        }
    }

    /**
     * Returns the stored position and clears the restore flag, so only the first load after
     * recreation is forced to scroll.
     */
    protected int consumeRvPosition() {
        resetRvPosition = false;
        return rvPosition;
    }

    protected void setRvPosition(int position) {
        // Negative values such as -1 are ignored.
        if (position >= 0) {
            rvPosition = position;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RV_POSITION, rvPosition);
        // Always true, so a recreated fragment restores the position on its first data load.
        outState.putBoolean(KEY_RESET_RV_POSITION, true);
    }
}
