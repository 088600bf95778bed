/*
 * Holds one image load's raw bytes or Bitmap, its URL and any error.
 */
package com.vivo.mobilead.model;

import android.graphics.Bitmap;

import com.vivo.mobilead.util.AdUtils2;

public class ImageLoadResult {

    public byte[] bytes;

    public Bitmap bitmap;

    public String url;

    public VivoAdError error;

    public boolean hasUrl() {
        // Reports the result of AdUtils2.isGifUrl(url) rather than whether url is set.
        return AdUtils2.isGifUrl(url);
    }

    /**
     * Needs data and no error, so bytes set together with an error gives false.
     */
    public boolean isLoaded() {
        return (bitmap != null || bytes != null)
                && error == null;
    }

}
