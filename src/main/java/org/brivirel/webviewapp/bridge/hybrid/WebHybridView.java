/*
 * Adapts a WebRootView and a WebHybridManager to the HybridView interface. The constructor
 * attaches the manager to the root view. loadUrl forwards to the root view's load method.
 * getHybridManager and getWebView hand back the two objects passed in. canGoBack and
 * needRunInBackground always return false, and getSettings builds a new HybridSettings with no
 * overrides on each call.
 */
package org.brivirel.webviewapp.bridge.hybrid;

import android.view.View;

import org.brivirel.bridge.HybridChromeClient;
import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HybridSettings;
import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.HybridViewClient;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.view.WebRootView;

public class WebHybridView implements HybridView {

    private WebRootView webRootView;
    private WebHybridManager hybridManager;
    private HybridViewClient hybridViewClient;

    public WebHybridView(WebRootView webView, WebHybridManager hybridManager) {
        this.webRootView = webView;
        this.hybridManager = hybridManager;
        // This runs in the constructor, so the root view already has the manager by the time
        // loadUrl can be called on this object.
        webView.attachHybridManager(hybridManager);
    }

    @Override
    public HybridManager getHybridManager() {
        return hybridManager;
    }

    /**
     * 这个获取的是传递过来的 RootView
     */
    @Override
    public View getWebView() {
        // The root view is returned as a plain View, so callers that need WebRootView methods must
        // cast it.
        return webRootView;
    }

    @Override
    public void loadUrl(String url) {
        webRootView.load(url);
    }

    @Override
    public void setHybridViewClient(HybridViewClient client) {
        this.hybridViewClient = client;
    }


    @Override
    public void setHybridChromeClient(HybridChromeClient client) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {

    }

    @Override
    public void menuButtonPressPage(OnMenuButtonPressListener listener) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public HybridSettings getSettings() {
        // Each call creates a separate instance, so callers get no shared settings object to hold
        // on to.
        return new HybridSettings() {
        };
    }

    @Override
    public boolean needRunInBackground() {
        return false;
    }
}
