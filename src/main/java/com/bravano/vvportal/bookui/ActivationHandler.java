package com.bravano.vvportal.bookui;

import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnection2;
import com.bravano.vvportal.model.ActivationCallback;

/**
 * Hands the outcome of an activation to the callback that asked for it (ApiWorker.activateAsync,
 * DbTaskRunner.syncItem).
 */
public final class ActivationHandler {

    private ActivationHandler() {
    }

    public static void notifyResult(ActivationCallback callback, boolean purchased) {
        callback.onResult(purchased);
    }

    /** code is the server's error code, or Integer.MIN_VALUE when the reply could not be read. */
    public static void notifyError(ActivationCallback callback, int code) {
        callback.onError(code);
    }

    /**
     * Ends an activation that waited for its item to be fetched: the item is now stored (the
     * connections are the ones it was stored through), and the callback learns whether the
     * activation bought it (ResponseParser.parseBuyStatus set selectedItemPurchased).
     */
    public static void handle(DbConnection db, DbConnection2 db2, ActivationCallback callback) {
        notifyResult(callback, callback.selectedItemPurchased);
    }
}
