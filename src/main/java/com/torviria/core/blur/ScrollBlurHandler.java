/*
 * Strategy that turns a view's scroll position into top and bottom blur updates.
 */
package com.torviria.core.blur;

import android.view.View;

public interface ScrollBlurHandler<T extends View> {
    void onScrolled(T scrollView, View topView, View bottomView, BlurProgressListener bppListener);
}
