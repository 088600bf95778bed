package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Reads the SDK's images (vivo_module_*.png) from the assets. A host whose own assets do not hold
 * them hands in the asset manager that does; a missing image gives null.
 */
public class AssetsTool {

    private static AssetManager assetManager;

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }

    /**
     * Decoding options for the SDK's bitmaps: ARGB_8888.
     */
    public static BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static Bitmap getBitmap(Context context, String name) {
        AssetManager manager = assetManager;
        if (manager == null && context != null) {
            manager = context.getAssets();
        }
        if (manager == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = manager.open(name);
            return BitmapFactory.decodeStream(in, null, getOptions());
        } catch (Exception e) {
            VOpenLog.w("AssetsTool", "asset not loaded: " + name);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static Drawable getDrawable(Context context, String name) {
        Bitmap bitmap = getBitmap(context, name);
        if (bitmap == null || context == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
