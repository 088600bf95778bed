// Stand-in for com.a.a.c.d.a.q, the TransformationUtils of the obfuscated Glide copy:
// a(pool, bitmap, width, height) crops to the centre.
package com.a.a.c.d.a;

import android.graphics.Bitmap;

import com.a.a.c.b.a.e_2;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class q {

    public static Bitmap a(e_2 pool, Bitmap toTransform, int width, int height) {
        return TransformationUtils.centerCrop(pool.pool, toTransform, width, height);
    }
}
