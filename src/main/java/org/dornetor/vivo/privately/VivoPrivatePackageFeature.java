/*
 * Exposes only the installed native package query, forwarding it to InstalledAppHandler after the
 * inherited permission check.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.InstalledAppHandler;

/**
 * package entry.
 */
public class VivoPrivatePackageFeature extends VivoPrivateAbstractFeature {
    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // Unlike VivoPrivateFeature, where a null action simply matches nothing, this String
        // switch throws NullPointerException on null; other actions are ignored with SUCCESS.
        switch (action){
            case "getInstalledNativePackages":
                // Uses getInstalledNativePackages, as VivoPrivateFeature does.
                InstalledAppHandler.getInstalledNativePackages(request);
                break;
            default: break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.package";
    }
}
