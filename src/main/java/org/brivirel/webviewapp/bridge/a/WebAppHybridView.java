package org.brivirel.webviewapp.bridge.a;

import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.bridge.hybrid.WebHybridView;
import org.brivirel.webviewapp.view.WebRootView;

/** WebHybridView as the web-app activity manager creates it: a web app's root view as its HybridView. */
public class WebAppHybridView extends WebHybridView {

    public WebAppHybridView(WebRootView rootView, WebHybridManager hybridManager) {
        super(rootView, hybridManager);
    }
}
