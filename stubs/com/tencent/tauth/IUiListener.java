/*
 * Stand-in for com.tencent.tauth.IUiListener of Tencent's QQ sign-in SDK, which is not rebuilt:
 * the listener through which the stand-in's Tencent.login and UserInfo.getUserInfo answer.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** The answer: a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    /** The user cancelled. */
    void onCancel();
}
