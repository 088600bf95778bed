/*
 * Adds a "setGlobal" action to the platform storage feature, which hands the token to
 * GlobalStorage, and sends every other action to the base class. All actions for this feature run
 * on one shared single-thread executor.
 */
package com.vivo.hybrid.storage;

import android.text.TextUtils;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.b.RuntimeExecutor;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageFeature extends org.brivirel.features.storage.data.LocalStorageFeature {


    @Override
    public org.brivirel.common.b.FeatureExecutor getExecutor(ActionRequest request) {
        // Routes through b so both executor lookups return the same shared executor.
        return b(request);
    }

    @Override
    public RuntimeExecutor b(ActionRequest request) {
        return InstanceHolder.storage;
    }

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        if("setGlobal".equals(action)) {
            storeGlobal(request);
            return ActionResponse.SUCCESS;
        }else{
            return super.invokeAction(request);
        }
    }

    private void storeGlobal(ActionRequest request) throws JSONException {
        GlobalStorage globalStorage = GlobalStorage.getInstance(request.installedAppContext());
        // Missing keys come back from optString as an empty string rather than null.
        JSONObject param = new JSONObject(request.rawParams());
        String key = param.optString("key");
        // An absent or empty key is answered with an illegal-argument error, and nothing is
        // stored.
        if (TextUtils.isEmpty(key)) {
            request.callback().answer(new ActionResponse(
                    ActionResponse.CODE_ILLEGAL_ARGUMENT, "key not define"));
            return;
        }
        // A missing value is passed on as an empty string.
        globalStorage.saveToken(key, param.optString("value"));
        request.callback().answer(ActionResponse.SUCCESS);
    }

    /**
     * The executor is created only when this holder class is first touched, and it is shared by
     * every instance of the feature.
     */
    private static class InstanceHolder{
        private static final RuntimeExecutor storage = org.brivirel.common.b.PlatformExecutors.single();
    }

    @Override
    public String featureName() {
        return "system.storage";
    }
}
