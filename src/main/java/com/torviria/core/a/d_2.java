package com.torviria.core.a;

import android.view.View;

import com.torviria.core.shape.BlurHelper;

/**
 * Background blur of a view under the widgets' short names; the work is BlurHelper's.
 */
public class d_2 {

    public static void a(View view, int material, com.torviria.core.blur.d_2 options, boolean show,
            boolean enabled, boolean nightMode, boolean animated, com.torviria.core.blur.b_2 listener) {
        BlurHelper.applyBlur(view, material, options, show, enabled, nightMode, animated, listener);
    }
}
