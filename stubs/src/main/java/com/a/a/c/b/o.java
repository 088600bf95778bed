// Stand-in for com.a.a.c.b.o, the GlideException of the obfuscated Glide copy: carries Glide's own
// com.bumptech.glide.load.engine.GlideException.
package com.a.a.c.b;

import com.bumptech.glide.load.engine.GlideException;

public class o extends Exception {

    public o(GlideException cause) {
        super(cause == null ? "load failed" : cause.getMessage(), cause);
    }
}
