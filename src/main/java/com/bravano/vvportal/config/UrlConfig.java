package com.bravano.vvportal.config;

/**
 * The three resource addresses of the app info (config speedUrl, shareUrl and speedOss2Url): book
 * and media files are fetched from the first, resources from the third.
 */
public class UrlConfig {

    public String fileUrl = "";
    public String mediaBaseUrl = "";
    public String shareUrl = "";
    public String resourceUrl = "";

    public void setPrimary(String url) {
        fileUrl = url;
        mediaBaseUrl = url;
    }

    public void setSecondary(String url) {
        shareUrl = url;
    }

    public void setTertiary(String url) {
        resourceUrl = url;
    }
}
