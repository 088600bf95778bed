package org.brivirel.vcard.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean isValidDecoder(BitmapRegionDecoder decoder) {
        return decoder != null && !decoder.isRecycled();
    }

    /**
     * Null when the stream holds no image the decoder can read.
     */
    public static BitmapRegionDecoder newRegionDecoder(InputStream input) {
        try {
            return BitmapRegionDecoder.newInstance(input, false);
        } catch (IOException e) {
            Log.e(TAG, "Fail to create region decoder", e);
            return null;
        }
    }

    /**
     * Null when the region cannot be decoded, for instance into a reused bitmap that does not fit.
     */
    public static Bitmap decodeRegion(BitmapRegionDecoder decoder, Rect bounds,
            BitmapFactory.Options options) {
        try {
            return decoder.decodeRegion(bounds, options);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Fail to decode region " + bounds, e);
            return null;
        }
    }
}
