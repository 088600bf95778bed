package org.brivirel.webviewfeature;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.sensor" feature: start/stop of the accelerometer (x, y, z), the compass (direction
 * in degrees from north, from the accelerometer and the magnetic field), the device motion
 * (alpha, beta, gamma in degrees, from the rotation vector) and the gyroscope (x, y, z); each
 * on...Change listener gets every reading while its sensor runs. A sensor the device lacks answers
 * not supported.
 */
public class Sensor extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.sensor";

    private final Kind mAccelerometer = new Kind(android.hardware.Sensor.TYPE_ACCELEROMETER) {
        @Override
        JSONObject read(SensorEvent event) throws JSONException {
            return new JSONObject().put("x", event.values[0]).put("y", event.values[1])
                    .put("z", event.values[2]);
        }
    };
    private final Kind mCompass = new Kind(android.hardware.Sensor.TYPE_ACCELEROMETER,
            android.hardware.Sensor.TYPE_MAGNETIC_FIELD) {
        private final float[] mGravity = new float[3];
        private final float[] mGeomagnetic = new float[3];
        private boolean mHasGravity;
        private boolean mHasGeomagnetic;

        @Override
        JSONObject read(SensorEvent event) throws JSONException {
            if (event.sensor.getType() == android.hardware.Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, mGravity, 0, 3);
                mHasGravity = true;
            } else {
                System.arraycopy(event.values, 0, mGeomagnetic, 0, 3);
                mHasGeomagnetic = true;
            }
            float[] rotation = new float[9];
            if (!mHasGravity || !mHasGeomagnetic
                    || !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
                return null;
            }
            float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
            double direction = (Math.toDegrees(orientation[0]) + 360) % 360;
            return new JSONObject().put("direction", direction).put("accuracy",
                    event.accuracy);
        }
    };
    private final Kind mDeviceMotion = new Kind(android.hardware.Sensor.TYPE_ROTATION_VECTOR) {
        @Override
        JSONObject read(SensorEvent event) throws JSONException {
            float[] rotation = new float[9];
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
            return new JSONObject()
                    .put("alpha", (Math.toDegrees(orientation[0]) + 360) % 360)
                    .put("beta", Math.toDegrees(orientation[1]))
                    .put("gamma", Math.toDegrees(orientation[2]));
        }
    };
    private final Kind mGyroscope = new Kind(android.hardware.Sensor.TYPE_GYROSCOPE) {
        @Override
        JSONObject read(SensorEvent event) throws JSONException {
            return new JSONObject().put("x", event.values[0]).put("y", event.values[1])
                    .put("z", event.values[2]);
        }
    };

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        SensorManager manager = (SensorManager) request.getSource().getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        switch (request.getAction()) {
            case "startAccelerometer":
                return mAccelerometer.start(manager);
            case "stopAccelerometer":
                return mAccelerometer.stop(manager);
            case "onAccelerometerChange":
                return mAccelerometer.listen(request);
            case "startCompass":
                return mCompass.start(manager);
            case "stopCompass":
                return mCompass.stop(manager);
            case "onCompassChange":
                return mCompass.listen(request);
            case "startDeviceMotionListening":
                return mDeviceMotion.start(manager);
            case "stopDeviceMotionListening":
                return mDeviceMotion.stop(manager);
            case "onDeviceMotionChange":
                return mDeviceMotion.listen(request);
            case "startGyroscope":
                return mGyroscope.start(manager);
            case "stopGyroscope":
                return mGyroscope.stop(manager);
            case "onGyroscopeChange":
                return mGyroscope.listen(request);
            default:
                return super.invokeInner(request);
        }
    }

    @Override
    public void dispose(boolean forExitApp) {
        mAccelerometer.release();
        mCompass.release();
        mDeviceMotion.release();
        mGyroscope.release();
    }

    /** One sensor reading the page asks for: its sensors, its listeners, its running state. */
    private abstract static class Kind implements SensorEventListener {
        private final int[] mTypes;
        private final List<Callback2> mListeners = new CopyOnWriteArrayList<>();
        private SensorManager mManager;

        Kind(int... types) {
            mTypes = types;
        }

        /** The reading of event, null while it cannot be worked out yet. */
        abstract JSONObject read(SensorEvent event) throws JSONException;

        synchronized Response2 start(SensorManager manager) {
            if (mManager != null) {
                return Response2.SUCCESS;
            }
            for (int type : mTypes) {
                if (manager == null || manager.getDefaultSensor(type) == null) {
                    return Response2.NOT_SUPPORTED;
                }
            }
            for (int type : mTypes) {
                manager.registerListener(this, manager.getDefaultSensor(type),
                        SensorManager.SENSOR_DELAY_UI);
            }
            mManager = manager;
            return Response2.SUCCESS;
        }

        synchronized Response2 stop(SensorManager manager) {
            release();
            return Response2.SUCCESS;
        }

        Response2 listen(Request2 request) {
            mListeners.add(request.getCallback());
            return null;
        }

        synchronized void release() {
            if (mManager != null) {
                mManager.unregisterListener(this);
                mManager = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                JSONObject reading = read(event);
                if (reading == null) {
                    return;
                }
                for (Callback2 listener : mListeners) {
                    listener.callback(new Response2(reading));
                }
            } catch (JSONException e) {
                android.util.Log.e(FEATURE_NAME, "sensor reading not built", e);
            }
        }

        @Override
        public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
        }
    }
}
