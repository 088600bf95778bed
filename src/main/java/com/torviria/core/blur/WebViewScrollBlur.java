package com.torviria.core.blur;

import android.view.View;
import android.webkit.WebView;

import com.torviria.core.shape.DensityUtils;

/**
 * Top and bottom blur of a WebView's page, as {@link ScrollViewScrollBlur} does for a ScrollView:
 * none at the edge, in proportion over the first 16dp of scroll, full beyond.
 */
public class WebViewScrollBlur implements ViewScrollBlurHandler {

    private final float mThreshold = DensityUtils.dpToPx(16.0f);

    @Override
    public void onViewScrolled(View scrollView, View topView, View bottomView, BlurProgressListener listener) {
        WebView webView = (WebView) scrollView;
        int scrollY = webView.getScrollY();
        if (topView != null && scrollY >= 0 && listener != null) {
            listener.onTopBlurChanged(progress(scrollY));
        }
        if (bottomView != null && listener != null) {
            float contentHeight = webView.getContentHeight() * webView.getResources().getDisplayMetrics().density;
            float distance = contentHeight - (scrollY + webView.getHeight());
            listener.onBottomBlurChanged(progress(Math.max(0f, distance)));
        }
    }

    private float progress(float distance) {
        if (distance <= 0) {
            return 0f;
        }
        if (distance <= mThreshold) {
            return (float) (Math.round(distance / mThreshold * 100.0) / 100.0);
        }
        return 1f;
    }
}
