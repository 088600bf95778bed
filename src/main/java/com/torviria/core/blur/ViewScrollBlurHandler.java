package com.torviria.core.blur;

import android.view.View;

/** {@link ScrollBlurHandler} for a scroll view of any kind; onViewScrolled is onScrolled. */
public interface ViewScrollBlurHandler {
    void onViewScrolled(View scrollView, View topView, View bottomView, BlurProgressListener listener);
}
