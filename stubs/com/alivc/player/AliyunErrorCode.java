/*
 * Stand-in for Aliyun's video SDK (com.alivc.player), which can't be had: the error codes its
 * downloader (com.aliyun.vodplayer.downloader) reports, each with its code.
 */
package com.alivc.player;

public enum AliyunErrorCode {
    ALIVC_SUCCESS(0),
    ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE(4001),
    ALIVC_ERR_DOWNLOAD_INVALID_INPUTFILE(4002),
    ALIVC_ERR_DOWNLOAD_ALREADY_ADDED(4003),
    ALIVC_ERR_DOWNLOAD_NETWORK(4004),
    ALIVC_ERR_QEQUEST_MTS_SERVER_ERROR(4503);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
