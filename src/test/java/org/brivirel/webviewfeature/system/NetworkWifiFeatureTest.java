package org.brivirel.webviewfeature.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

/**
 * A web-view app's network and Wi-Fi calls: the network type, a status listener told of the
 * network's loss, a Wi-Fi list refused before startWifi, then the scan's networks brought to the
 * onGetWifiList listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkWifiFeatureTest {

    @Test
    public void networkTypeAndStatusChange() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        ConnectivityManager connectivity = (ConnectivityManager) calls.activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertEquals("wifi", ((JSONObject) calls.call("system.network", "getNetworkType", "{}")
                .getContent()).getString("networkType"));

        BlockingQueue<Response2> changes =
                calls.listen("system.network", "onNetworkStatusChange", "{}");
        Thread.sleep(200);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        calls.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JSONObject change = (JSONObject) calls.next(changes).getContent();
        assertFalse(change.getBoolean("isConnected"));
        assertEquals("none", change.getString("networkType"));
    }

    @Test
    public void wifiListAfterStart() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        WifiManager wifi = (WifiManager) calls.activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertEquals(Response2.CODE_GENERIC_ERROR,
                calls.call("system.wifi", "getWifiList", "{}").getCode());

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.wifi", "startWifi", "{}").getCode());
        BlockingQueue<Response2> lists = calls.listen("system.wifi", "onGetWifiList", "{}");
        Thread.sleep(200);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
                "cafe", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -50, 2412)));
        assertEquals(Response2.CODE_SUCCESS, calls.call("system.wifi", "getWifiList", "{}").getCode());
        calls.activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        JSONObject network = ((JSONObject) calls.next(lists).getContent())
                .getJSONArray("wifiList").getJSONObject(0);
        assertEquals("cafe", network.getString("SSID"));
        assertEquals(true, network.getBoolean("secure"));
    }
}
