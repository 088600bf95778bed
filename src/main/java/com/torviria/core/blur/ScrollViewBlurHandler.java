package com.torviria.core.blur;

import android.view.View;
import android.widget.ScrollView;

/** {@link ScrollViewScrollBlur} as a {@link ViewScrollBlurHandler}. */
public class ScrollViewBlurHandler extends ScrollViewScrollBlur implements ViewScrollBlurHandler {

    @Override
    public void onViewScrolled(View scrollView, View topView, View bottomView, BlurProgressListener listener) {
        onScrolled((ScrollView) scrollView, topView, bottomView, listener);
    }
}
