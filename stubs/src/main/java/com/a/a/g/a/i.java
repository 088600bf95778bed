// Stand-in for com.a.a.g.a.i, the Target of the obfuscated Glide copy: carries Glide's target.
package com.a.a.g.a;

import com.bumptech.glide.request.target.Target;

public class i {

    public final Target<?> target;

    public i(Target<?> target) {
        this.target = target;
    }
}
