package org.brivirel.webviewapp.b;

import org.brivirel.webviewapp.page.WebPage;

/**
 * The web app's page inspector (registered as "chimera_inspector"): told of each page change, it
 * keeps the current page's path (getPagePath) and the route that led there, "from_to"
 * (getRouteInfo), for crash reports.
 */
public class ChimeraInspector {
    private volatile String pagePath;
    private volatile String routeInfo;

    /** A change from fromPage (null on the first page) to toPage; a change to no page is ignored. */
    public void onPageChanged(WebPage fromPage, WebPage toPage) {
        if (toPage == null) {
            return;
        }
        pagePath = toPage.getPath();
        if (fromPage != null) {
            routeInfo = fromPage.getPath() + "_" + toPage.getPath();
        }
    }

    public String getPagePath() {
        return pagePath;
    }

    public String getRouteInfo() {
        return routeInfo;
    }
}
