/*
 * Contract for a view that hosts web content for the bridge. It covers client and chrome
 * callbacks, settings, a manager, URL loading and back navigation, visibility notifications,
 * background running and teardown.
 */
package org.dornetor.bridge;

import android.view.View;

public interface HybridView {
    void setHybridViewClient(HybridViewClient client);

    void setHybridChromeClient(HybridChromeClient client);

    HybridManager2 getHybridManager();

    HybridSettings getSettings();

    View getWebView();

    void setOnVisibilityChangedListener(OnVisibilityChangedListener listener);

    void loadUrl(String targetUrl);

    boolean canGoBack();

    void goBack();

    boolean needRunInBackground();

    void destroy();

    interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }
}
