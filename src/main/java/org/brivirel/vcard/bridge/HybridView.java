package org.brivirel.vcard.bridge;

import org.brivirel.vcard.render.RootView;

/**
 * Pairs the view a card is drawn in with its host.
 */
public class HybridView {
    private final RootView webView;
    private final CardHost hybridManager;

    public HybridView(RootView webView) {
        this.webView = webView;
        this.hybridManager = new CardHost(this);
    }

    public RootView getWebView() {
        return webView;
    }

    public CardHost getHybridManager() {
        return hybridManager;
    }
}
