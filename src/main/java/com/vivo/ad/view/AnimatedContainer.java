package com.vivo.ad.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake and turn detector of a shake ad. While started and active it listens to the accelerometer
 * and the gyroscope: shakeCount shakes stronger than shakeAcceleration within shakeDuration ms, or
 * turnCount turns wider than turnAngle degrees within turnDuration ms, hand the ad's type to the
 * controller as one event, with the shake intensity and the threshold. After an event no other is
 * sent for the animation's duration.
 */
public class AnimatedContainer implements SensorEventListener {

    /**
     * Hears the shake events; dismiss stops what the last event started.
     */
    public interface AnimationEventListener {
        void onEvent(int event, double x, double y);

        void dismiss();
    }

    private final SensorManager sensorManager;
    private AnimationEventListener controller;
    private int type;
    private double shakeAcceleration = 15;
    private int shakeCount = 1;
    private long shakeDuration = 1000;
    private double turnAngle = 35;
    private int turnCount = 1;
    private long turnDuration = 1000;
    private long animationDuration;

    private boolean started;
    private volatile boolean active;
    private double shakeIntensity;
    private int shakes;
    private long firstShakeTime;
    private int turns;
    private long firstTurnTime;
    private double turnedDegrees;
    private long lastGyroTime;
    private long lastEventTime;

    private double lastValueX;
    private double lastValueY;
    private double lastValueZ;

    public AnimatedContainer(Context context) {
        sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShakeAcceleration(double shakeAcceleration) {
        if (shakeAcceleration > 0) {
            this.shakeAcceleration = shakeAcceleration;
        }
    }

    public void setShakeCount(int shakeCount) {
        if (shakeCount > 0) {
            this.shakeCount = shakeCount;
        }
    }

    public void setShakeDuration(long shakeDuration) {
        if (shakeDuration > 0) {
            this.shakeDuration = shakeDuration;
        }
    }

    public void setTurnAngle(double turnAngle) {
        if (turnAngle > 0) {
            this.turnAngle = turnAngle;
        }
    }

    public void setTurnCount(int turnCount) {
        if (turnCount > 0) {
            this.turnCount = turnCount;
        }
    }

    public void setTurnDuration(long turnDuration) {
        if (turnDuration > 0) {
            this.turnDuration = turnDuration;
        }
    }

    public void setController(AnimationEventListener controller) {
        this.controller = controller;
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            shakes = 0;
            turns = 0;
            turnedDegrees = 0;
            lastGyroTime = 0;
        }
    }

    public double getLastValueX() {
        return lastValueX;
    }

    public double getLastValueY() {
        return lastValueY;
    }

    public double getLastValueZ() {
        return lastValueZ;
    }

    public double getShakeIntensity() {
        return shakeIntensity;
    }

    public double getShakeThreshold() {
        return shakeAcceleration;
    }

    public void start() {
        if (started || sensorManager == null) {
            return;
        }
        started = true;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (gyroscope != null) {
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (!started || sensorManager == null) {
            return;
        }
        started = false;
        lastGyroTime = 0;
        sensorManager.unregisterListener(this);
        if (controller != null) {
            controller.dismiss();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!active || event == null || event.values == null || event.values.length < 3) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastEventTime < animationDuration) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        lastValueX = x;
        lastValueY = y;
        lastValueZ = z;
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            onTurn(now, x, y, z);
        } else {
            onShake(now, x, y, z);
        }
    }

    private void onShake(long now, float x, float y, float z) {
        // The strength of a shake is the acceleration left once gravity is taken off.
        double intensity = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        if (intensity < shakeAcceleration) {
            return;
        }
        shakeIntensity = intensity;
        if (shakes == 0 || now - firstShakeTime > shakeDuration) {
            shakes = 0;
            firstShakeTime = now;
        }
        shakes++;
        if (shakes >= shakeCount) {
            fire(now, intensity);
        }
    }

    private void onTurn(long now, float x, float y, float z) {
        if (lastGyroTime > 0) {
            double rate = Math.toDegrees(Math.sqrt(x * x + y * y + z * z));
            turnedDegrees += rate * (now - lastGyroTime) / 1000d;
        }
        lastGyroTime = now;
        if (turnedDegrees < turnAngle) {
            return;
        }
        turnedDegrees = 0;
        if (turns == 0 || now - firstTurnTime > turnDuration) {
            turns = 0;
            firstTurnTime = now;
        }
        turns++;
        if (turns >= turnCount) {
            fire(now, turnAngle);
        }
    }

    private void fire(long now, double intensity) {
        shakes = 0;
        turns = 0;
        lastGyroTime = 0;
        lastEventTime = now;
        if (controller != null) {
            controller.onEvent(type, intensity, shakeAcceleration);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
