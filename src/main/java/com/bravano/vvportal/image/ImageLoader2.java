package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.entity.BookInfo;
import com.bravano.vvportal.response.ContentResponse;

/**
 * Covers: where they are on the server, and loading them into NetworkImageViews through Volley
 * with a memory cache of an eighth of the heap.
 */
public final class ImageLoader2 {

    private static ImageLoader volleyLoader;

    private ImageLoader2() {
    }

    private static synchronized ImageLoader getVolleyLoader() {
        if (volleyLoader == null) {
            int size = (int) (Runtime.getRuntime().maxMemory() / 8);
            volleyLoader = new ImageLoader(Volley.newRequestQueue(VVPApplication.instance), new CoverCache(size));
        }
        return volleyLoader;
    }

    /** The advertisement's image for this device: the pad image on a pad, else the phone image. */
    public static String getCoverPath(ContentResponse.MediaFile mediaFile) {
        return DeviceUtil.isPad() ? mediaFile.image.imageUrlPad : mediaFile.image.imageUrl;
    }

    /** Where a resource (a cover, an advertisement's image) is: under the resource address. */
    public static String getImageUrl(String path) {
        return VVPApplication.instance.urlConfig.resourceUrl + "/" + path;
    }

    public static String getCoverUrl(BookInfo book) {
        return TextUtils.isEmpty(book.cover) ? "" : getImageUrl(book.cover);
    }

    /**
     * A series cover, with its version added so that a changed cover is not taken from a cache;
     * the URL depends on the path and the version, not on the name.
     */
    public static String getCoverUrl(String coverPath, String name, long version) {
        return TextUtils.isEmpty(coverPath) ? "" : getImageUrl(coverPath) + "?v=" + version;
    }

    public static void loadImage(NetworkImageView view, String url) {
        view.setImageUrl(url, getVolleyLoader());
    }

    private static final class CoverCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        CoverCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
