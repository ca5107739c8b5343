/*
 * Static checks that report whether third-party login and push keys are set, plus a helper that
 * turns cached image data into a small thumbnail. Each check counts a value as set only when it is
 * neither empty nor "-1". isThirdLoginEnabled combines the WeChat and QQ checks.
 */
package com.bravano.vvportal.bookdetail;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.Tourism.aP5bva3.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.Md5Utils;

/**
 * 第三方登录/分享配置类
 * 封装三方 AppID/Key 的配置检查及缩略图等能力
 */
public class ThirdPartyConfig {

    // 从缓存中加载缩略图 Bitmap (先查内存缓存，再查磁盘缓存)
    public static Bitmap loadThumbnail(String thumbData) {
        if (!TextUtils.isEmpty(thumbData)) {
            // The MD5 of thumbData is the lookup key, so both caches must hold the image under
            // that same hash.
            String key = Md5Utils.md5OfString(thumbData);
            // The memory cache is asked first, and the disk cache only on a memory miss.
            Bitmap bitmap = VVPApplication.instance.memoryCache.get(key);
            if (bitmap == null) {
                bitmap = VVPApplication.instance.diskCache.get(key);
            }
            if (bitmap != null) {
                int mThumbSize = 100;
                // The image is scaled with filtering to a fixed 100 by 100 square whatever its
                // aspect ratio. Empty input, or a miss in both caches, returns null.
                return Bitmap.createScaledBitmap(bitmap, mThumbSize, mThumbSize, true);
            }
        }
        return null;
    }

    public static boolean isWeChatAppIdSet() {
        return !TextUtils.isEmpty("YOUR_WECHAT_APP_ID") && !"YOUR_WECHAT_APP_ID".equals("-1");
    }

    public static boolean isUnusedKeyConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isTwoKeysConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1") && !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    public static boolean isOtherKeysConfigured() {
        return !TextUtils.isEmpty("-1") && !"-1".equals("-1") && !TextUtils.isEmpty("-1") && !"-1".equals("-1");
    }

    /** WeChat and QQ are offered when either app id is set. */
    public static boolean isThirdLoginEnabled() {
        return isWeChatAppIdSet() || isQQAppIdSet();
    }

    /** Phone and password need no outside id, so they are always offered. */
    public static boolean isPhoneLoginEnabled() {
        return true;
    }

    public static boolean isQQAppIdSet() {
        return !TextUtils.isEmpty("YOUR_QQ_APP_ID") && !"YOUR_QQ_APP_ID".equals("-1");
    }

    public static boolean isXgPushConfigured() {
        // The push check needs both string resources, the key and the id, to be non-empty and not
        // "-1".
        String key = VVPApplication.instance.getString(R.string.xg_access_key);
        String id = VVPApplication.instance.getString(R.string.xg_access_id);
        return !TextUtils.isEmpty(key) && !key.equals("-1") && !TextUtils.isEmpty(id) && !id.equals("-1");
    }
}
