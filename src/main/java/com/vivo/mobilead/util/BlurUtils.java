package com.vivo.mobilead.util;

import android.graphics.Bitmap;

import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.hybrid.common.blur.BlurFactor;

/**
 * Blurs an ad's picture for a background off the main thread: the bitmap is scaled by the given
 * factor, then blurred with the given radius; the result (or the failure) comes back on the main
 * thread.
 */
public class BlurUtils {
    private static final String TAG = "BlurUtils";

    public interface BlurCallback {
        void onBlurred(Bitmap bitmap);

        void onFailed();
    }

    public static void blur(final Bitmap bitmap, final float scale, final int radius, final BlurCallback callback) {
        if (callback == null) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled() || scale <= 0) {
            callback.onFailed();
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    BlurFactor factor = new BlurFactor();
                    factor.width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                    factor.height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                    factor.radius = radius;
                    result = com.vivo.hybrid.common.blur.BlurUtils.blur(null, bitmap, factor);
                } catch (Exception e) {
                    VOpenLog.w(TAG, "blur failed: " + e.getMessage());
                }
                final Bitmap blurred = result;
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blurred != null) {
                            callback.onBlurred(blurred);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    public static void fastBlur(Bitmap bitmap, float scale, int radius, BlurCallback callback) {
        blur(bitmap, scale, radius, callback);
    }
}
