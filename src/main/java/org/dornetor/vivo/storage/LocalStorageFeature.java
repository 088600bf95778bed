/*
 * Extends the storage feature with a "setGlobal" action that passes a key and value from the
 * request parameters to the package's GlobalStorage. Every other action goes to the parent
 * handler. getHelper hands out the shared default background executor for all requests.
 */
package org.dornetor.vivo.storage;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.executors.MessageTask;

public class LocalStorageFeature extends org.brivirel.features.storage.data.LocalStorageFeature {
    /**
     * The holder class defers fetching the default executor until getHelper first touches it.
     */
    private static class FeatureHolder {
        private final static MessageTask instance = BackgroundExecutor.getDefault();
    }

    @Override
    public MessageTask getHelper(ApiRequest request) {
        return FeatureHolder.instance;
    }

    @Override
    protected ApiResult handleAction(ApiRequest request) throws Exception {
        // setGlobal reports its own outcome through the request callback, including the
        // illegal-argument case, and handleAction then returns SUCCESS as well.
        if ("setGlobal".equals(request.getAction())) {
            setGlobal(request);
            return ApiResult.SUCCESS;
        }
        return super.handleAction(request);
    }

    private void setGlobal(ApiRequest request) throws JSONException {
        GlobalStorage gs = GlobalStorage.getInstance(request.getAppDataPaths());
        // Malformed raw params make the JSONObject constructor throw JSONException, which
        // propagates out of handleAction.
        JSONObject object = new JSONObject(request.getRawParams());
        // optString returns an empty string for a missing key, so a missing and an empty "key"
        // both take the error branch.
        String key = object.optString("key");
        if (TextUtils.isEmpty(key)) {
            request.getCallback().callback(new ApiResult(ApiResult.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }
        // A missing "value" is passed on as an empty string.
        gs.store(key, object.optString("value"));
        request.getCallback().callback(ApiResult.SUCCESS);
    }

    @Override
    public String getFeatureName() {
        return "system.storage";
    }
}
