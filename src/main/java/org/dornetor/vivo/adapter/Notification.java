/*
 * Replaces the notification feature with one that shows nothing: every request is only logged and
 * answered with success.
 */
package org.dornetor.vivo.adapter;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.sdk.util.SdkLogger;

public class Notification extends org.brivirel.features.Notification {

    private static final String TAG = "Notification";

    @Override
    protected ApiResult handleRequest(ApiRequest request) throws Exception {
        SdkLogger.info(TAG, "Does not support notifications before adaptation");
        return ApiResult.SUCCESS;
    }
}
