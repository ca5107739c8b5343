/*
 * Runs the in-app payment flow for course goods and wallet recharges, plus helpers that derive
 * purchase state from PeriodGoods lists. A purchase starts in submitPayment and moves to
 * workExecutor in sendPayRequest. Order data is fetched through ServerApi and parsed into a
 * PayOrder in processOrderRequest. dispatchPayRequest then routes it to a server pay call, a
 * wallet check, an immediate duplicate success, or a locally saved order that the Alipay or WeChat
 * methods pay later. Outcomes go out as PAY_BC_ local broadcasts and EventBus events, and worker
 * tasks bracket database work with openDatabase and closeDatabase.
 */
package com.bravano.vvportal.payment;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentManager;

import com.alipay.sdk.app.PayTask;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.entity.BookInfo2;
import com.bravano.vvportal.entity.BuyRecord;
import com.bravano.vvportal.entity.PayOrder;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.fragment.dialog.PayProgressDialog;
import com.bravano.vvportal.goods.model.GoodsBuyItem;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.bravano.vvportal.promo.manager.PromoManager;
import com.bravano.vvportal.recharge.RechargeInfo;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;

public class PayFlow {

    /**
     * Reports whether something counts as purchased, and which periods are purchased. When
     * allPeriod is true, or skipStatus appears in periods, the answer is (true, empty set) and
     * orderList is not read. Otherwise both values come from collectPurchaseInfo(orderList).
     * Example: skipStatus 3 with periods ["1","3"] gives (true, {}), while periods ["1"] falls
     * through to orderList.
     */
    public static Pair<Boolean, Set<String>> resolvePurchaseInfo(final int skipStatus,
                                                                 final boolean allPeriod,
                                                                 final ArrayList<String> periods,
                                                                 final ArrayList<PeriodGoods> orderList) {
        boolean hasPurchased = false;
        Set<String> purchasedPeriods = new HashSet<>();
        // periods holds strings, so skipStatus is converted before contains; a null or empty
        // periods list always falls through to orderList.
        if (!allPeriod && (periods == null || periods.isEmpty() || !periods.contains(String.valueOf(skipStatus)))) {
            Pair<Boolean, Set<String>> pair = collectPurchaseInfo(orderList);
            hasPurchased = pair.first;
            purchasedPeriods = pair.second;
        } else {
            hasPurchased = true;
        }
        return new Pair<>(hasPurchased, purchasedPeriods);
    }

    /**
     * The flag is true when at least one item has purchased set. The set is the union of every
     * item's purchasedPeriods, including items whose flag is false. A null or empty list gives
     * (false, empty set). Each item's purchasedPeriods must be non-null, since HashSet.addAll
     * throws on null.
     */
    public static Pair<Boolean, Set<String>> collectPurchaseInfo(final ArrayList<PeriodGoods> orderList) {
        boolean hasPurchased = false;
        Set<String> purchasedPeriods = new HashSet<>();
        if (orderList != null && !orderList.isEmpty()) {
            for (PeriodGoods itemGoods : orderList) {
                if (itemGoods.purchased) {
                    hasPurchased = true;
                }
                purchasedPeriods.addAll(itemGoods.purchasedPeriods);
            }
        }
        return new Pair<>(hasPurchased, purchasedPeriods);
    }

