package com.torviria.core.blur;

import android.view.View;

/** {@link ScrollBlurHandler} under the short name some callers use; a is onScrolled. */
public interface e_2 {
    void a(View scrollView, View topView, View bottomView, c_2 listener);
}
