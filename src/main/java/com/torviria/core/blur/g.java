package com.torviria.core.blur;

import android.view.View;
import android.widget.ScrollView;

/** {@link ScrollViewScrollBlur} under the short name some callers use. */
public class g extends ScrollViewScrollBlur implements e_2 {

    @Override
    public void a(View scrollView, View topView, View bottomView, c_2 listener) {
        onScrolled((ScrollView) scrollView, topView, bottomView, listener);
    }
}
