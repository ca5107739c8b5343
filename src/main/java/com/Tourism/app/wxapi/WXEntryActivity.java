package com.Tourism.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.bookdetail.ThirdPartyLogin;
import com.bravano.vvportal.util.BroadcastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers the app's sign-in request (ThirdPartyLogin.sendWeChatAuth): the SDK calls
 * the activity of this name in the manifest package's "wxapi". An authorised SendAuth.Resp goes on
 * to the token and user-info requests (ThirdPartyLogin.requestWeChatToken, with the login type
 * the request was sent with); a refused or cancelled one frees the login dialog's buttons.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The app's WeChat id and secret, as the rest of the code writes them. */
    private static final String APP_ID = "-1";
    private static final String APP_SECRET = "-1";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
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
        if (resp instanceof SendAuth.Resp) {
            VVPApplication.instance.isLoggingIn = false;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ThirdPartyLogin.requestWeChatToken((SendAuth.Resp) resp, APP_ID, APP_SECRET, VVPApplication.instance.weChatLoginType);
            } else {
                BroadcastHelper.sendLocalBroadcast(new Intent("third_login_set_btn_true"));
            }
        }
        finish();
    }
}
