/*
 * Stand-in for com.tencent.tauth.UiError of Tencent's QQ sign-in SDK, which is not rebuilt: the
 * error that the stand-in's calls hand to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
