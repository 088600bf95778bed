package org.brivirel.webviewfeature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.concurrent.BlockingQueue;

import org.brivirel.bridge.Response2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A web-view app's sensor calls: the accelerometer's readings reach its listener once started,
 * and a gyroscope the device lacks answers not supported.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorFeatureTest {

    @Test
    public void accelerometerReadingsAndMissingGyroscope() throws Exception {
        WebFeatureCalls calls = new WebFeatureCalls();
        SensorManager manager = (SensorManager) calls.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(manager).addSensor(accelerometer);

        BlockingQueue<Response2> readings =
                calls.listen("system.sensor", "onAccelerometerChange", "{}");
        Thread.sleep(200);
        assertEquals(Response2.CODE_SUCCESS,
                calls.call("system.sensor", "startAccelerometer", "{}").getCode());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0.5f, 9.8f, 0f}).build());
        JSONObject reading = (JSONObject) calls.next(readings).getContent();
        assertEquals(9.8, reading.getDouble("y"), 0.001);

        assertEquals(Response2.CODE_FEATURE_ERROR,
                calls.call("system.sensor", "startGyroscope", "{}").getCode());
    }
}