    /**
     * Linear scan that returns the first PeriodGoods whose id equals idPeriod. Returns null when
     * the book, its list or a matching item is missing.
     */
    public static PeriodGoods findOrderItemById(final BookInfo2 bookInfo2, final int idPeriod) {
        if (bookInfo2 != null && bookInfo2.periodGoodsList != null) {
            for (PeriodGoods item : bookInfo2.periodGoodsList) {
                if (item.id == idPeriod) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Announces a failed payment on both channels: PAY_BC_PAY_FAIL for local broadcast receivers
     * and PayCancelEvent for EventBus subscribers.
     */
    public static void notifyPayFailed() {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_FAIL");
        BroadcastHelper.sendLocalBroadcast(intent);
        postPayCancelEvent();
    }

    /**
     * Asks the server for consumption records and hands the response string to processOrderResult
     * together with idOrder. On an error, retryQueryOnError re-issues the same query only when
     * checkSslError accepts the error. Any other error is dropped.
     */
    public static void queryPayResult(final int idOrder) {
        try {
            ServerApi.buildConsumptionRecordRequest()
                    .subscribe(pair -> processOrderResult(idOrder, pair),
                       err -> retryQueryOnError(idOrder, err));
        } catch (Exception e) {
            // Exceptions thrown while building or subscribing to the request are only printed, so
            // the caller never sees them.
            e.printStackTrace();
        }
    }

    /**
     * Same as recordPurchaseFailureCode with error code 0, which is the code most failure paths in
     * this class send.
     */
    private static void recordPurchaseFailure(int idCategory, int idModule, int idCourse, PeriodGoods periodGoods, DbConnection dbConnection) {
        recordPurchaseFailureCode(idCategory, idModule, idCourse, periodGoods, dbConnection, 0);
    }

    /**
     * Deletes the locally stored order row matched by course, category, period id and module, then
     * broadcasts PAY_BC_GET_ORDER_INFO_FAIL with errorCode. Callers pass bid, cid and idGroup as
     * idCategory, idModule and idCourse, not submitPayment's idCategory. periodGoods must be
     * non-null.
     */
    private static void recordPurchaseFailureCode(int idCategory, int idModule, int idCourse, PeriodGoods periodGoods, DbConnection dbConnection, int errorCode) {
        PurchaseDao.getInstance().deleteAlipayOrder(dbConnection, idCourse, idCategory, periodGoods.id, idModule);
        broadcastOrderFail(errorCode);
    }

    /**
     * The throwable is not inspected; any error from the wallet-verify request ends like a parse
     * failure, with code 0.
     */
    private static void onPurchaseError(int idCategory, int idModule, int idCourse, PeriodGoods periodGoods, DbConnection dbConnection, Throwable throwable) {
        recordPurchaseFailure(idCategory, idModule, idCourse, periodGoods, dbConnection);
    }

    /**
     * Called from the consumption-record subscription. It opens a pooled connection and lets
     * ResponseParser.processRecords apply the response for idOrder. JSON errors are logged. The
     * finally block closes the connection even when another exception escapes.
     */
    private static void processOrderResult(int idOrder, Pair pair) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            ResponseParser.processRecords(dbConnection, (String) pair.first, idOrder);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Runs queryRechargeStatus on workExecutor; money travels on as the first argument of
     * loadPayOrderInfoById.
     */
    public static void startRechargeQuery(int money, RechargeInfo rechargeInfo) {
        VVPApplication.instance.workExecutor.execute(() -> queryRechargeStatus(money, rechargeInfo));
    }

    private static void retryQueryOnError(int idOrder, Throwable throwable) {
        // Only errors that checkSslError accepts trigger another queryPayResult.
        if (ServerApi.checkSslError(throwable)) {
            queryPayResult(idOrder);
        }
    }

    /**
     * PayTask.pay blocks until the Alipay flow returns, so runAlipayTask runs on workExecutor
     * instead of the calling thread.
     */
    public static void startAlipayPay(Activity payActivity, final PayOrder payOrder) {
        VVPApplication.instance.workExecutor.execute(() -> runAlipayTask(payOrder, payActivity));
    }

    public static void dismissPayProgress(FragmentManager fragmentManager) {
        // Looks the dialog up by the same tag that showPayProgress uses. If no dialog is attached,
        // nothing happens.
        PayProgressDialog payProgressDialog = (PayProgressDialog) fragmentManager.findFragmentByTag("FRAG_PAY_PROGRESS");
        if (payProgressDialog != null) {
            payProgressDialog.dismiss();
        }
    }

    /**
     * Entry point for buying a PeriodGoods item. The progress dialog is shown first, before the
     * user check. With a logged-in user, sendPayRequest runs on workExecutor. Without one,
     * PAY_BC_GET_ORDER_INFO_FAIL goes out at once with code 0. The dialog stays up until
     * dismissPayProgress is called.
     */
    public static void submitPayment(FragmentManager fragmentManager,
                                     String cnum,
                                     int money,
                                     int bid,
                                     String btitle,
                                     int cid,
                                     int idCategory,
                                     String ctitle,
                                     int idGroup,
                                     PeriodGoods periodGoods,
                                     String accountId,
                                     String userId,
                                     String shopId,
                                     String token,
                                     int buyType,
                                     String couponId,
                                     int applyAmount,
                                     boolean needSign) {
        showPayProgress(fragmentManager);
        if (VVPApplication.instance.user != null) {
            VVPApplication.instance.workExecutor.execute(() -> sendPayRequest(cnum,
                                                            money,
                                                            bid,
                                                            cid,
                                                            periodGoods,
                                                            buyType,
                                                            btitle,
                                                            idCategory,
                                                            ctitle,
                                                            idGroup,
                                                            accountId,
                                                            userId,
                                                            shopId,
                                                            token,
                                                            couponId,
                                                            applyAmount,
                                                            needSign));
        } else {
            broadcastOrderFail(0);
        }
    }

    /**
     * Only when alert is true, compares each item's buyStatus from the server with the local
     * getBuyStatus for the same id. Server 1 with local 2 is just logged. Server 2 with local 1
     * marks a refresh. However many items differ, at most one queryOrderAsync(idOrder) runs after
     * the loop. The list must be non-null when alert is true.
     */
    public static void checkLocalPurchases(DbConnection dbConnection,
                                           int idOrder,
                                           ArrayList<PeriodGoods> periodGoodsArrayList,
                                           boolean alert) {
        if (alert) {
            boolean needUpdate = false;
            for (PeriodGoods item : periodGoodsArrayList) {
                int localStatus = PurchaseDao.getInstance().getBuyStatus(dbConnection, item.id);
                if (item.buyStatus == 1) {
                    if (localStatus == 2) {
                        ErrorLogger.log(new IllegalArgumentException("server purchase false, local purchase true"));
                    }
                } else if (item.buyStatus == 2) {
                    if (localStatus == 1) {
                        needUpdate = true;
                    }
                }
            }
            if (needUpdate) {
                queryOrderAsync(idOrder);
            }
        }
    }

    /**
     * Every caller first removes the pending order row. Recharge orders stop there. For other
     * orders, consumption records are queried with the order's userId, and the bought item is
     * synced through DbTaskRunner.syncItem.
     */
    public static void finishPayment(DbConnection dbConnection, PayOrder payOrder) {
        PurchaseDao.getInstance().removeAlipayOrder(dbConnection, payOrder);
        if (!payOrder.isRecharge()) {
            queryPayResult(payOrder.userId);
            DbTaskRunner.syncItem(dbConnection, payOrder.userId, payOrder.goodsId, payOrder.goodsType, payOrder.companyId, payOrder.companyIdentifier, payOrder.goodsIdentifier, null, true);
        }
    }

    /**
     * Chooses the next step from payType and orderStatus, in this order. payType 2 goes to the pay
     * request whatever the status. Otherwise orderStatus 2 finishes at once and reports a
     * duplicate success. Any payType other than 3 is saved locally and announced with
     * PAY_BC_GET_ORDER_INFO_SUCCESS. Only payType 3 reaches wallet verification. Example: payType
     * 3 with orderStatus 2 takes the duplicate branch and skips verification.
     */
    private static void dispatchPayRequest(DbConnection dbConnection,
                                           PayOrder payOrder,
                                           int idCategory,
                                           int idModule,
                                           int idCourse,
                                           PeriodGoods periodGoods) throws UnsupportedEncodingException, JSONException {
        Observable<Pair<String, Map<String, String>>> observable;
        Consumer<Pair<String, Map<String, String>>> onSuccess;
        Consumer<Throwable> onError;
        if (payOrder.payType == 2) {
            observable = ServerApi.buildPayRequest(payOrder);
            onSuccess = (response) -> handleRechargeResult(dbConnection,
                                                           payOrder,
                                                           idCategory,
                                                           idModule,
                                                           idCourse,
                                                           periodGoods,
                                                           response);
            // A request error clears the local row and broadcasts failure with code 0.
            onError = (throwable) -> onOrderError(idCategory, idModule, idCourse, periodGoods, dbConnection, throwable);
        } else if (payOrder.orderStatus == 2) {
            finishPayment(dbConnection, payOrder);
            notifyPaySuccess(payOrder, true);
            return;
        } else if (payOrder.payType != 3) {
            savePaidOrder(dbConnection, payOrder);
            return;
        } else {
            observable = ServerApi.buildVerifyUserWalletRequest(payOrder);
            onSuccess = (response) -> handleVerifyResult(dbConnection,
                                                         payOrder,
                                                         idCategory,
                                                         idModule,
                                                         idCourse,
                                                         periodGoods,
                                                         response);
            onError = (throwable) -> onPurchaseError(idCategory, idModule, idCourse, periodGoods, dbConnection, throwable);
        }
        // Both branches that reach this point have set observable and both consumers; the branches
        // that return early never subscribe.
        observable.subscribe(onSuccess, onError);
    }

    /**
     * Parses the wallet check response. Code 1 saves the order and broadcasts its info. Any other
     * code deletes the row and broadcasts that same code as KEY_WORKER_ERROR_CODE, so code 5
     * arrives at receivers as 5.
     */
    private static void handleVerifyResult(DbConnection dbConnection,
                                           PayOrder payOrder,
                                           int idCategory,
                                           int idModule,
                                           int idCourse,
                                           PeriodGoods periodGoods,
                                           Pair pair) throws IOException {
        int resultCode = ResponseParser.parseResultCode((String) pair.first, (Map<String, String>) pair.second);
        if (resultCode == 1) {
            savePaidOrder(dbConnection, payOrder);
        } else {
            recordPurchaseFailureCode(idCategory, idModule, idCourse, periodGoods, dbConnection, resultCode);
        }
    }

    /**
     * Updates an in-memory book after a purchase. The matching item's buyStatus becomes 2. If the
     * book is not yet marked purchased, purchased and purchasedPeriods are recomputed from the
     * whole list. An already purchased book keeps its period set. A null or empty list changes
     * nothing.
     */
    public static void updateOrderState(final BookInfo2 bookInfo2, PeriodGoods periodGoods) {
        if (bookInfo2 != null && bookInfo2.periodGoodsList != null && !bookInfo2.periodGoodsList.isEmpty()) {
            if (periodGoods != null) {
                PeriodGoods goods = findOrderItemById(bookInfo2, periodGoods.id);
                if (goods != null) {
                    goods.buyStatus = 2;
                }
            }
            if (!bookInfo2.purchased) {
                Pair<Boolean, Set<String>> pair = collectPurchaseInfo(bookInfo2.periodGoodsList);
                bookInfo2.purchased = pair.first;
                bookInfo2.purchasedPeriods = pair.second;
            }
        }
    }

    private static void postPayEvent(PayOrder payOrder) {
        EventBus.getDefault().post(new PayOrderEvent(payOrder));
    }

    /**
     * Runs on workExecutor and always closes its connection in finally. Result 9000 finishes the
     * order and reports success. Result 8000 keeps the row and only requests confirmation. Any
     * other result, or any exception, removes the row and reports failure.
     */
    private static void runAlipayTask(final PayOrder payOrder, Activity payActivity) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            // Appends the signature fields in quotes. Example: orderInfo a=1, sign s, signType RSA
            // become a=1&sign="s"&sign_type="RSA".
            String payInfo = payOrder.orderInfo + "&sign=\"" + payOrder.sign + "\"&sign_type=\"" + payOrder.signType + "\"";
            PayTask payTask = new PayTask(payActivity);
            // payInProgress is set just before the blocking call, and nothing in this class resets
            // it.
            VVPApplication.instance.payInProgress = true;
            String result = payTask.pay(payInfo, true);
            AlipayResultParser payResult = new AlipayResultParser(result);
            String resultStatus = payResult.getResultStatus();
            // "9000": paid, "8000": result still waiting for confirmation
            if (TextUtils.equals(resultStatus, "9000")) {
                finishPayment(dbConnection, payOrder);
                notifyPaySuccess(payOrder, false);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // Instead of deleting the row, its status is updated to 4, so the order stays
                // stored for a later check.
                PurchaseDao.getInstance().updateAlipayStatus(dbConnection, payOrder, 4);
                broadcastPayConfirm();
            } else {
                PurchaseDao.getInstance().removeAlipayOrder(dbConnection, payOrder);
                notifyPayFailed();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            notifyPayFailed();
            // The cleanup has its own try so a second failure is only printed. notifyPayFailed has
            // already been sent by then.
            try {
                PurchaseDao.getInstance().removeAlipayOrder(dbConnection, payOrder);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Copies the server-issued order fields into a PayReq and hands it to the WeChat API. The
     * timestamp is sent as a string. payInProgress is set before sendReq, and the payment result
     * is not handled in this method.
     */
    public static void sendWechatPayRequest(final PayOrder payOrder, IWXAPI wxapi) {
        PayReq payReq = new PayReq();
        payReq.appId = "-1";
        payReq.partnerId = payOrder.partnerId;
        payReq.prepayId = payOrder.prepayId;
        payReq.packageValue = payOrder.packageValue;
        payReq.nonceStr = payOrder.nonceStr;
        payReq.timeStamp = String.valueOf(payOrder.timestamp);
        payReq.sign = payOrder.sign;
        VVPApplication.instance.payInProgress = true;
        wxapi.sendReq(payReq);
    }

    /**
     * repeat becomes KEY_IS_DUPLICATE. Within this class it is true only from dispatchPayRequest's
     * orderStatus 2 branch. The same PayOrder is also posted as a PaySuccessEvent.
     */
    public static void notifyPaySuccess(PayOrder payOrder, boolean repeat) {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_SUCCESS");
        intent.putExtra("KEY_PAY_ENTITY", payOrder);
        intent.putExtra("KEY_IS_DUPLICATE", repeat);
        BroadcastHelper.sendLocalBroadcast(intent);
        postPaySuccessEvent(payOrder);
    }

    /**
     * Runs on workExecutor and asks the server for order data for periodGoods.id; periodGoods must
     * be non-null. Success passes the response and its cookies to submitRechargeAsync. A failure
     * callback or a thrown exception broadcasts failure with code 0. No local row exists yet at
     * this point, so there is nothing to delete.
     */
    private static void sendPayRequest(final String cnum,
                                       final int money,
                                       final int bid,
                                       final int cid,
                                       final PeriodGoods periodGoods,
                                       final int buyType,
                                       final String btitle,
                                       final int idCategory,
                                       final String ctitle,
                                       final int idGroup,
                                       final String accountId,
                                       final String userId,
                                       final String shopId,
                                       final String token,
                                       final String couponId,
                                       final int applyAmount,
                                       final boolean needSign) {
        try {
            ServerApi.loadPayOrderInfo(cnum,
                                       money,
                                       bid,
                                       cid,
                                       periodGoods.id,
                                       buyType,
                                       new RequestCallback() {
                                           @Override
                                           public void onSuccess(String result, Map<String, String> cookieMap) {
                                               submitRechargeAsync(result,
                                                                   bid,
                                                                   btitle,
                                                                   cid,
                                                                   idCategory,
                                                                   ctitle,
                                                                   idGroup,
                                                                   periodGoods,
                                                                   accountId,
                                                                   userId,
                                                                   shopId,
                                                                   token,
                                                                   buyType,
                                                                   cookieMap,
                                                                   couponId,
                                                                   applyAmount,
                                                                   needSign);
                                           }

                                           @Override
                                           public void onFailure(Throwable error) {
                                               broadcastOrderFail(0);
                                           }
                                       },
                                       couponId,
                                       applyAmount,
                                       needSign);
        } catch (Exception e) {
            ErrorLogger.log(e);
            broadcastOrderFail(0);
        }
    }

    /**
     * All times are Unix seconds. The first check returns false when the record is locked, not
     * bound, and the current time is still before remainingExpiry. Past that, the period is the
     * closed range from userExpiryField to remainingField. Example: at time 1000, the range
     * 900..1000 gives true and 900..999 gives false.
     */
    public static boolean isWithinValidPeriod(long idOwner, long userExpiryField, long remainingField, long remainingExpiry, int idUserToken, int isPayLater) {
        boolean isLocked = BuyRecord.isLocked(isPayLater);
        boolean isBound = BuyRecord.isBound(idUserToken);
        long currentTime = System.currentTimeMillis() / 1000;
        boolean isExpired = currentTime < remainingExpiry;
        if (isLocked && !isBound && isExpired) {
            return false;
        }
        // 9999999999 marks a period without an end
        if (remainingField == 9999999999L) {
            return true;
        } else {
            return currentTime >= userExpiryField && currentTime <= remainingField;
        }
    }

    /**
     * When buyItems is non-empty, purchasedPeriods is rebuilt from every bought item, valid or
     * not. purchased turns true only if one of those bought items is also valid. Example: A bought
     * but invalid with periods {1}, and B not bought with {2}, gives periods {1} and false. With
     * no buyItems, the period set is left untouched but purchased is still set to false.
     */
    public static boolean refreshItemStatus(final PeriodGoods periodGoods) {
        boolean boughtAnyCourse = false;
        if (!periodGoods.buyItems.isEmpty()) {
            periodGoods.purchasedPeriods.clear();
            for (GoodsBuyItem item : periodGoods.buyItems) {
                if (item.bought) {
                    periodGoods.purchasedPeriods.addAll(item.periodIds);
                    if (item.isValid()) {
                        boughtAnyCourse = true;
                    }
                }
            }
        }
        periodGoods.purchased = boughtAnyCourse;
        return boughtAnyCourse;
    }

    /**
     * Two passes: the first preferred item wins, and only if none is preferred is the first
     * available item taken. Returns null for a null list or when neither pass matches.
     */
    public static PeriodGoods findFirstValidItem(final ArrayList<PeriodGoods> periodGoodsArrayList) {
        PeriodGoods itemGoods = null;
        if (periodGoodsArrayList != null) {
            for (PeriodGoods item : periodGoodsArrayList) {
                if (item.isPreferred()) {
                    itemGoods = item;
                    break;
                }
            }
        }
        if (itemGoods == null && periodGoodsArrayList != null) {
            for (PeriodGoods item : periodGoodsArrayList) {
                if (item.isAvailable()) {
                    itemGoods = item;
                    break;
                }
            }
        }
        return itemGoods;
    }

    /**
     * Nothing is scheduled without a logged-in user. The check runs on backgroundExecutor, not on
     * workExecutor.
     */
    public static void refreshPendingOrders() {
        if (VVPApplication.instance.user != null) {
            // The user id is read now, so a later change of user does not affect the queued
            // check.
            final int uid = VVPApplication.instance.user.id;
            // refreshLocalOrder asks the server only when a paid local order exists and the
            // network is available.
            VVPApplication.instance.backgroundExecutor.execute(() -> refreshLocalOrder(uid));
        }
    }

    public static void queryOrderAsync(final int uid) {
        // The server request and the later record processing both run on workExecutor.
        VVPApplication.instance.workExecutor.execute(() -> fetchOrderStatus(uid));
    }

    /**
     * Same outcome as onPurchaseError: the throwable is ignored and failure is broadcast with code
     * 0.
     */
    private static void onOrderError(int idCategory, int idModule, int idCourse, PeriodGoods periodGoods, DbConnection dbConnection, Throwable throwable) {
        recordPurchaseFailure(idCategory, idModule, idCourse, periodGoods, dbConnection);
    }

    /**
     * Loads the order for a recharge. A successful response is parsed again on workExecutor
     * through queryRechargeAsync. A failure callback or exception only posts PayCancelEvent; no
     * fail broadcast is sent on this path.
     */
    private static void queryRechargeStatus(int idOrder, final RechargeInfo rechargeInfo) {
        try {
            ServerApi.loadPayOrderInfoById(idOrder, rechargeInfo.id, new RequestCallback() {
                @Override
                public void onSuccess(String result, Map<String, String> cookieMap) {
                    queryRechargeAsync(result, cookieMap, rechargeInfo);
                }

                @Override
                public void onFailure(Throwable error) {
                    postPayCancelEvent();
                }
            });
        } catch (Exception e) {
            postPayCancelEvent();
            e.printStackTrace();
        }
    }

    private static void showPayProgress(FragmentManager fm) {
        // The tag must stay equal to the one dismissPayProgress looks for.
        PayProgressDialog.newInstance().show(fm, "FRAG_PAY_PROGRESS");
    }

    /**
     * Stores the order before announcing it, so receivers of PAY_BC_GET_ORDER_INFO_SUCCESS find
     * the row already written.
     */
    private static void savePaidOrder(DbConnection dbConnection, PayOrder payOrder) {
        PurchaseDao.getInstance().saveAlipayOrder(dbConnection, payOrder);
        broadcastOrderInfo(payOrder);
    }

    private static void handleRechargeResult(DbConnection dbConnection,
                                             PayOrder payOrder,
                                             int idCategory,
                                             int idModule,
                                             int idCourse,
                                             PeriodGoods periodGoods,
                                             Pair pair) throws IOException {
        // Code 1 finishes the order and reports a first-time success. Every other code fails with
        // code 0, unlike handleVerifyResult, which forwards its code.
        int resultCode = ResponseParser.sendPayResult((String) pair.first, (Map<String, String>) pair.second);
        if (resultCode == 1) {
            finishPayment(dbConnection, payOrder);
            notifyPaySuccess(payOrder, false);
        } else {
            recordPurchaseFailure(idCategory, idModule, idCourse, periodGoods, dbConnection);
        }
    }

    private static void postPaySuccessEvent(PayOrder payOrder) {
        EventBus.getDefault().post(new PaySuccessEvent(payOrder));
    }

    private static void submitRechargeAsync(String result,
                                            int bid,
                                            String btitle,
                                            int cid,
                                            int idCategory,
                                            String ctitle,
                                            int idGroup,
                                            PeriodGoods periodGoods,
                                            String accountId,
                                            String userId,
                                            String shopId,
                                            String token,
                                            int buyType,
                                            Map<String, String> cookieMap,
                                            String couponId,
                                            int applyAmount,
                                            boolean needSign) {
        // The callback's thread is not chosen here, so parsing and database work are moved onto
        // workExecutor.
        VVPApplication.instance.workExecutor.execute(() -> processOrderRequest(result,
                                                             bid,
                                                             btitle,
                                                             cid,
                                                             idCategory,
                                                             ctitle,
                                                             idGroup,
                                                             periodGoods,
                                                             accountId,
                                                             userId,
                                                             shopId,
                                                             token,
                                                             buyType,
                                                             cookieMap,
                                                             couponId,
                                                             applyAmount,
                                                             needSign));
    }

    private static void queryRechargeAsync(final String result, final Map<String, String> cookieMap, final RechargeInfo rechargeInfo) {
        // Like submitRechargeAsync, this moves parsing of the recharge response off the callback's
        // thread.
        VVPApplication.instance.workExecutor.execute(() -> processRechargeResult(result, cookieMap, rechargeInfo));
    }

    private static void broadcastOrderInfo(PayOrder payOrder) {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_GET_ORDER_INFO_SUCCESS");
        intent.putExtra("KEY_PAY_ENTITY", payOrder);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Opens a connection and turns the server response into a PayOrder. A null order, or any
     * exception while parsing or dispatching, deletes the row and broadcasts failure with code 0.
     * The connection closes in finally on every path.
     */
    private static void processOrderRequest(String result,
                                            int bid,
                                            String btitle,
                                            int cid,
                                            int idCategory,
                                            String ctitle,
                                            int idGroup,
                                            PeriodGoods periodGoods,
                                            String accountId,
                                            String userId,
                                            String shopId,
                                            String token,
                                            int buyType,
                                            Map cookieMap,
                                            String couponId,
                                            int applyAmount,
                                            boolean needSign) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            PayOrder payOrder = ResponseParser.parsePayOrder(dbConnection,
                                                             result,
                                                             bid,
                                                             btitle,
                                                             cid,
                                                             idCategory,
                                                             ctitle,
                                                             idGroup,
                                                             periodGoods,
                                                             accountId,
                                                             userId,
                                                             shopId,
                                                             token,
                                                             buyType,
                                                             cookieMap,
                                                             couponId,
                                                             applyAmount,
                                                             needSign);
            if (payOrder != null) {
                // The promotion is stored before dispatch, so it is kept even if the payment step
                // fails later.
                PromoManager.getInstance().savePromotion(payOrder);
                dispatchPayRequest(dbConnection, payOrder, bid, cid, idGroup, periodGoods);
            } else {
                recordPurchaseFailure(bid, cid, idGroup, periodGoods, dbConnection);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            recordPurchaseFailure(bid, cid, idGroup, periodGoods, dbConnection);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    /**
     * Saves a parsed recharge order and posts PayOrderEvent only when it exists and its
     * orderStatus is not 2. If its status is 2, the row is removed and PayCancelEvent is posted. A
     * null order or any exception also ends in PayCancelEvent.
     */
    private static void processRechargeResult(final String result, final Map cookieMap, RechargeInfo rechargeInfo) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            PayOrder payOrder = ResponseParser.parseRechargeOrder(dbConnection, result, cookieMap, rechargeInfo);
            if (payOrder != null && payOrder.orderStatus != 2) {
                PurchaseDao.getInstance().saveAlipayOrder(dbConnection, payOrder);
                postPayEvent(payOrder);
            } else {
                if (payOrder != null) {
                    PurchaseDao.getInstance().removeAlipayOrder(dbConnection, payOrder);
                }
                postPayCancelEvent();
            }
        } catch (Exception e) {
            postPayCancelEvent();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    private static void postPayCancelEvent() {
        EventBus.getDefault().post(new PayCancelEvent());
    }

    private static void broadcastOrderFail(int workerErrCode) {
        // workerErrCode is 0 on every path except handleVerifyResult, which forwards the server's
        // result code.
        Intent intent = new Intent();
        intent.setAction("PAY_BC_GET_ORDER_INFO_FAIL");
        intent.putExtra("KEY_WORKER_ERROR_CODE", workerErrCode);
        BroadcastHelper.sendLocalBroadcast(intent);
    }

    /**
     * Also posts PayCancelEvent, so EventBus subscribers see a pending confirmation the same way
     * as a cancel.
     */
    public static void broadcastPayConfirm() {
        Intent intent = new Intent();
        intent.setAction("PAY_BC_PAY_CONFIRM");
        BroadcastHelper.sendLocalBroadcast(intent);
        postPayCancelEvent();
    }

    /**
     * Requests consumption records with a null first argument. On success, handleResponse runs on
     * workExecutor and applies them for uid in its own connection. A failure callback is ignored.
     */
    private static void fetchOrderStatus(int uid) {
        try {
            ServerApi.loadConsumptionRecord(null, new RequestCallback() {
                @Override
                public void onSuccess(String result, Map<String, String> cookieMap) {
                    VVPApplication.instance.workExecutor.execute(() -> handleResponse(result, uid));
                }

                private void handleResponse(String result, int uid) {
                    DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
                    try {
                        ResponseParser.processRecords(dbConnection, result, uid);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    } finally {
                        DbConnectionManager.getInstance().closeDatabase();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The DAO check has its own try, so if it fails, needUpdate stays false and no request is
     * sent. The connection is closed in finally.
     */
    private static void refreshLocalOrder(int userId) {
        DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            boolean needUpdate = false;
            try {
                needUpdate = PurchaseDao.getInstance().hasPaidOrder(dbConnection, userId);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            if (needUpdate) {
                if (ServerApi.isNetworkAvailable()) {
                    queryOrderAsync(userId);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }
}
