package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.view.View;

/** {@link SpringEffectHelper} under the short name some callers use: a() is setSpringEffect. */
public class d_2 extends SpringEffectHelper {

    public static boolean a(Context context, View view, boolean enable) {
        return setSpringEffect(context, view, enable);
    }
}
