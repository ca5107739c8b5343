package com.bravano.vvportal.model;

import com.bravano.vvportal.entity.PeriodGoods;

/**
 * Told how an activation by code ended. The parser fills in the period goods bought with the code
 * and whether it is bought; ActivationHandler then calls onResult or onError.
 */
public abstract class ActivationCallback {

    /** The item type being activated. */
    public int type;
    public PeriodGoods selectedItem;
    public boolean selectedItemPurchased;

    public abstract void onResult(boolean success);

    /** code is the server's status, or Integer.MIN_VALUE when the request failed. */
    public abstract void onError(int code);
}
