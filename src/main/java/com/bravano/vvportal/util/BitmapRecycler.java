package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Lets go of the bitmaps that image views show, so a long book does not hold every page. */
public final class BitmapRecycler {

    private BitmapRecycler() {
    }

    /**
     * Takes the image off the view and leaves the bitmap to the collector: it may be shown
     * elsewhere too (the default page image is one bitmap for all pages).
     */
    public static void clearImage(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /** Frees a bitmap that nothing shows any more. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Takes the image off the view and frees its bitmap, which only this view showed. */
    public static void recycleImageView(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            recycle(((BitmapDrawable) drawable).getBitmap());
        }
    }
}
