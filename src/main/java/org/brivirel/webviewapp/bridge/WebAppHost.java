package org.brivirel.webviewapp.bridge;

import android.view.View;

import org.brivirel.bridge.Navigator;
import org.brivirel.bridge.NativeInterface;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.WebRootView;

/**
 * The host of a web app as its features see it: the activity and pages of its WebHybridManager,
 * its root view, and the one back-press listener a feature may set to take the back key first.
 */
public class WebAppHost extends NativeInterface implements Navigator {

    private final WebHybridManager webHybridManager;
    private BackPressListener backPressListener;

    public WebAppHost(WebHybridManager webHybridManager) {
        super(webHybridManager);
        this.webHybridManager = webHybridManager;
    }

    public interface BackPressListener {
        boolean onBackPressed();
    }

    public WebHybridManager getWebHybridManager() {
        return webHybridManager;
    }

    @Override
    public WebHybridManager getHybridManager() {
        return webHybridManager;
    }

    public WebPageManager getPageManager() {
        return webHybridManager.getPageManager();
    }

    public WebRootView getWebRootView() {
        View view = webHybridManager.getHybridView() == null ? null
                : webHybridManager.getHybridView().getWebView();
        return view instanceof WebRootView ? (WebRootView) view : null;
    }

    public WebRootView getRootView() {
        return getWebRootView();
    }

    public void setBackPressListener(BackPressListener listener) {
        this.backPressListener = listener;
    }

    /** Whether the listener a feature set took the back key. */
    public boolean handleBackPressed() {
        return backPressListener != null && backPressListener.onBackPressed();
    }
}
