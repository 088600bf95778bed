/*
 * Routes permission-related bridge actions to PermissionHandler, which handles any reply to the
 * page itself. Unrecognised actions are ignored, and dispatch always returns a new success
 * response.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.PermissionHandler;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class VivoPrivatePermissionFeature extends VivoPrivateAbstractFeature{

    private static String TAG="VivoPrivatePermissionFeature";
    @Override
    public String getName() {
        return "vivo.permission";
    }
    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        String action = request.getAction();
        // A null action makes this String switch throw NullPointerException before any case is
        // checked.
        switch (action){
            case "getPermissionList":
                PermissionHandler.getPermissionList(request);
                break;
            case "enablePermission":
                PermissionHandler.enablePermission(request);
                break;
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }
}
