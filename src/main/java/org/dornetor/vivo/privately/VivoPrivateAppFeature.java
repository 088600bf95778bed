/*
 * Routes the recent-app list and removal actions to RecentAppHandler once the base class has
 * allowed the request.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.RecentAppHandler;

/**
 * app entry.
 */
public class VivoPrivateAppFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateAppFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // A null action makes the String switch throw NullPointerException; any other unlisted
        // action does nothing and yields SUCCESS.
        switch(action) {
            case "getRecentAppList":
                RecentAppHandler.getRecentApps(request);
                break;
            case "removeApp":
                RecentAppHandler.removeRecentApp(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.app";
    }
}
