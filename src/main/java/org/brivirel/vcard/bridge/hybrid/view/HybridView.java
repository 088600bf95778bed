package org.brivirel.vcard.bridge.hybrid.view;

import org.brivirel.vcard.render.RootView;

/**
 * The card view's name for org.brivirel.vcard.bridge.HybridView.
 */
public class HybridView extends org.brivirel.vcard.bridge.HybridView {

    public HybridView(RootView webView) {
        super(webView);
    }
}
