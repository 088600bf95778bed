/*
 * Callback that receives a loaded Bitmap together with the URL it was loaded from.
 */
package com.vivo.mobilead.unified.base.callback;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {

    void onImageLoaded(String url, Bitmap bitmap);

}
