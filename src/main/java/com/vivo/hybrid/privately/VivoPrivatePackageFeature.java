/*
 * Routes package-related bridge actions to static methods of InstalledAppHandler, which handle any
 * reply to the page themselves. dispatch always returns a fresh success response right away, and
 * an unrecognised action is ignored.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.InstalledAppHandler;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class VivoPrivatePackageFeature extends VivoPrivateAbstractFeature{
    @Override
    public String getName() {
        return "vivo.package";
    }

    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        String action = request.getAction();
        // Switching on a String throws NullPointerException if getAction() returns null.
        switch (action){
            case "getInstalledNativePackages":
                InstalledAppHandler.queryInstalledApps(request);
                break;
            case "canOpenUpgradeTrialPage":
                InstalledAppHandler.getTrialSupport(request);
                break;
            case "openUpgradeTrialPage":
                InstalledAppHandler.openUpgradeTrialPage(request);
                break;
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }
}
