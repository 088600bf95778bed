/*
 * Routes storage and cache usage queries and clear actions to StorageHandler, which answers the
 * page itself. dispatch always returns a new success response, and unrecognised actions are
 * ignored.
 */
package com.vivo.hybrid.privately;

import com.vivo.hybrid.privately.bridge.StorageHandler;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;

public class VivoPrivateStorageFeature extends VivoPrivateAbstractFeature{

    private static String TAG = "VivoPrivateStorageFeature";

    @Override
    public String getName() {
        return "vivo.storage";
    }

    @Override
    public Response2 dispatch(Request2 request) throws Exception {
        // Each action name matches its handler method one to one. A null action makes this String
        // switch throw NullPointerException.
        switch (request.getAction()) {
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
            default:break;
        }
        return new Response2(Response2.SUCCESS);
    }
}
