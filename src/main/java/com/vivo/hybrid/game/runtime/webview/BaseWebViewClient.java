package com.vivo.hybrid.game.runtime.webview;

import android.webkit.WebViewClient;

/** A web view client that knows which kind of page it serves. */
public class BaseWebViewClient extends WebViewClient {

    /** The kinds of pages the game runtime's web views show. */
    public enum WebSourceType {
        UNKNOWN,
        WEB,
        FAQ
    }

    protected final WebSourceType mSourceType;

    public BaseWebViewClient(WebSourceType sourceType) {
        mSourceType = sourceType == null ? WebSourceType.UNKNOWN : sourceType;
    }
}
