package org.brivirel.webviewfeature.system;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.battery" feature: the battery's level in percent and whether it is charging, from
 * the sticky battery broadcast; getBatteryInfo answers through the callback, getBatteryInfoSync
 * at once.
 */
public class BatteryFeature extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.battery";
    protected static final String ACTION_GET_INFO = "getBatteryInfo";
    protected static final String ACTION_GET_INFO_SYNC = "getBatteryInfoSync";
    protected static final String RESULT_KEY_LEVEL = "level";
    protected static final String RESULT_KEY_IS_CHARGING = "isCharging";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_GET_INFO.equals(action) || ACTION_GET_INFO_SYNC.equals(action)) {
            return getBatteryInfo(request);
        }
        return super.invokeInner(request);
    }

    private Response2 getBatteryInfo(Request2 request) throws JSONException {
        // A null receiver reads the sticky broadcast's last value without subscribing.
        Intent intent = request.getSource().getContext().getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return Response2.ERROR;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        JSONObject result = new JSONObject();
        result.put(RESULT_KEY_LEVEL, scale > 0 ? Math.round(level * 100f / scale) : level);
        result.put(RESULT_KEY_IS_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        return new Response2(result);
    }
}
