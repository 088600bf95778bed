package org.brivirel.webviewapp.bridge.a;

import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.bridge.hybrid.WebHybridView;
import org.brivirel.webviewapp.view.WebRootView;

/** WebHybridView under the name the web-app activity manager creates: a web app's root view as its HybridView. */
public class a_2 extends WebHybridView {

    public a_2(WebRootView rootView, WebHybridManager hybridManager) {
        super(rootView, hybridManager);
    }
}
