package org.brivirel.vcard.features.storage.data;

import android.text.TextUtils;

import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.FeatureExtension;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.storage of a card: the card's pairs, kept by the platform's storage provider in the
 * store of the card's package (ProviderStorage). set {key, value}, get {key, default} answers the
 * value (the default, else "", when there is none), delete {key}, clear, key {index} answers the
 * key at the index; length is the number of pairs.
 */
public class LocalStorageFeature extends FeatureExtension {

    @Override
    public String getName() {
        return "system.storage";
    }

    @Override
    protected BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        ProviderStorage storage = new ProviderStorage(request.getApplicationContext());
        JSONObject params = request.getJsonParams();
        if (params == null) {
            params = new JSONObject();
        }
        if ("__getLength".equals(action)) {
            return new BridgeResponse(BridgeResponse.CODE_SUCCESS, storage.getLength());
        }
        BridgeResponse response;
        if ("clear".equals(action)) {
            response = storage.clear() ? BridgeResponse.SUCCESS : BridgeResponse.ERROR;
        } else if ("key".equals(action)) {
            response = new BridgeResponse(storage.getKey(params.optInt("index", -1)));
        } else {
            String key = params.optString("key");
            if (TextUtils.isEmpty(key)) {
                return new BridgeResponse(202, "key not define");
            }
            if ("set".equals(action)) {
                response = storage.setValue(key, params.optString("value"))
                        ? BridgeResponse.SUCCESS : BridgeResponse.ERROR;
            } else if ("get".equals(action)) {
                String value = storage.getValue(key);
                response = new BridgeResponse(value != null ? value : params.optString("default"));
            } else if ("delete".equals(action)) {
                response = storage.removeValue(key) ? BridgeResponse.SUCCESS : BridgeResponse.ERROR;
            } else {
                return BridgeResponse.NO_ACTION;
            }
        }
        request.getCallback().callback(response);
        return BridgeResponse.NO_RESULT;
    }
}
