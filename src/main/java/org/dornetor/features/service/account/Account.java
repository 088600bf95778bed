/*
 * Maps each service.account action from the bridge to a call on one AccountProxy. getProvider is
 * the exception: it is answered at once with the brand string. Actions handed to the proxy return
 * SUCCESS once that call returns without throwing. Unknown actions are logged and return
 * NOT_SUPPORTED.
 */
package org.dornetor.features.service.account;

import com.vivo.hybrid.common.Brand;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.bridge.FeatureExtension;
import org.dornetor.sdk.util.SdkLogger;

/**
 * Feature extension for account services.
 */
public class Account extends FeatureExtension {
    private AccountProxy accountHandler = new AccountProxy();

    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {
        String action = request.getAction();

        if ("authorize".equals(action)) {
            // The proxy receives the request itself, so any reply to it does not go through this
            // method's return value.
            accountHandler.invokeAuth(request, true);
        } else if ("getProfile".equals(action)) {
            accountHandler.getProfile(request);
        } else if ("getProvider".equals(action)) {
            return new ApiResult(Brand.getBrand());
        } else if ("isLogin".equals(action)) {
            accountHandler.handleIsLogin(request);
        } else if ("getPhoneNumber".equals(action)) {
            accountHandler.getPhoneNumber(request);
        } else {
            SdkLogger.error("Account", "unsupport action:" + action);
            return ApiResult.NOT_SUPPORTED;
        }
        return ApiResult.SUCCESS;
    }

    @Override
    public String getName() {
        return "service.account";
    }

    /**
     * Gives other classes in this package access to the extension version.
     */
    static int getVersion() {
        return getExtensionVersion();
    }
}
