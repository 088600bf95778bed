package org.brivirel.webviewfeature.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.view.WindowManager;

import org.brivirel.bridge.Response2;
import org.brivirel.webviewfeature.WebFeatureCalls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A web-view app's device calls as its script makes them: the battery's level and charging
 * state, a short vibration, the media volume set and read back, and the screen kept on.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeaturesTest {

    @Test
    public void batteryVibrateVolumeAndScreen() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        calls.activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject battery = (JSONObject) calls.call("system.battery", "getBatteryInfoSync", "{}")
                .getContent();
        assertEquals(57, battery.getInt("level"));
        assertTrue(battery.getBoolean("isCharging"));

        assertEquals(Response2.CODE_SUCCESS,
                calls.call("system.vibrate", "vibrateShort", "{}").getCode());
        Vibrator vibrator = (Vibrator) calls.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(15, shadowOf(vibrator).getMilliseconds());

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.volume", "setVolumeMediaValue",
                "{\"value\":0.5}").getCode());
        AudioManager audio = (AudioManager) calls.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Math.round(max * 0.5) / (double) max, ((JSONObject) calls.call("system.volume",
                "getVolumeMediaValue", "{}").getContent()).getDouble("value"), 0.001);
        assertEquals(Response2.CODE_ILLEGAL_ARGUMENT, calls.call("system.volume",
                "setVolumeMediaValue", "{\"value\":2}").getCode());

        assertEquals(Response2.CODE_SUCCESS, calls.call("system.screen", "setKeepScreenOn",
                "{\"keepScreenOn\":true}").getCode());
        assertNotEquals(0, calls.activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
