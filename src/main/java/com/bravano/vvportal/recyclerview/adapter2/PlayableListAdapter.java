/*
 * Base for list adapters whose rows show a selected position while the adapter is active.
 * onStateChanged records an active flag and a selected position. isActive reports the flag and,
 * when it is true, re-applies the selection through onItemSelected. Subclasses can also keep an
 * int-to-int map through the put, get, remove and clear helpers.
 */
package com.bravano.vvportal.recyclerview.adapter2;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.bookui.BookLayoutUtil;
import com.bravano.vvportal.callback.StateCallback;
import com.bravano.vvportal.recyclerview.viewholder.BookItemHolder;

public abstract class PlayableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StateCallback {

    protected final LayoutInflater inflater;
    protected final Handler handler;
    protected final BookItemHolder.BookItemListener callback;

    protected int coverWidth;
    protected int coverHeight;
    protected int paddingStart;
    protected int paddingEnd;

    private boolean active;
    private int selectedPosition;

    protected SparseIntArray valueMap;

    public PlayableListAdapter(Context context, Handler handler, BookItemHolder.BookItemListener callback) {
        // Runs before the other fields are set and before any subclass field initializers, so an
        // override must not depend on them.
        loadDimensions();
        this.inflater = LayoutInflater.from(context);
        this.valueMap = new SparseIntArray();
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public synchronized void onStateChanged(boolean active, int selectedPosition) {
        this.active = active;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public synchronized boolean isEnabled() {
        return active;
    }

    @Override
    public boolean isActive() {
        // When enabled, the selected row is re-applied and redrawn before this returns true.
        if (isEnabled()) {
            refreshSelected();
            return true;
        }
        return false;
    }

    protected void putValue(int key, int value) {
        valueMap.put(key, value);
    }

    protected void loadDimensions() {
        // Keeps entries 0, 1, 4 and 5 of the computed array as cover width, cover height, start
        // padding and end padding.
        int[] temp = BookLayoutUtil.calcBookItemSize();
        coverWidth = temp[0];
        coverHeight = temp[1];
        paddingStart = temp[4];
        paddingEnd = temp[5];
    }

    public void refreshSelected() {
        int position = selectedPosition;
        // -1 means nothing is selected, so no row is touched.
        if (position != -1) {
            onItemSelected(position);
            // Rebinds the row, so the selection state set in onItemSelected shows on screen.
            notifyItemChanged(position);
        }
    }

    public abstract void onItemSelected(int selectedPosition);

    protected int getValue(int key) {
        // Returns -1 for a key that was never put or has been removed.
        return valueMap.get(key, -1);
    }

    protected void clearValues() {
        valueMap.clear();
    }

    protected void removeValue(int key) {
        valueMap.delete(key);
    }
}
