package org.brivirel.bridge;

import android.view.View;

/**
 * The view an app runs in, whatever renders it; getWebView returns the underlying Android View for
 * callers needing it. The same contract as org.dornetor.bridge.HybridView, over this package's
 * manager and clients, plus the menu-button hook.
 */
public interface HybridView {
    void setHybridViewClient(HybridViewClient client);

    void setHybridChromeClient(HybridChromeClient client);

    HybridManager getHybridManager();

    HybridSettings getSettings();

    View getWebView();

    void setOnVisibilityChangedListener(OnVisibilityChangedListener listener);

    void menuButtonPressPage(OnMenuButtonPressListener listener);

    void loadUrl(String targetUrl);

    boolean canGoBack();

    void goBack();

    boolean needRunInBackground();

    void destroy();

    interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    interface OnMenuButtonPressListener {
        boolean onMenuButtonPress();
    }
}
