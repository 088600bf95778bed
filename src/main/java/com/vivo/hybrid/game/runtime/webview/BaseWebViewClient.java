package com.vivo.hybrid.game.runtime.webview;

import android.webkit.WebViewClient;

/** A web view client that knows which kind of page it serves. */
public class BaseWebViewClient extends WebViewClient {

    /** The kinds of pages the game runtime's web views show. */
    public enum WebSourceType {
        UNKNOWN(0),
        WEB(1),
        FAQ(2);

        private final int value;

        WebSourceType(int value) {
            this.value = value;
        }

        /** The number reports give the kind of page. */
        public int getValue() {
            return value;
        }
    }

    protected final WebSourceType mSourceType;

    public BaseWebViewClient(WebSourceType sourceType) {
        mSourceType = sourceType == null ? WebSourceType.UNKNOWN : sourceType;
    }
}
