// Stand-in for com.a.a.c.d.a.f_2, the BitmapTransformation of the obfuscated Glide copy: a Glide
// BitmapTransformation whose transform is a(pool, bitmap, width, height) and whose cache key is
// written by a(MessageDigest).
package com.a.a.c.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.c.b.a.e_2;
import com.a.a.c.h;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public abstract class f_2 extends BitmapTransformation implements h {

    public f_2() {
    }

    public f_2(Context context) {
    }

    protected abstract Bitmap a(e_2 pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(new e_2(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        a(messageDigest);
    }
}
