package org.brivirel.vcard.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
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

/** A card's wifi, sensor and message channel calls through the card runtime's dispatcher. */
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

    /** Installs a native app signed 0102 whose channel service records what it gets. */
    private List<Message> installNativeApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.native";
        info.signatures = new Signature[] {new Signature("0102")};
        shadowOf(context.getPackageManager()).installPackage(info);
        final List<Message> received = new ArrayList<>();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("hap.io.MessageChannel").setPackage("com.example.native"),
                new ComponentName("com.example.native", "ChannelService"), service.getBinder());
        return received;
    }

    private int openChannel(String sign) {
        BridgeResponse created = extensions.invoke("hap.io.MessageChannel", "__init__",
                "{\"package\":\"com.example.native\",\"sign\":\"" + sign + "\"}", null, -1);
        return Integer.parseInt(((org.brivirel.vcard.render.jsruntime.serialize.JsParams)
                created.getContent()).getValue("instId"));
    }

    @Test
    public void aChannelOpensToTheSignedNativeApp() throws Exception {
        List<Message> received = installNativeApp();
        int channel = openChannel("0102");
        extensions.invoke("hap.io.MessageChannel", "__onopen", "{}", "open", channel);
        CallbackInfo callback = next();
        assertEquals("open", callback.callbackId);
        assertEquals(0, ((JSONObject) callback.params[0]).getIntValue("code"));
        // the native app is told which card opened it
        assertEquals(context.getPackageName(), received.get(0).getData().getString("package"));
    }

    @Test
    public void aChannelToAnAppSignedOtherwiseAnswersOnError() throws Exception {
        installNativeApp();
        int channel = openChannel("0a0b");
        extensions.invoke("hap.io.MessageChannel", "__onerror", "{}", "error", channel);
        CallbackInfo callback = next();
        assertEquals("error", callback.callbackId);
        assertEquals(1001, ((JSONObject) callback.params[0]).getJSONObject("content")
                .getIntValue("code"));
    }
}
