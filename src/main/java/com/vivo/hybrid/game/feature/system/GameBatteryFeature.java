/*
 * Answers the game.battery feature's two actions with the device's battery state, read from the
 * sticky battery broadcast. The async action builds the same response as the sync one and passes
 * it to the request callback. The sync action returns it directly, and any other action gets null.
 * With no current activity, or no sticky intent, the response is Response.ERROR.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameBatteryFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.battery";
    protected static final String ACTION_GET_STATUS = "getBatteryInfo";
    protected static final String ACTION_GET_STATUS_SYNC = "getBatteryInfoSync";
    protected static final String RESULT_KEY_CHARGING = "charging";
    protected static final String RESULT_KEY_ISCHARGING = "isCharging";
    protected static final String RESULT_KEY_LEVEL = "level";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_GET_STATUS.equals(action)) {
            getStatus(request);
        } else if (ACTION_GET_STATUS_SYNC.equals(action)) {
            return getStatusSync(request);
        }
        // Reached by the async action, whose answer already went through the callback, and by
        // unknown actions.
        return null;
    }

    private void getStatus(Request request) throws JSONException {
        Response response = getStatusSync(request);
        // Error responses also go out through the callback, not as a return value.
        request.getCallback().callback(response);
    }

    private Response getStatusSync(Request request) throws JSONException {
        GameRuntime runtime = GameRuntime.getInstance();
        Activity activity = runtime.getActivity();
        if (activity == null) {
            return Response.ERROR;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver only returns the last sticky battery intent and does not subscribe to
        // later changes.
        Intent intent = activity.getApplicationContext().registerReceiver(null, filter);
        if (intent == null) {
            return Response.ERROR;
        }

        // Any missing extra reads as -1.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        // This is a fraction, not a percentage. For example, level 45 with scale 100 gives 0.45.
        float levelPercent = (float) level / (float) scale;
        JSONObject result = new JSONObject();
        // The same flag goes under both "charging" and "isCharging". A full battery on power counts
        // as charging.
        result.put(RESULT_KEY_CHARGING, isCharging);
        result.put(RESULT_KEY_LEVEL, levelPercent);
        result.put(RESULT_KEY_ISCHARGING, isCharging);
        return new Response(result);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

}
