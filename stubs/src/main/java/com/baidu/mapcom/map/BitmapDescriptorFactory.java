// Stand-in for com.baidu.mapcom.map.BitmapDescriptorFactory of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: loads icon bitmaps from a bitmap, asset, file or resource.
package com.baidu.mapcom.map;

import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDescriptorFactory {

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromAsset(String name) {
        try (InputStream in = context().getAssets().open(name)) {
            return fromBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    public static BitmapDescriptor fromPath(String path) {
        return fromBitmap(BitmapFactory.decodeFile(path));
    }

    public static BitmapDescriptor fromResource(int resId) {
        return fromBitmap(BitmapFactory.decodeResource(context().getResources(), resId));
    }
}
