/*
 * Handles system.tabbar bridge calls by reading each action's parameters from the request and
 * forwarding them to the host's WebPageManager. A request whose host is not a WebAppHost gets
 * ERROR. Every other request, including one with an unknown action, gets SUCCESS once the call
 * returns. Only an exception thrown by the page manager escapes handle instead.
 */
package org.brivirel.webviewapp.navigator;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewapp.info.TabBar2;
import org.brivirel.webviewapp.page.WebPageManager;

/**
 * system.tabbar feature
 */
@Extensions({
        @Extension2(name = "showTabBarRedDot",
                results = @Parameter(name = "index")),
        @Extension2(name = "showTabBar",
                results = @Parameter(name = "animation")),
        @Extension2(name = "setTabBarStyle",
                results = {
                        @Parameter(name = "color"),
                        @Parameter(name = "selectedColor"),
                        @Parameter(name = "backgroundColor"),
                        @Parameter(name = "borderStyle")
                }),
        @Extension2(name = "setTabBarItem",
                results = {
                        @Parameter(name = "index"),
                        @Parameter(name = "text"),
                        @Parameter(name = "iconPath"),
                        @Parameter(name = "selectedIconPath")
                }),
        @Extension2(name = "setTabBarBadge",
                results = {
                        @Parameter(name = "index"),
                        @Parameter(name = "text")
                }),
        @Extension2(name = "hideTabBarRedDot",
                results = @Parameter(name = "index")),
        @Extension2(name = "removeTabBarBadge",
                results = @Parameter(name = "index")),
        @Extension2(name = "hideTabBar",
                results = @Parameter(name = "animation")),
})
public class TabbarFeature extends WebFeatureExtension {
    @Override
    protected Response2 handle(Request2 request) throws Exception {
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.ERROR;
        }

        WebAppHost appHost = (WebAppHost) request.getHost();
        WebPageManager pageManager = appHost.getPageManager();

        // A missing index defaults to -1 and a missing animation flag to false. Nothing here
        // checks the index against the number of tabs.
        switch (request.getAction()) {
            case "showTabBarRedDot":
                pageManager.showTabBarRedDot(request, request.getParams().optInt("index", -1));
                break;
            case "showTabBar":
                pageManager.showTabBar(request, request.getParams().optBoolean("animation"));
                break;
            case "setTabBarStyle":
                // Each TabBar2 parse helper reads its own field from the same params object.
                pageManager.setTabBarStyle(request, TabBar2.parseColor(request.getParams()),
                        TabBar2.parseSelectedColor(request.getParams()),
                        TabBar2.parseBackgroundColor(request.getParams()),
                        TabBar2.parseBorderStyle(request.getParams()));
                break;
            case "setTabBarItem":
                // optString yields an empty string for absent text or icon paths, so the page
                // manager receives empty strings, never null.
                int index = request.getParams().optInt("index", -1);
                // Only this action also passes the id of the page that issued the request.
                String pageId = request.getSource().getPageId();
                pageManager.setTabBarItem(request, index,
                        request.getParams().optString("text"),
                        request.getParams().optString("iconPath"),
                        request.getParams().optString("selectedIconPath"),
                        pageId);
                break;
            case "setTabBarBadge":
                // Badge text likewise arrives as an empty string when omitted.
                pageManager.setTabBarBadge(request,
                        request.getParams().optInt("index", -1),
                        request.getParams().optString("text"));
                break;
            case "removeTabBarBadge":
                pageManager.removeTabBarBadge(request,
                       request.getParams().optInt("index", -1));
                break;
            case "hideTabBarRedDot":
                pageManager.hideTabBarRedDot(request,
                        request.getParams().optInt("index", -1));
                break;
            case "hideTabBar":
                pageManager.hideTabBar(request, request.getParams().optBoolean("animation"));
                break;
            // Unknown actions are ignored but still answered with SUCCESS.
            default:
                break;
        }

        // Returned synchronously right after forwarding, unlike the router's navigation actions,
        // which return null and reply later.
        return Response2.SUCCESS;
    }

    @Override
    public String getName() {
        return "system.tabbar";
    }
}
