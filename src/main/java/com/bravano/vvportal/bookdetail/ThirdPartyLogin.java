/*
 * Runs WeChat and QQ sign-in against the app's server and reports every outcome through EventBus
 * events, not return values. WeChat goes sendWeChatAuth, then requestWeChatToken with the returned
 * code, the user-info fetch and parseLoginInfo. QQ goes loginWithQQ, loadQQUserInfo and
 * parseQQUserInfo. Both paths end in sendLogin, whose reply handleRegisterResponse parses on the
 * application executor. That step posts a login event, stores the user, or parks a pending
 * account. The pending user, avatar and info are application fields written on result code 4013
 * and read by bindPhone, so bindPhone must follow such a reply.
 */
package com.bravano.vvportal.bookdetail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.data.DbTaskRunner;
import com.bravano.vvportal.data.dao.PurchaseDao;
import com.bravano.vvportal.data.db.pool.DbConnection;
import com.bravano.vvportal.data.db.pool.DbConnectionManager;
import com.bravano.vvportal.event.LoginResultEvent;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.login.event.LoadingStateEvent;
import com.bravano.vvportal.login.event.LoginErrorEvent;
import com.bravano.vvportal.login.event.LoginStartEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.UserLoginEvent;
import com.bravano.vvportal.login.event.UserRegisteredEvent;
import com.bravano.vvportal.entity.ChannelInfo;
import com.bravano.vvportal.parser.ApiRequest;
import com.bravano.vvportal.parser.RequestBuilder;
import com.bravano.vvportal.parser.RequestCallback;
import com.bravano.vvportal.parser.ResponseParser;
import com.bravano.vvportal.parser.ServerApi;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录流程处理类
 * 封装微信、QQ登录的请求发送、Token获取、用户信息获取、注册解析等步骤
 */
public class ThirdPartyLogin {

    // 发送 LoginStartEvent
    public static void postLoginStartEvent() {
        EventBus.getDefault().post(new LoginStartEvent());
    }

    // 保存登录用户信息 (DB操作 + 内存赋值)
    public static void saveLoginUser(DbConnection dbConnection, ChannelInfo theUser) {
        // Member data for the new user id is reset in the DB before the in-memory user is
        // switched, and the new user is then kept for the next start.
        PurchaseDao.getInstance().resetMemberData(dbConnection, theUser.id);
        DbTaskRunner.deleteChannelAsync(theUser);
        VVPApplication.instance.user = theUser;
        VVPApplication.instance.saveChannelInfo();
    }

    private static void postUserEvent(ChannelInfo loadUser) {
        EventBus.getDefault().post(new UserLoginEvent(loadUser));
    }

    // 发送微信登录授权请求
    public static void sendWeChatAuth(IWXAPI api, int loginType) {
        final SendAuth.Req req = new SendAuth.Req();
        // The state is a random UUID plus a fixed suffix, so each auth request carries a different
        // value.
        String uuid = UUID.randomUUID().toString();
        uuid += "samplevendor";
        req.scope = "snsapi_userinfo";
        req.state = uuid;
        // The login type and the in-progress flag are stored on the application before the request
        // is sent.
        VVPApplication.instance.weChatLoginType = loginType;
        VVPApplication.instance.isLoggingIn = true;
        api.sendReq(req);
    }

