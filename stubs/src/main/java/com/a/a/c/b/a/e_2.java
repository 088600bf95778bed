// Stand-in for com.a.a.c.b.a.e_2, the BitmapPool of the obfuscated Glide copy: hands on to Glide's
// pool. a(width, height, config) gets a bitmap.
package com.a.a.c.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class e_2 {

    public final BitmapPool pool;

    public e_2(BitmapPool pool) {
        this.pool = pool;
    }

    public Bitmap a(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }
}
