package org.brivirel.webviewapp.view;

/**
 * First screen of the web app engine: d() loads a blank web view ahead of the first page
 * (WebViewContainerCacheManager's first-screen loader).
 */
public class g {
    public static void d() {
        WebViewContainerCacheManager.preloadFirstScreen();
    }
}
