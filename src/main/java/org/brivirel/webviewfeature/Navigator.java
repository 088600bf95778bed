package org.brivirel.webviewfeature;

import android.graphics.Color;
import android.view.View;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebAppHost;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.page.WebPageManager;
import org.brivirel.webviewapp.view.PageView;
import org.json.JSONObject;

/**
 * The "system.navigationbar" feature: the top page's navigation bar, through the app's page
 * manager (which answers each action once the bar is changed): its loading mark, title, colours
 * and home button, the menu's share data (setMenubarData), and the menu button's bounds in CSS
 * pixels (getMenuButtonBoundingClientRect).
 */
public class Navigator extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.navigationbar";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 handle(Request2 request) throws Exception {
        // Only a WebAppHost holds the page manager.
        if (!(request.getHost() instanceof WebAppHost)) {
            return Response2.ERROR;
        }
        WebPageManager pageManager = ((WebAppHost) request.getHost()).getPageManager();
        JSONObject params = request.getParams();
        switch (request.getAction()) {
            case "showNavigationBarLoading":
                pageManager.showNavigationBarLoading(request);
                return null;
            case "hideNavigationBarLoading":
                pageManager.hideNavigationBarLoading(request);
                return null;
            case "setNavigationBarTitle":
                pageManager.setNavigationBarTitle(params.optString("title"), request);
                return null;
            case "setNavigationBarColor": {
                int backgroundColor;
                try {
                    backgroundColor = Color.parseColor(params.optString("backgroundColor"));
                } catch (IllegalArgumentException e) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "bad backgroundColor");
                }
                // The bar's text style is "white" or "black", as the front colour the page gives.
                String textStyle = "#ffffff".equalsIgnoreCase(params.optString("frontColor"))
                        ? "white" : "black";
                JSONObject animation = params.optJSONObject("animation");
                pageManager.setNavigationBarColor(textStyle, backgroundColor,
                        animation == null ? 0 : animation.optInt("duration"),
                        animation == null ? "linear" : animation.optString("timingFunc", "linear"),
                        request);
                return null;
            }
            case "hideHomeButton":
                pageManager.hideHomeButton(request);
                return null;
            case "setMenubarData":
                pageManager.setMenubarData(request, params);
                return null;
            case "getMenuButtonBoundingClientRect":
                return getMenuButtonBoundingClientRect(pageManager.getTopPageView());
            default:
                return super.handle(request);
        }
    }

    private Response2 getMenuButtonBoundingClientRect(PageView pageView) throws Exception {
        View menuButton = pageView == null ? null : pageView.getMenubarView();
        if (menuButton == null) {
            return Response2.ERROR;
        }
        int[] location = new int[2];
        menuButton.getLocationInWindow(location);
        float density = menuButton.getResources().getDisplayMetrics().density;
        JSONObject result = new JSONObject();
        result.put("width", Math.round(menuButton.getWidth() / density));
        result.put("height", Math.round(menuButton.getHeight() / density));
        result.put("left", Math.round(location[0] / density));
        result.put("top", Math.round(location[1] / density));
        result.put("right", Math.round((location[0] + menuButton.getWidth()) / density));
        result.put("bottom", Math.round((location[1] + menuButton.getHeight()) / density));
        return new Response2(result);
    }
}
