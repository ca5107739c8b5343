package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty row: the one row of a page with no items yet, and the row of any type that this app
 * does not show. It shows nothing.
 */
public class ChannelNoneHolder extends RecyclerView.ViewHolder {

    public ChannelNoneHolder(View itemView) {
        super(itemView);
    }

    public void bind() {
    }
}
