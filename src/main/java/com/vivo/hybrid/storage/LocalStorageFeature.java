package com.vivo.hybrid.storage;

import android.text.TextUtils;

import org.brivirel.bridge.an;
import org.brivirel.bridge.ao;
import org.brivirel.common.b.h;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageFeature extends org.brivirel.features.storage.data.LocalStorageFeature {


    @Override
    public org.brivirel.common.b.d_2 e_(an request) {
        return b(request);
    }

    @Override
    public h b(an request) {
        return InstanceHolder.storage;
    }

    /**
     * "setGlobal" is handled here, and every other action goes to the base storage feature.
     */
    @Override
    protected ao a(an request) throws Exception {
        String action = request.a();
        if("setGlobal".equals(action)) {
            storeGlobal(request);
            return ao.a;
        }else{
            return super.a(request);
        }
    }

    private void storeGlobal(an request) throws JSONException {
        GlobalStorage globalStorage = GlobalStorage.getInstance(request.e());
        JSONObject param = new JSONObject(request.b());
        String key = param.optString("key");
        // An empty or absent key answers with code 202 and stores nothing. A missing value is
        // saved as an empty string.
        if (TextUtils.isEmpty(key)) {
            request.d().a(new ao(
                    202, "key not define"));
            return;
        }
        globalStorage.saveToken(key, param.optString("value"));
        request.d().a(ao.a);
    }

    /**
     * Holder class: the shared storage is created on first access and then reused for every
     * request.
     */
    private static class InstanceHolder{
        private static final h storage = org.brivirel.common.b.e_2.e();
    }

    @Override
    public String a() {
        return "system.storage";
    }
}
