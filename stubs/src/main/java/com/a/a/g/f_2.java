// Stand-in for com.a.a.g.f_2, the RequestOptions of the obfuscated Glide copy: hands on to Glide's
// RequestOptions. Static a(int) is placeholderOf, a(boolean) skipMemoryCache, b(int) placeholder,
// c(int) fallback, a(Transformation) transform.
package com.a.a.g;

import com.bumptech.glide.request.RequestOptions;

public class f_2 {

    public final RequestOptions options;

    public f_2() {
        this(new RequestOptions());
    }

    private f_2(RequestOptions options) {
        this.options = options;
    }

    public static f_2 a(int placeholderResId) {
        return new f_2(RequestOptions.placeholderOf(placeholderResId));
    }

    public f_2 a(boolean skipMemoryCache) {
        return new f_2(options.skipMemoryCache(skipMemoryCache));
    }

    public f_2 b(int placeholderResId) {
        return new f_2(options.placeholder(placeholderResId));
    }

    public f_2 c(int fallbackResId) {
        return new f_2(options.fallback(fallbackResId));
    }

    public f_2 a(com.a.a.c.d.a.f_2 transformation) {
        return new f_2(options.transform(transformation));
    }
}
