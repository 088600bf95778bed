package org.brivirel.component.view.webview;

/**
 * The platform's web view client that knows which kind of page it serves. The kinds of page
 * (WebSourceType: UNKNOWN, WEB, FAQ and their report values) are the game runtime's.
 */
public class BaseWebViewClient extends com.vivo.hybrid.game.runtime.webview.BaseWebViewClient {

    public BaseWebViewClient(WebSourceType sourceType) {
        super(sourceType);
    }
}
