/*
 * Routes storage and cache usage queries and their clearing actions to StorageHandler after the
 * inherited permission check.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.StorageHandler;

/**
 * store entry.
 */
public class VivoPrivateStorageFeature extends VivoPrivateAbstractFeature {
    private static String className = "VivoPrivateStorageFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // clearStorage and clearCache are separate cases with separate handler methods; they do
        // not fall through to each other, and each action string matches its handler's name.
        switch (action) {
            case "getStorageUsage":
                StorageHandler.getStorageUsage(request);
                break;
            case "clearStorage":
                StorageHandler.clearStorage(request);
                break;
            case "getCacheUsage":
                StorageHandler.getCacheUsage(request);
                break;
            case "clearCache":
                StorageHandler.clearCache(request);
                break;
            default:
                break;
        }
        // SUCCESS does not reflect the handler's work.
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.storage";
    }
}