    // 根据微信授权 code 请求 access_token
    public static void requestWeChatToken(SendAuth.Resp resp, String appId, String secret, int loginType) {
        ServerApi.loadAccessToken(resp.code, appId, secret, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> map) {
                if (response != null) {
                    // A non-null reply is parsed on the executor. A null reply is handled like a
                    // failure: LoginErrorEvent, then a failed LoginResultEvent.
                    VVPApplication.instance.executor.execute(() -> handleTokenResponse(response, loginType));
                } else {
                    postError();
                    postLoginFailure();
                }
            }

            @Override
            public void onFailure(Throwable th) {
                postError();
                postLoginFailure();
            }
        });
    }

    private static void handleTokenResponse(String response, int loginType) {
        try {
            final JSONObject res = new JSONObject(response);
            // A missing access_token or openid makes getString throw, which ends in the same error
            // and failure events as a network failure.
            fetchWeChatUserInfo(res.getString("access_token"), res.getString("openid"), loginType);
        } catch (Exception e) {
            postError();
            postLoginFailure();
            e.printStackTrace();
        }
    }

    private static void fetchWeChatUserInfo(String accessToken, String loginOpenId, int loginType) {
        ServerApi.loadWeixinUserInfo(accessToken, loginOpenId, new RequestCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> map) {
                // The body is passed on unchecked; a null or malformed body fails inside
                // parseLoginInfo and is reported there.
                parseLoginInfoAsync(response, false, loginType);
            }

            @Override
            public void onFailure(Throwable th) {
                postError();
                postLoginFailure();
            }
        });
    }

    private static void parseLoginInfoAsync(String userInfo, boolean isBookShelfTfl, int loginType) {
        // The argument order changes here: parseLoginInfo takes loginType before isBookShelfTfl.
        VVPApplication.instance.executor.execute(() -> parseLoginInfo(userInfo, loginType, isBookShelfTfl));
    }

    // QQ 登录入口
    public static void loginWithQQ(Tencent tencent, QQLoginCompleteEvent authEvent) {
        VVPApplication.instance.executor.execute(() -> loadQQLogin(tencent, authEvent));
    }

    // 直接解析已获取的微信用户信息
    public static void loginWithToken(String userInfo) {
        // Only this entry point uses loginType 2 and isBookShelfTfl true, so its info is always
        // registered with the server.
        parseLoginInfoAsync(userInfo, true, 2);
    }

    // 为待绑定的第三方账号 (pendingUser) 绑定手机号: 带上手机号和密码再次发送第三方登录
    public static void bindPhone(String phone, String password) {
        // The pending account is the one the server answered 4013 for: its openid is kept as the
        // token, and a WeChat account's unionid is in its user info (pendingLoginInfo).
        ChannelInfo user = VVPApplication.instance.pendingUser;
        Bitmap avatar = VVPApplication.instance.pendingAvatar;
        String info = VVPApplication.instance.pendingLoginInfo;
        String unionId = "";
        try {
            if (info != null) {
                // A missing unionid gives an empty string. Bad JSON is logged and the empty
                // unionid is kept.
                unionId = new JSONObject(info).optString("unionid");
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        // Unlike the first attempt, this request carries the phone and password. Every other field
        // comes from the pending account, so the reply passes through the same
        // handleRegisterResponse checks.
        ApiRequest request = RequestBuilder.build(user.token, unionId, user.type, user.provinceId, user.sex, user.nickname, avatar, phone, password, "72921");
        sendLogin(request, user.token, user.type, user.provinceId, user.sex, user.nickname, avatar, info);
    }

    // 解析微信返回的用户信息 JSON, 然后注册或通知登录结果
    private static void parseLoginInfo(String userInfo, int loginType, boolean isBookShelfTfl) {
        try {
            final JSONObject res = new JSONObject(userInfo);
            // openid and unionid are required, so a reply without either throws and is reported as
            // failure. The other fields default to empty or 0.
            String openId = res.getString("openid");
            String unionId = res.getString("unionid");
            // The nickname's characters are taken as ISO-8859-1 bytes and decoded again as UTF-8,
            // which rebuilds text whose UTF-8 bytes arrived as single-byte characters.
            String nickname = new String(res.optString("nickname").getBytes("ISO-8859-1"), "UTF-8");
            String headimgurl = res.optString("headimgurl");
            String province = res.optString("province");
            int sex = res.optInt("sex");
            // Only loginType 2 registers with the server. Any other value just posts a successful result
            // carrying openid and nickname.
            if (loginType == 2) {
                registerWeChatUser(userInfo, isBookShelfTfl, openId, unionId, nickname, headimgurl, province, sex);
            } else {
                notifyLoginResult(openId, nickname);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            postError();
            postLoginFailure();
        }
    }

    // 通知微信登录成功结果
    private static void notifyLoginResult(String openId, String nickname) {
        postLoginResult(openId, nickname);
    }

    public static void postLoginResult(String openId, String nickname) {
        EventBus.getDefault().post(new LoginResultEvent(true, openId, nickname));
    }

    // 构建注册请求并发送
    private static void registerWeChatUser(String userInfo, boolean isBookShelfTfl, String openId, String unionId, String nickname, String headimgurl, String province, int sex) throws UnsupportedEncodingException, JSONException {
        final Bitmap iconBm;
        if (!TextUtils.isEmpty(headimgurl)) {
            // The download blocks the current thread; this method is reached only from
            // parseLoginInfo on the executor, so the network call stays off the caller's thread.
            iconBm = downloadBitmap(headimgurl);
        } else {
            iconBm = null;
        }
        // provinceId is the 1-based position of the exact match in the pinyin array. No match, or
        // an empty province, leaves it at 1, the same value a match at position 0 gives.
        int provinceId = 1;
        if (!TextUtils.isEmpty(province)) {
            String[] provinceArray = VVPApplication.instance.getResources().getStringArray(R.array.province_pinyin);
            for (int i = 0; i < provinceArray.length; i++) {
                String thisProvince = provinceArray[i];
                if (province.equals(thisProvince)) {
                    provinceId = i + 1;
                    break;
                }
            }
        }

        int type;
        // && binds tighter than ||, so extended mode alone gives type 5; otherwise type 5 needs an
        // unlocked mode and isBookShelfTfl. For example, not extended, unlocked and isBookShelfTfl
        // false gives type 4.
        if (VVPApplication.instance.loginMode.isExtended() || !VVPApplication.instance.loginMode.isLocked() && isBookShelfTfl) {
            type = 5;
        } else {
            type = 4;
        }

        final ApiRequest request = RequestBuilder.build(openId, unionId, type, provinceId, sex, nickname, iconBm, null, null, "72921");
        sendLogin(request, openId, type, provinceId, sex, nickname, iconBm, userInfo);
    }

    // 发送第三方登录请求, 其回复交给 handleRegisterAsync
    private static void sendLogin(ApiRequest request, String openId, int type, int provinceId, int sex, String nickname, Bitmap iconBm, String info) {
        // A false return means nothing was sent, so only LoginErrorEvent is posted. Failures in
        // this step never post a failed LoginResultEvent, unlike the token steps.
        if (!ServerApi.thirdPartyLogin(request, new RequestCallback() {
            @Override
            public void onFailure(Throwable th) {
                // Each retry reuses this same callback. checkSslError allows it once, after the
                // first SSL failure.
                if (ServerApi.checkSslError(th)) {
                    ServerApi.thirdPartyLogin(request, this);
                } else {
                    postError();
                }
            }

            @Override
            public void onSuccess(String result, Map<String, String> map) {
                // Every value used to build the request travels with the callback, so a 4013 reply
                // can rebuild the pending account from them.
                handleRegisterAsync(map, result, openId, type, provinceId, sex, nickname, iconBm, info);
            }
        })) {
            postError();
        }
    }

    // 处理注册响应 (在线程池中解析)
    private static void handleRegisterAsync(Map<String, String> map, String response, String loginOpenId, int type, int provinceId, int sex, String nickname, Bitmap iconBm, String info) {
        VVPApplication.instance.executor.execute(() -> handleRegisterResponse(map, response, type, sex, loginOpenId, nickname, provinceId, iconBm, info));
    }

    private static void handleRegisterResponse(Map map, String response, int type, int sex, String loginOpenId, String nickname, int provinceId, Bitmap iconBm, String info) {
        // The connection is opened on the executor thread and closed in finally on every path,
        // including parse exceptions.
        final DbConnection dbConnection = DbConnectionManager.getInstance().openDatabase();
        try {
            Object[] objArr = ResponseParser.parseUserResult(dbConnection, map, response);
            ChannelInfo theUser = (ChannelInfo) objArr[0];
            // parseUserResult returns the user in slot 0 and the code in slot 1. The code is
            // tested first, so replies with 1216 or 4013 never reach saveLoginUser.
            int resultCode = (Integer) objArr[1];
            if (resultCode == 1216) {
                postUserEvent(theUser);
            } else if (resultCode == 4013) {
                // The pending account has id 0 and is built from the openid, type, sex, nickname
                // and province that were sent. Its avatar and raw info are stored beside it for
                // bindPhone.
                theUser = new ChannelInfo(0, type, sex, 0L, 0.0, "", loginOpenId, nickname, "", "", "", "", provinceId, 0, 0L, 0);
                VVPApplication.instance.pendingUser = theUser;
                VVPApplication.instance.pendingAvatar = iconBm;
                VVPApplication.instance.pendingLoginInfo = info;
                postUserRegistered(theUser);
            } else if (theUser != null) {
                // Any other code that comes with a parsed user counts as success, and
                // LoadingStateEvent(false) follows. With no user and no known code, only
                // LoginErrorEvent is posted.
                saveLoginUser(dbConnection, theUser);
                postLoadingState(false);
            } else {
                postError();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            postError();
        } finally {
            DbConnectionManager.getInstance().closeDatabase();
        }
    }

    // 发送 LoadingStateEvent
    public static void postLoadingState(boolean loading) {
        EventBus.getDefault().post(new LoadingStateEvent(loading));
    }

    // QQ 登录: 在线程池中设置 token 并获取用户信息
    private static void loadQQLogin(Tencent tencent, QQLoginCompleteEvent authEvent) {
        try {
            loadQQUserInfo(tencent, authEvent);
        } catch (Exception e) {
            postError();
            ErrorLogger.log(e);
        }
    }

    // 获取 QQ 用户信息
    private static void loadQQUserInfo(Tencent tencent, QQLoginCompleteEvent authEvent) {
        // authEvent.data must be a JSONObject; any other type throws and loadQQLogin turns that
        // into LoginErrorEvent. Missing keys become empty strings.
        JSONObject jo = (JSONObject) authEvent.data;
        String openID = jo.optString("openid");
        String accessToken = jo.optString("access_token");
        String expiresIn = jo.optString("expires_in");
        tencent.setOpenId(openID);
        // The id and token are set on tencent before getQQToken is called, because UserInfo is
        // built from that token.
        tencent.setAccessToken(accessToken, expiresIn);
        final UserInfo userInfo = new UserInfo(VVPApplication.instance, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
                postError();
            }

            @Override
            public void onComplete(Object o) {
                // Cancel and error post only LoginErrorEvent. A completed reply goes to
                // parseQQUserInfo, which downloads and parses on the executor.
                parseQQUserInfo(o, tencent);
            }

            @Override
            public void onError(UiError uiError) {
                postError();
            }
        });
    }

    // 处理 QQ 用户信息响应 (在线程池中)
    private static void parseQQUserInfo(Object o, Tencent tencent) {
        VVPApplication.instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String loginOpenId = tencent.getOpenId();
                    JSONObject jo = (JSONObject) o;
                    String nickname = jo.optString("nickname");
                    String figureurl_qq_2 = jo.optString("figureurl_qq_2");
                    String province = jo.optString("province");
                    String gender = jo.optString("gender");
                    int sex = parseGender(gender);
                    Bitmap iconBm = null;
                    if (!TextUtils.isEmpty(figureurl_qq_2)) {
                        iconBm = downloadBitmap(figureurl_qq_2);
                    }
                    int provinceId = 1;
                    if (!TextUtils.isEmpty(province)) {
                        // QQ matches against the plain province array rather than the pinyin one
                        // WeChat uses; the 1-based rule and the default of 1 are the same.
                        String[] provinceArray = VVPApplication.instance.getResources().getStringArray(R.array.province);
                        for (int i = 0; i < provinceArray.length; i++) {
                            String thisProvince = provinceArray[i];
                            if (province.equals(thisProvince)) {
                                provinceId = i + 1;
                                break;
                            }
                        }
                    }
                    // QQ always uses type 3, an empty unionid and no raw info. A 4013 reply
                    // therefore leaves pendingLoginInfo null, and bindPhone then sends an empty
                    // unionid.
                    final ApiRequest request = RequestBuilder.build(loginOpenId, "", 3, provinceId, sex, nickname, iconBm, null, null, "72921");
                    sendLogin(request, loginOpenId, 3, provinceId, sex, nickname, iconBm, null);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    postError();
                }
            }
        });
    }

    // 解析性别字符串: 男=1, 女=2, 其他=0
    private static int parseGender(String gender) {
        int sex;
        // optString gives an empty string for a missing gender, which matches neither resource and
        // yields 0.
        if (gender.equals(VVPApplication.instance.getResources().getString(R.string.sts_15010))) {
            sex = 1;
        } else if (gender.equals(VVPApplication.instance.getResources().getString(R.string.sts_15013))) {
            sex = 2;
        } else {
            sex = 0;
        }
        return sex;
    }

    // 发送 LoginErrorEvent
    public static void postError() {
        EventBus.getDefault().post(new LoginErrorEvent());
    }

    // 发送失败的 LoginResultEvent
    public static void postLoginFailure() {
        EventBus.getDefault().post(new LoginResultEvent(false));
    }

    // 发送 UserRegisteredEvent
    private static void postUserRegistered(ChannelInfo loadUser) {
        EventBus.getDefault().post(new UserRegisteredEvent(loadUser));
    }

    // 下载头像 Bitmap
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            URL urls = new URL(url);
            // Only IOException and OutOfMemoryError are caught and turned into null; a body that
            // is not an image also gives null from decodeStream.
            HttpURLConnection connection = (HttpURLConnection) urls.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
}
