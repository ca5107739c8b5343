/*
 * Sends the app's in-process broadcasts through LocalBroadcastManager on the application instance,
 * each under a fixed action string with optional extras. Payment success also updates flags on the
 * application instance, posts EventBus events and notifies MultimediaService. Some work runs on
 * the application executor: the series book list needs a database query, and the quit-viewer
 * broadcast is delayed onto the main thread through mainHandler.
 */
package com.bravano.vvportal.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookui.BookTypeUtil;
import com.bravano.vvportal.data.dao.BookDataRepository;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.event.BookPaySuccessEvent;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.payment.RecDataEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class BroadcastHelper {
    /**
     * Bound to the main looper, so posts land on the main thread whichever thread loads the
     * class first.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Attaches the item id, its type and the goods under the detail keys, then sends the
     * broadcast; both pay-success paths send through here.
     */
    private static void sendWithDetail(int id, int type, Intent intent, PeriodGoods paymentCheckingGoods) {
        intent.putExtra("KEY_DETAIL_ITEM_ID", id);
        intent.putExtra("KEY_DETAIL_ITEM_TYPE", type);
        intent.putExtra("KEY_DETAIL_PERIOD_GOODS", paymentCheckingGoods);
        sendLocalBroadcast(intent);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(VVPApplication.instance).sendBroadcast(intent);
    }

    /**
     * Unlike unregisterReceiver, this does not check for null before passing the receiver on.
     */
    public static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter){
        LocalBroadcastManager.getInstance(VVPApplication.instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void unregisterReceiver(BroadcastReceiver broadcastReceiver){
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(VVPApplication.instance).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers send one at a time.
     */
    public static synchronized void sendBeenKicked() {
        Intent intent = new Intent("been_kick");
        sendLocalBroadcast(intent);
    }

    /**
     * The isViewerPaying flag on the application instance picks the path. The viewer path clears
     * that flag, marks success and records the id and goods for the viewer, then posts
     * BookPaySuccessEvent before sending "viewer_book_pay_success". The other path clears both
     * flags and picks a book or series action with isBook. It then sends the detail broadcast,
     * posts RecDataEvent and tells MultimediaService.
     */
    public static void sendPaySuccess(int id, int type, PeriodGoods paymentCheckingGoods){
        if (VVPApplication.instance.isViewerPaying) {
            VVPApplication.instance.isViewerPaying = false;
            VVPApplication.instance.isViewerPaySuccess = true;
            VVPApplication.instance.viewerPayItemId = id;
            VVPApplication.instance.viewerPayGoods = paymentCheckingGoods;

            Intent intent = new Intent("viewer_book_pay_success");
            EventBus.getDefault().post(new BookPaySuccessEvent(id, type));
            sendWithDetail(id, type, intent, paymentCheckingGoods);
        } else {
            VVPApplication.instance.isViewerPaying = false;
            VVPApplication.instance.isViewerPaySuccess = false;

            Intent intent = new Intent();
            if (BookTypeUtil.isBook(type)) {
                intent.setAction("book_pay_success");
            } else {
                intent.setAction("series_pay_success");
                // The series book list is sent from the executor, so it may arrive before or after
                // the detail broadcast sent below.
                scheduleSeriesBuyBroadcast(id);
            }
            sendWithDetail(id, type, intent, paymentCheckingGoods);
            EventBus.getDefault().post(new RecDataEvent(id, type));
            MultimediaService.onPaySuccess(id, type);
        }
    }

    public static void sendBookDetailLoaded() {
        Intent intent = new Intent("has_get_book_detail");
        sendLocalBroadcast(intent);
    }

    public static void sendGotPurchase() {
        Intent intent = new Intent("has_got_purchase");
        sendLocalBroadcast(intent);
    }

    /**
     * forceShow travels as the FORCE_SHOW_NO_WIFI_ALERT extra, so receivers read it from the
     * intent.
     */
    public static void sendNoWifiAlert(boolean forceShow) {
        Intent intent = new Intent("action_net_connection_no_wifi");
        intent.putExtra("FORCE_SHOW_NO_WIFI_ALERT", forceShow);
        sendLocalBroadcast(intent);
    }

    public static void sendNoWifiDenyClick() {
        Intent intent = new Intent("action_no_wifi_deny_click");
        sendLocalBroadcast(intent);
    }

    public static void sendCloseSeriesDialog() {
        Intent intent = new Intent("close_series_dialog");
        sendLocalBroadcast(intent);
    }

    public static void sendSwitchToPurchase(boolean isIndependent) {
        Intent intent = new Intent("personal_switch_to_purchase");
        intent.putExtra("KEY_INDEPENDENT", isIndependent);
        sendLocalBroadcast(intent);
    }

    public static void sendRecRefresh() {
        Intent intent = new Intent("rec_refresh_data_to_bs");
        sendLocalBroadcast(intent);
    }

    public static void sendAddCollToBs() {
        Intent intent = new Intent("add_coll_to_bs");
        sendLocalBroadcast(intent);
    }

    public static void sendMultimediaPlayEnable() {
        Intent intent = new Intent("multimedia_play_btn_enable");
        sendLocalBroadcast(intent);
    }

    /**
     * Looks up the book ids of the series with the given id, using its string form, and sends them
     * as a list extra. It runs on the executor because it opens a DbConnection, which is closed in
     * finally. On an exception the error is logged and nothing is sent.
     */
    private static void sendSeriesBuyForBook(int bag_id) {
        DbConnection db = DbConnectionManager.getInstance().openDatabase();
        try {
            ArrayList<String> list = BookDataRepository.getInstance().getSeriesBookIds(db, String.valueOf(bag_id));

            Intent intent = new Intent("series_buy_success_for_book");
            intent.putExtra("KEY_SERIES_BOOK_ID_LIST", list);
            sendLocalBroadcast(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Two hops: the executor runs postQuitViewerDelayed, which queues sendQuitViewer on the main
     * looper, so "quit_viewer" is sent on the main thread at least 500 ms later.
     */
    public static void scheduleQuitViewer() {
        VVPApplication.instance.executor.execute(BroadcastHelper::postQuitViewerDelayed);
    }

    public static void sendCancelDataFragTask() {
        Intent intent = new Intent("cancel_data_frag_task");
        sendLocalBroadcast(intent);
    }

    public static void sendDetailCollAdded(int itemId) {
        Intent intent = new Intent("book_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendLocalBroadcast(intent);
    }

    public static void sendSeriesCollAdded(int itemId) {
        Intent intent = new Intent("series_detail_add_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendLocalBroadcast(intent);
    }

    public static void sendDetailCollRemoved(int itemId) {
        Intent intent = new Intent("book_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendLocalBroadcast(intent);
    }

    public static void sendSeriesCollRemoved(int itemId) {
        Intent intent = new Intent("series_detail_del_coll_success");
        intent.putExtra("KEY_DETAIL_ITEM_ID", itemId);
        sendLocalBroadcast(intent);
    }

    public static void sendItemUpdated(int cate, int itemId) {
        Intent intent = new Intent("update_item_success");
        intent.putExtra("ITEM_TYPE", cate);
        intent.putExtra("ITEM_ID", itemId);
        sendLocalBroadcast(intent);
    }

    /**
     * Shares the "update_item_list_success" action with sendItemListUpdated and
     * sendItemListNotRefresh. Receivers tell them apart by the PAGE_DATA_ID extra here, the
     * not-refresh flag there, or no extra at all.
     */
    public static void sendPageListUpdated(int categoryId) {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("PAGE_DATA_ID", categoryId);
        sendLocalBroadcast(intent);
    }

    private static void scheduleSeriesBuyBroadcast(int id) {
        VVPApplication.instance.executor.execute(() -> sendSeriesBuyForBook(id));
    }

    public static void sendItemListUpdated() {
        Intent intent = new Intent("update_item_list_success");
        sendLocalBroadcast(intent);
    }

    /**
     * Same action as a plain list update, but with the extra set to true so receivers can update
     * data without refreshing the view.
     */
    public static void sendItemListNotRefresh() {
        Intent intent = new Intent("update_item_list_success");
        intent.putExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", true);
        sendLocalBroadcast(intent);
    }

    private static void postQuitViewerDelayed() {
        mainHandler.postDelayed(BroadcastHelper::sendQuitViewer, 500);
    }

    private static void sendQuitViewer() {
        Intent intent = new Intent("quit_viewer");
        sendLocalBroadcast(intent);
    }
}
