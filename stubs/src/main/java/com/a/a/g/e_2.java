// Stand-in for com.a.a.g.e_2, the RequestListener of the obfuscated Glide copy: the first a() is
// onLoadFailed, the second onResourceReady; true means the listener handled it.
package com.a.a.g;

import com.a.a.c.b.o;
import com.a.a.g.a.i;

public interface e_2<R> {

    boolean a(o e, Object model, i target, boolean isFirstResource);

    boolean a(R resource, Object model, i target, com.a.a.c.a_2 dataSource, boolean isFirstResource);
}
