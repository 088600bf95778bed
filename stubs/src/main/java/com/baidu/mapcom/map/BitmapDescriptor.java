// Stand-in for com.baidu.mapcom.map.BitmapDescriptor of the Baidu map SDK (vendor build, package com.baidu.mapcom), which no
// registry serves: an icon bitmap.
package com.baidu.mapcom.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    private Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
