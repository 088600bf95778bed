package org.brivirel.webviewfeature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.wifi" feature over the WifiManager: startWifi begins watching scan results and
 * connections (every other action but stopWifi needs it first), getWifiList starts a scan whose
 * results go to the onGetWifiList listeners as "wifiList", connectWifi joins "SSID" with
 * "password", getConnectedWifi answers the connected network as "wifi", and each onWifiConnected
 * listener is told of each network joined. A network is { SSID, BSSID, secure, signalStrength }.
 */
public class Wifi extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.wifi";
    /** The answer to an action before startWifi. */
    protected static final Response2 NOT_STARTED =
            new Response2(Response2.CODE_GENERIC_ERROR, "wifi not started");

    private final List<Callback2> mListListeners = new CopyOnWriteArrayList<>();
    private final List<Callback2> mConnectedListeners = new CopyOnWriteArrayList<>();
    private WifiManager mWifiManager;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        switch (action) {
            case "startWifi":
                return start(request.getSource().getContext().getApplicationContext());
            case "stopWifi":
                dispose(false);
                return Response2.SUCCESS;
            case "onGetWifiList":
                mListListeners.add(request.getCallback());
                return null;
            case "onWifiConnected":
                mConnectedListeners.add(request.getCallback());
                return null;
            default:
                break;
        }
        WifiManager wifiManager = mWifiManager;
        if (wifiManager == null) {
            return "getWifiList".equals(action) || "connectWifi".equals(action)
                    || "getConnectedWifi".equals(action) ? NOT_STARTED : super.invokeInner(request);
        }
        switch (action) {
            case "getWifiList":
                return wifiManager.startScan() ? Response2.SUCCESS : Response2.ERROR;
            case "connectWifi":
                return connect(wifiManager, request.getParams());
            case "getConnectedWifi": {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info == null || info.getNetworkId() == -1) {
                    return new Response2(Response2.CODE_GENERIC_ERROR, "wifi not connected");
                }
                return new Response2(new JSONObject().put("wifi", toJson(info)));
            }
            default:
                return super.invokeInner(request);
        }
    }

    private synchronized Response2 start(Context context) {
        if (mWifiManager != null) {
            return Response2.SUCCESS;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return Response2.NOT_SUPPORTED;
        }
        if (!wifiManager.isWifiEnabled()) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "wifi is off");
        }
        mContext = context;
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onWifiEvent(intent);
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mReceiver, filter);
        mWifiManager = wifiManager;
        return Response2.SUCCESS;
    }

    private void onWifiEvent(Intent intent) {
        WifiManager wifiManager = mWifiManager;
        if (wifiManager == null) {
            return;
        }
        try {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                JSONArray list = new JSONArray();
                for (ScanResult result : wifiManager.getScanResults()) {
                    list.put(new JSONObject().put("SSID", result.SSID).put("BSSID", result.BSSID)
                            .put("secure", isSecure(result.capabilities))
                            .put("signalStrength",
                                    WifiManager.calculateSignalLevel(result.level, 100)));
                }
                Response2 response = new Response2(new JSONObject().put("wifiList", list));
                for (Callback2 listener : mListListeners) {
                    listener.callback(response);
                }
                return;
            }
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (networkInfo != null && networkInfo.isConnected() && info != null) {
                Response2 response = new Response2(new JSONObject().put("wifi", toJson(info)));
                for (Callback2 listener : mConnectedListeners) {
                    listener.callback(response);
                }
            }
        } catch (JSONException e) {
            android.util.Log.e(FEATURE_NAME, "wifi answer not built", e);
        }
    }

    private Response2 connect(WifiManager wifiManager, JSONObject params) {
        String ssid = params.optString("SSID");
        if (TextUtils.isEmpty(ssid)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "SSID is required");
        }
        String password = params.optString("password");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "wifi not connected: " + ssid);
        }
        return Response2.SUCCESS;
    }

    private JSONObject toJson(WifiInfo info) throws JSONException {
        String ssid = info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        boolean secure = true;
        for (ScanResult result : mWifiManager.getScanResults()) {
            if (TextUtils.equals(result.BSSID, info.getBSSID())) {
                secure = isSecure(result.capabilities);
            }
        }
        return new JSONObject().put("SSID", ssid).put("BSSID", info.getBSSID())
                .put("secure", secure)
                .put("signalStrength", WifiManager.calculateSignalLevel(info.getRssi(), 100));
    }

    private static boolean isSecure(String capabilities) {
        return capabilities != null && (capabilities.contains("WEP") || capabilities.contains("PSK")
                || capabilities.contains("EAP") || capabilities.contains("SAE"));
    }

    @Override
    public synchronized void dispose(boolean forExitApp) {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mWifiManager = null;
        mListListeners.clear();
        mConnectedListeners.clear();
    }
}
