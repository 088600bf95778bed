package com.vivo.hybrid.game.jsruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;

import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.MMKVUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * A game's script calls reach the game features through the bridge's dispatch, as the engine hands
 * them on: by feature name, action and JSON parameters, for the game the runtime was set up with.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFeatureDispatchTest {
    private static final String GAME = "com.example.game";
    private Activity activity;

    @Before
    public void setUpTheGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo appInfo = AppInfo.fromString(activity,
                "{\"package\":\"" + GAME + "\",\"name\":\"Example\",\"versionCode\":1}");
        GameRuntime.getInstance().setup(activity, null, GAME, appInfo, null, "test");
    }

    /**
     * The game's set-up reads the device ids without the phone permission, and DeviceInfo keeps
     * what it read for the process: forgotten, so later tests read their own.
     */
    @After
    public void forgetTheDeviceIds() throws Exception {
        // the set-up's script executor runs on no thread here: a later game test starts without one
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mJsExecutor", null);
        Field imei = DeviceInfo.class.getDeclaredField("imei");
        imei.setAccessible(true);
        imei.set(null, null);
    }

    private static JSONObject call(AsyncDispatcher bridge, String feature, String action, String params)
            throws Exception {
        return new JSONObject(bridge.invoke(GAME, feature, action, params, 1));
    }

    /** F1 storage: a value set by one call is read back by a later one, from the game's store. */
    @Test
    public void storageKeepsTheGamesValues() throws Exception {
        JSONObject set = call(GameJsRegister.getJsBridge(), "game.storage", "setStorageSync",
                "{\"key\":\"level\",\"value\":\"3\"}");
        assertEquals(Response.CODE_SUCCESS, set.getInt("code"));
        // the store is written on the feature's own thread: a new bridge reads it from there
        String stored = "";
        for (int i = 0; i < 100 && !"3".equals(stored); i++) {
            Thread.sleep(20);
            stored = call(new AsyncDispatcher(), "game.storage", "getStorageSync", "{\"key\":\"level\"}")
                    .getString("content");
        }
        assertEquals("3", stored);
        JSONObject noKey = call(new AsyncDispatcher(), "game.storage", "getStorageSync", "{}");
        assertEquals(202, noKey.getInt("code"));
    }

    /** F1 files: text written to the game's files is read back; a write without a path is refused. */
    @Test
    public void filesKeepTheGamesText() throws Exception {
        AsyncDispatcher bridge = GameJsRegister.getJsBridge();
        JSONObject written = call(bridge, "game.file", "writeFileSync",
                "{\"uri\":\"internal://files/save.txt\",\"text\":\"level 3\",\"encoding\":\"utf8\"}");
        assertEquals(Response.CODE_SUCCESS, written.getInt("code"));
        JSONObject read = call(bridge, "game.file", "readFileSync",
                "{\"uri\":\"internal://files/save.txt\",\"encoding\":\"utf8\"}");
        assertEquals(Response.CODE_SUCCESS, read.getInt("code"));
        assertTrue(read.get("content").toString().contains("level 3"));
        assertEquals(Response.CODE_ILLEGAL_ARGUMENT,
                call(bridge, "game.file", "writeFileSync", "{\"text\":\"x\",\"encoding\":\"utf8\"}").getInt("code"));
    }

    /** F3 device: the battery level is the share of the scale the system reports. */
    @Test
    public void batteryInfoComesFromTheSystemsBatteryState() throws Exception {
        activity.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject info = call(GameJsRegister.getJsBridge(), "game.battery", "getBatteryInfoSync", "{}")
                .getJSONObject("content");
        assertEquals(0.57, info.getDouble("level"), 0.001);
        assertTrue(info.getBoolean("isCharging"));
    }

    /** F4 sensors: a subscription listens to the accelerometer until the game unsubscribes. */
    @Test
    public void accelerometerIsListenedToUntilUnsubscribed() throws Exception {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AsyncDispatcher bridge = new AsyncDispatcher();
        assertEquals(Response.CODE_SUCCESS,
                call(bridge, "game.sensor", "subscribeAccelerometer", "{}").getInt("code"));
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        call(bridge, "game.sensor", "unsubscribeAccelerometer", "{}");
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }

    /** game.smooth: the smooth mode that the config turns on at the game's set-up is answered. */
    @Test
    public void smoothStatusFollowsTheFluencyConfig() throws Exception {
        assertEquals(false, call(GameJsRegister.getJsBridge(), "game.smooth", "getSmoothStatus", "{}")
                .get("content"));
        MMKVUtils.getGameConfigManagerMMKV().encode("fluencyType", "1");
        try {
            setUpTheGame();
            assertEquals(true, call(GameJsRegister.getJsBridge(), "game.smooth", "getSmoothStatus", "{}")
                    .get("content"));
        } finally {
            MMKVUtils.getGameConfigManagerMMKV().removeValueForKey("fluencyType");
        }
    }

    /** A feature the table does not name answers "no such module". */
    @Test
    public void anUnknownFeatureIsRefused() throws Exception {
        JSONObject answer = call(GameJsRegister.getJsBridge(), "game.nothing", "run", "{}");
        assertEquals(Response.NO_MODULE.getCode(), answer.getInt("code"));
    }
}
