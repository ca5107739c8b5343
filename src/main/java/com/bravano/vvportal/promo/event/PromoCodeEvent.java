package com.bravano.vvportal.promo.event;

import android.graphics.Bitmap;

/**
 * Posted with the member's promotion QR code: its link, the page it opens and the image; all null on failure.
 */
public class PromoCodeEvent {

    public boolean success;
    public String imgUrl;
    public String linkPath;
    public Bitmap bitmap;

    public PromoCodeEvent(boolean success, String imgUrl, String linkPath, Bitmap bitmap) {
        this.success = success;
        this.imgUrl = imgUrl;
        this.linkPath = linkPath;
        this.bitmap = bitmap;
    }
}
