package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.brivirel.vcard.render.jsruntime.CallbackInfo;
import org.brivirel.vcard.render.jsruntime.RecordingJsThread;
import org.brivirel.vcard.runtime.ApplicationDelegate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/** A card's wifi and sensor calls through the card runtime's dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class CardNetworkFeaturesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingJsThread jsThread = new RecordingJsThread(context);
    private final ExtensionManager extensions = new ExtensionManager(jsThread, context);

    @Before
    public void setUp() {
        ApplicationDelegate.getInstance().attachContext(context);
    }

    private CallbackInfo next() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CallbackInfo callback = jsThread.callbacks.poll(10, TimeUnit.MILLISECONDS);
            if (callback != null) {
                return callback;
            }
        }
        return null;
    }

    @Test
    public void wifiAnswersTheConnectedNetwork() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID("home");
        shadowInfo.setBSSID("00:11:22:33:44:55");
        shadowInfo.setNetworkId(3);
        shadowOf(wifiManager).setConnectionInfo(info);
        // a device answers no scan yet as an empty list
        shadowOf(wifiManager).setScanResults(new ArrayList<ScanResult>());
        extensions.invoke("system.wifi", "getConnectedWifi", "{}", "w1", -1);
        CallbackInfo callback = next();
        assertEquals("w1", callback.callbackId);
        JSONObject answer = (JSONObject) callback.params[0];
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("home", answer.getJSONObject("content").getString("SSID"));
    }

    @Test
    public void aNewSensorSubscriptionReplacesTheOneBefore() throws Exception {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(manager).addSensor(light);
        extensions.invoke("system.sensor", "subscribeLight", "{}", "l1", -1);
        // each call runs on a worker: the second subscription is made after the first
        Thread.sleep(500);
        extensions.invoke("system.sensor", "subscribeLight", "{}", "l2", -1);
        next();
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[] {5f}).build());
        // only the last subscription hears the reading
        CallbackInfo callback = next();
        assertEquals("l2", callback.callbackId);
        assertNull(next());
    }
}
