package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "game.sensor" feature: the accelerometer ({x, y, z}) and the compass ({direction}, the
 * azimuth in radians) reported to the subscribing call's callback at each change, until it
 * unsubscribes. A new subscription replaces the previous one.
 */
public class GameSensorFeature extends AbstractHybridFeature {
    private static final String TAG = "GameSensorFeature";
    protected static final String FEATURE_NAME = "game.sensor";

    protected static final String ACTION_SUBSCRIBE_ACCELEROMETER = "subscribeAccelerometer";
    protected static final String ACTION_UNSUBSCRIBE_ACCELEROMETER = "unsubscribeAccelerometer";
    protected static final String ACTION_SUBSCRIBE_COMPASS = "subscribeCompass";
    protected static final String ACTION_UNSUBSCRIBE_COMPASS = "unsubscribeCompass";

    private SensorEventListener mAccelerometerListener;
    private SensorEventListener mCompassListener;
    private final float[] mGravity = new float[3];
    private final float[] mGeomagnetic = new float[3];
    private boolean mHasGravity;
    private boolean mHasGeomagnetic;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        if (ACTION_SUBSCRIBE_ACCELEROMETER.equals(action)) {
            return subscribeAccelerometer(request);
        } else if (ACTION_UNSUBSCRIBE_ACCELEROMETER.equals(action)) {
            mAccelerometerListener = unregister(mAccelerometerListener);
        } else if (ACTION_SUBSCRIBE_COMPASS.equals(action)) {
            return subscribeCompass(request);
        } else if (ACTION_UNSUBSCRIBE_COMPASS.equals(action)) {
            mCompassListener = unregister(mCompassListener);
        }
        return Response.SUCCESS;
    }

    private Response subscribeAccelerometer(final Request request) {
        SensorManager sensorManager = getSensorManager();
        if (sensorManager == null) {
            return Response.ERROR;
        }
        mAccelerometerListener = unregister(mAccelerometerListener);
        mAccelerometerListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("x", event.values[0]);
                    result.put("y", event.values[1]);
                    result.put("z", event.values[2]);
                    request.getCallback().callback(new Response(result));
                } catch (JSONException e) {
                    LogUtils.logError(TAG, "accelerometer event failed", e);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(mAccelerometerListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        return Response.SUCCESS;
    }

    private Response subscribeCompass(final Request request) {
        SensorManager sensorManager = getSensorManager();
        if (sensorManager == null) {
            return Response.ERROR;
        }
        mCompassListener = unregister(mCompassListener);
        mHasGravity = false;
        mHasGeomagnetic = false;
        mCompassListener = new SensorEventListener() {
            private final float[] mRotation = new float[9];
            private final float[] mOrientation = new float[3];

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    System.arraycopy(event.values, 0, mGravity, 0, 3);
                    mHasGravity = true;
                } else {
                    System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
                    mHasGeomagnetic = true;
                }
                if (!mHasGravity || !mHasGeomagnetic
                        || !SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
                    return;
                }
                SensorManager.getOrientation(mRotation, mOrientation);
                try {
                    JSONObject result = new JSONObject();
                    result.put("direction", mOrientation[0]);
                    request.getCallback().callback(new Response(result));
                } catch (JSONException e) {
                    LogUtils.logError(TAG, "compass event failed", e);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(mCompassListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(mCompassListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        return Response.SUCCESS;
    }

    /** Stops listener; null, for the caller's field. */
    private SensorEventListener unregister(SensorEventListener listener) {
        SensorManager sensorManager = getSensorManager();
        if (listener != null && sensorManager != null) {
            sensorManager.unregisterListener(listener);
        }
        return null;
    }

    private SensorManager getSensorManager() {
        Activity activity = GameRuntime.getInstance().getActivity();
        return activity == null ? null : (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
