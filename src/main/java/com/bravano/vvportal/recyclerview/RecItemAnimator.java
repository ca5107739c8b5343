package com.bravano.vvportal.recyclerview;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the store's channel list (BookStoreListFragment): RecyclerView's default
 * add, remove, move and change animations.
 */
public class RecItemAnimator extends DefaultItemAnimator {
}
