package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.vivo.hybrid.game.feature.system.alliance.GameAllianceNetworkFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONObject;

/**
 * Bridge feature "game.network": the network type, its changes (subscribeNetworkStatus and
 * unsubscribeNetworkStatus, the alliance feature's on/off under these names) and the Wi-Fi signal
 * level.
 */
public class GameNetworkFeature extends GameAllianceNetworkFeature {
    protected static final String FEATURE_NAME = "game.network";
    protected static final String ACTION_GET_NETWORK_TYPE = "getNetworkType";
    protected static final String ACTION_SUBSCRIBE_NETWORK_STATUS = "subscribeNetworkStatus";
    protected static final String ACTION_UNSUBSCRIBE_NETWORK_STATUS = "unsubscribeNetworkStatus";
    protected static final String ACTION_GET_WIFI_SIGNAL = "getWifiSignal";
    protected static final String ACTION_GET_WIFI_SIGNAL_SYNC = "getWifiSignalSync";
    protected static final String RESULT_WIFI_SIGNAL = "wifiSignal";

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        Activity activity = GameRuntime.getInstance().getActivity();
        switch (action) {
            case ACTION_GET_NETWORK_TYPE:
                if (activity == null) {
                    request.getCallback().callback(Response.ERROR);
                } else {
                    request.getCallback().callback(doGetNetworkType(activity));
                }
                return Response.SUCCESS;
            case ACTION_SUBSCRIBE_NETWORK_STATUS:
                request.setAction(ACTION_NETWORK_STATUS_CHANGE);
                return super.invokeInner(request);
            case ACTION_UNSUBSCRIBE_NETWORK_STATUS:
                request.setAction(ACTION_OFF_NETWORK_STATUS_CHANGE);
                return super.invokeInner(request);
            case ACTION_GET_WIFI_SIGNAL:
                request.getCallback().callback(getWifiSignal(activity));
                return Response.SUCCESS;
            case ACTION_GET_WIFI_SIGNAL_SYNC:
                return getWifiSignal(activity);
            default:
                return Response.SUCCESS;
        }
    }

    /**
     * The signal level of the connected Wi-Fi in 0..4, -1 when there is no connection info.
     */
    private Response getWifiSignal(Context context) throws Exception {
        if (context == null) {
            return Response.ERROR;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        int level = wifiInfo == null ? -1 : WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        JSONObject result = new JSONObject();
        result.put(RESULT_WIFI_SIGNAL, level);
        return new Response(result);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
