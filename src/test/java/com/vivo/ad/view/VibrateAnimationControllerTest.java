package com.vivo.ad.view;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.View;

import com.vivo.ad.mobilead.AdTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VibrateAnimationControllerTest {

    private static SensorEvent accel(float x, float y, float z) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z})
                .setTimestamp(0)
                .build();
    }

    private static SensorEvent gyro(float x, float y, float z) {
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
                .setValues(new float[] {x, y, z})
                .setTimestamp(0)
                .build();
    }

    /** A slow turn sample right after the ad was inactive for a while is no turn (no click). */
    @Test
    public void aSlowTurnAfterAnInactiveSpellDoesNotClick() throws Exception {
        final List<Double> turns = new ArrayList<>();
        AnimatedContainer container = new AnimatedContainer(RuntimeEnvironment.getApplication());
        VibrateAnimationController controller = new VibrateAnimationController(
                RuntimeEnvironment.getApplication(), container, null, new AdTouchListener() {
                    @Override
                    public void onWidgetAction(int clickArea, double value, View view, int rawX, int rawY, int x, int y) {
                    }

                    @Override
                    public void onShake(double first, double second) {
                        turns.add(first);
                    }
                }, false);
        container.setType(3);
        container.setController(controller);

        container.setActive(true);
        container.onSensorChanged(gyro(0.5f, 0, 0));
        container.setActive(false);
        Thread.sleep(1500);
        container.setActive(true);
        // about 29 degrees a second: a 35 degree turn only if the inactive 1.5 s were counted
        container.onSensorChanged(gyro(0.5f, 0, 0));
        assertEquals(0, turns.size());
    }

    /** A shake ad clicks only after shakeCount strong shakes, not on gravity, while inactive or disabled. */
    @Test
    public void shakeAdClicksAfterEnoughStrongShakesOnly() {
        final List<Double> shakes = new ArrayList<>();
        AnimatedContainer container = new AnimatedContainer(RuntimeEnvironment.getApplication());
        VibrateAnimationController controller = new VibrateAnimationController(
                RuntimeEnvironment.getApplication(), container, null, new AdTouchListener() {
                    @Override
                    public void onWidgetAction(int clickArea, double value, View view, int rawX, int rawY, int x, int y) {
                    }

                    @Override
                    public void onShake(double first, double second) {
                        shakes.add(first);
                    }
                }, true);
        container.setType(3);
        container.setShakeAcceleration(10);
        container.setShakeCount(2);
        container.setShakeDuration(60000);
        container.setController(controller);

        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("inactive container ignores shakes", 0, shakes.size());

        container.setActive(true);
        container.onSensorChanged(accel(0, 0, 9.8f));
        container.onSensorChanged(accel(30, 0, 0));
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("a disabled controller drops the click", 0, shakes.size());

        controller.setDisabled(false);
        container.onSensorChanged(accel(0, 0, 9.8f));
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("gravity and one shake are not enough", 0, shakes.size());
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals(1, shakes.size());

        container.setAnimationDuration(60000);
        container.onSensorChanged(accel(30, 0, 0));
        container.onSensorChanged(accel(30, 0, 0));
        assertEquals("no second click while the animation runs", 1, shakes.size());
    }
}
