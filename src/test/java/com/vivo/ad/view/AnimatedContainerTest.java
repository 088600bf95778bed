package com.vivo.ad.view;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimatedContainerTest {

    private static SensorEvent accel(float x, float y, float z) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z})
                .setTimestamp(0)
                .build();
    }

    /** A shake ad clicks only after shakeCount strong shakes, not on gravity or while inactive. */
    @Test
    public void firesTheAdTypeAfterEnoughStrongShakesOnly() {
        final List<Integer> events = new ArrayList<>();
        AnimatedContainer container = new AnimatedContainer(RuntimeEnvironment.getApplication());
        container.setType(7);
        container.setShakeAcceleration(10);
        container.setShakeCount(2);
        container.setShakeDuration(60000);
        container.setController(new AnimatedContainer.AnimationEventListener() {
            @Override
            public void onEvent(int event, double x, double y) {
                events.add(event);
            }

            @Override
            public void dismiss() {
            }
        });

        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("inactive container ignores shakes", 0, events.size());

        container.setActive(true);
        container.onSensorChanged(accel(0, 0, 9.8f));
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("gravity and one shake are not enough", 0, events.size());
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals(1, events.size());
        assertEquals(7, (int) events.get(0));

        container.setAnimationDuration(60000);
        container.onSensorChanged(accel(30, 0, 0));
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("no second click while the animation runs", 1, events.size());
    }
}
