package org.brivirel.vcard.features;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * android.settings of a card: getString {key} answers {value}, the device's setting of that name
 * from the system, secure or global table, the first that holds it (null when none does).
 */
public class AndroidSettings extends FeatureExtension {

    @Override
    public String getName() {
        return "android.settings";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        if (!"getString".equals(request.getAction())) {
            return BridgeResponse.NO_ACTION;
        }
        JSONObject params = request.getJsonParams();
        String key = params == null ? null : params.optString("key");
        if (TextUtils.isEmpty(key)) {
            return new BridgeResponse(202, "key is required");
        }
        ContentResolver resolver = request.getApplicationContext().getContext().getContentResolver();
        String value = Settings.System.getString(resolver, key);
        if (value == null) {
            value = Settings.Secure.getString(resolver, key);
        }
        if (value == null) {
            value = Settings.Global.getString(resolver, key);
        }
        JSONObject result = new JSONObject();
        result.put("value", value == null ? JSONObject.NULL : value);
        request.getCallback().callback(new BridgeResponse(result));
        return BridgeResponse.NO_RESULT;
    }
}
