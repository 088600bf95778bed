/*
 * Routes the enable-permission and permission-list actions to PermissionHandler after the
 * inherited signature check.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.PermissionHandler;

/**
 * permission entry.
 */
public class VivoPrivatePermissionFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivatePermissionFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // Action strings match the handler method names exactly here; an unlisted action reaches
        // default and SUCCESS is still returned, while a null action throws from the switch.
        switch(action) {
            case "enablePermission":
                PermissionHandler.enablePermission(request);
                break;
            case "getPermissionList":
                PermissionHandler.getPermissionList(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.permission";
    }
}
