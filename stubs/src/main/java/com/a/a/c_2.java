// Stand-in for com.a.a.c_2, the Glide entry point of the obfuscated Glide copy: hands on to Glide.
// c(context) is Glide.with, a(context) the photo cache directory.
package com.a.a;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

public class c_2 {

    public static j c(Context context) {
        return new j(Glide.with(context));
    }

    public static File a(Context context) {
        return Glide.getPhotoCacheDir(context);
    }
}
