/*
 * Stand-in for Aliyun's video SDK: asked for new keys when those of a download have expired.
 */
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

public interface AliyunRefreshStsCallback {

    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encrypt);
}
