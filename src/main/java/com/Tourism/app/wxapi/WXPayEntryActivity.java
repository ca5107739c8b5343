package com.Tourism.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.payment.PayFlow;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat Pay answers a payment (PayFlow.sendWechatPayRequest): the SDK calls the activity of
 * this name in the manifest package's "wxapi". A paid order is settled as the other pending
 * orders are, from the user's records on the server (PayFlow.refreshPendingOrders, which puts what
 * was bought into buy_record), and the user is told that it waits for that confirmation; any
 * other answer is a failed payment.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "-1", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            VVPApplication.instance.payInProgress = false;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayFlow.refreshPendingOrders();
                PayFlow.broadcastPayConfirm();
            } else {
                PayFlow.notifyPayFailed();
            }
        }
        finish();
    }
}
