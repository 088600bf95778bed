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
        // A null action throws NullPointerException; anything but getInstalledNativePackages runs
        // nothing and still returns SUCCESS.
        switch (action){
            case "getInstalledNativePackages":
                // Uses getInstalledPackages2, as VivoPrivateFeature does.
                InstalledAppHandler.getInstalledPackages2(request);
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
