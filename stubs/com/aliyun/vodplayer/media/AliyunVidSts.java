/*
 * Stand-in for Aliyun's video SDK: a video id with the short-lived (STS) keys to fetch it, as the
 * app's server hands them out (its media_sts action).
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {

    private String vid;
    private String acId;
    private String akSceret;
    private String securityToken;
    private String quality;
    private String title;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    /** The SDK spells it so. */
    public void setAkSceret(String akSceret) {
        this.akSceret = akSceret;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public String getAcId() {
        return acId;
    }

    public String getAkSceret() {
        return akSceret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
