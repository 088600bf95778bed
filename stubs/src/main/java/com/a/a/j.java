// Stand-in for com.a.a.j, the RequestManager of the obfuscated Glide copy: hands on to Glide's
// RequestManager. a(url) and a(resource id) load a drawable.
package com.a.a;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public class j {

    private final RequestManager manager;

    j(RequestManager manager) {
        this.manager = manager;
    }

    public i_2<Drawable> a(String url) {
        return new i_2<>(manager.load(url));
    }

    public i_2<Drawable> a(Integer resourceId) {
        return new i_2<>(manager.load(resourceId));
    }
}
