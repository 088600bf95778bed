// Stand-in for com.a.a.i_2, the RequestBuilder of the obfuscated Glide copy: hands on to Glide's
// RequestBuilder. a(options) applies, a(listener) listens, a(ImageView) loads into the view, c()
// preloads, c(width, height) downloads the file (Integer.MIN_VALUE: original size).
package com.a.a;

import android.widget.ImageView;

import com.a.a.c.b.o;
import com.a.a.g.a.i;
import com.a.a.g.e_2;
import com.a.a.g.f_2;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class i_2<T> {

    private RequestBuilder<T> builder;

    i_2(RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public i_2<T> a(f_2 options) {
        builder = builder.apply(options.options);
        return this;
    }

    public i_2<T> a(final e_2<T> listener) {
        builder = builder.listener(new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                return listener.a(new o(e), model, new i(target), isFirstResource);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource,
                    boolean isFirstResource) {
                return listener.a(resource, model, new i(target), com.a.a.c.a_2.of(dataSource), isFirstResource);
            }
        });
        return this;
    }

    public void a(ImageView view) {
        builder.into(view);
    }

    public void c() {
        builder.preload();
    }

    public java.util.concurrent.Future<java.io.File> c(int width, int height) {
        return builder.downloadOnly(width, height);
    }
}
