/*
 * Streams accelerometer readings and a compass heading to game scripts through callbacks. A script
 * first sends a change action, which stores a callback context for that action. The matching start
 * action looks that context up and registers sensor listeners on the current activity's
 * SensorManager, and the stop action unregisters them. Each start keeps its request in a field, so
 * the shared lifecycle listener can unregister on pause and register again on resume without
 * losing it. The compass context combines accelerometer and magnetic-field samples into an
 * azimuth, throttled through a main-looper handler.
 */
package com.vivo.hybrid.game.feature.system.alliance;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAllianceSensorFeature extends CallbackHybridFeature {
    private static final String TAG = "GameAllianceSensorFeature";
    protected static final String FEATURE_NAME = "game.alliance.sensor";
    //加间隔
    private static final int EVENT_INTERVAL = 200;
    /**
     * Message code for a deferred compass result. The handler acts only on this code, and both an
     * emitted result and unregister remove pending messages that carry it.
     */
    private static final int MESSAGE_COMPASS_INTERVAL = 1;
    //生命周期监听：onResume时重新订阅传感器，onPause时暂停传感器
    private LifecycleListener mLifeCycle = new LifecycleListener() {

        @Override
        public void onResume() {
            // Only streams whose saved request is non-null restart, because the start handlers
            // return early on null. Resuming also sends a fresh SUCCESS or ERROR to the original
            // start request's callback.
            super.onResume();
            try {
                handleStartAccelerometer(mSubscribeAccRequest);
                handleCompassStart(mSubscribeComRequest);
            } catch (Exception ex) {
                // A failure while subscribing again is logged and does not stop the resume.
                LogUtils.logError(TAG, "mLifeCycle onResume subscribe failed!", ex);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Passing true keeps the saved requests, so onResume can restart the same streams.
            handleStopAccelerometer(mSubscribeAccRequest,true);
            handleCompassStop(mSubscribeComRequest,true);
        }
    };
    //重力
    protected static final String ACTION_ON_ACCELEROMETER_CHANGE = "onAccelerometerChange";
    protected static final String ACTION_START_ACCELEROMETER = "startAccelerometer";
    protected static final String ACTION_STOP_ACCELEROMETER = "stopAccelerometer";
    //原始request请求
    private Request mSubscribeAccRequest;
    //重力参数
    protected static final String PARAM_INTERVAL = "interval";
    protected static final String PARAM_X = "x";
    protected static final String PARAM_Y = "y";
    protected static final String PARAM_Z = "z";

    //指南
    protected static final String ACTION_ON_COMPASS_CHANGE = "onCompassChange";
    protected static final String ACTION_START_COMPASS = "startCompass";
    protected static final String ACTION_STOP_COMPASS = "stopCompass";
    protected static final String PARAM_DIRECTION = "direction";
    private Handler mHandler;
    //原始request
    private Request mSubscribeComRequest;


    @Override
    protected Response invokeInner(Request request) throws Exception {
        String action = request.getAction();
        // Any action not listed does nothing and still returns SUCCESS.
        switch (action) {
            case ACTION_ON_ACCELEROMETER_CHANGE: {
                handleAccelerometerChange(request);
                break;
            }
            case ACTION_START_ACCELEROMETER: {
                handleStartAccelerometer(request);
                break;
            }
            case ACTION_STOP_ACCELEROMETER: {
                handleStopAccelerometer(request,false);
                break;
            }
            case ACTION_ON_COMPASS_CHANGE: {
                handleCompassChange(request);
                break;
            }
            case ACTION_START_COMPASS: {
                handleCompassStart(request);
                break;
            }
            case ACTION_STOP_COMPASS: {
                handleCompassStop(request,false);
                break;
            }
        }
        // The direct result is always SUCCESS. The real outcome of start and stop reaches the
        // script through request.getCallback().
        return Response.SUCCESS;
    }


    private void handleStopAccelerometer(Request request,boolean isPause) {
        if (request == null) {
            return;
        }
        // An explicit stop clears the saved request, so a later onResume does not restart the
        // stream. A pause keeps it.
        if (!isPause) {
            mSubscribeAccRequest = null;
        }
        CallbackContext callback = getCallbackContext(ACTION_ON_ACCELEROMETER_CHANGE);
        // This answers ERROR if onAccelerometerChange was never sent, because no context is stored
        // under that action.
        if (callback != null && callback instanceof AccelerometerCallbackContext) {
            ((AccelerometerCallbackContext) callback).unregister();
            request.getCallback().callback(Response.SUCCESS);
        } else {
            request.getCallback().callback(Response.ERROR);
        }
    }

    private void handleStartAccelerometer(Request request) {
        if (request == null) {
            return;
        }
        // The request is saved before registration is tried, so onResume retries it even if this
        // attempt fails.
        mSubscribeAccRequest = request;
        CallbackContext callback = getCallbackContext(ACTION_ON_ACCELEROMETER_CHANGE);
        if (callback != null && callback instanceof AccelerometerCallbackContext) {
            try {
                JSONObject params = request.getJSONParams();
                if (params != null) {
                    // A missing interval becomes the optString default and keeps the normal rate.
                    String interval = params.optString(PARAM_INTERVAL);
                    ((AccelerometerCallbackContext) callback).register(interval);
                    // SUCCESS is sent even when register returned early, either because it was
                    // already registered or because no activity was available.
                    request.getCallback().callback(Response.SUCCESS);

                } else {
                    request.getCallback().callback(Response.ERROR);
                }
            } catch (JSONException e) {
                request.getCallback().callback(Response.ERROR);
                e.printStackTrace();
            }
        } else {
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * This must come before startAccelerometer, because start only works on a context stored here.
     */
    private void handleAccelerometerChange(Request request) {
        CallbackContext callback = new AccelerometerCallbackContext(request);
        putCallbackContext(callback);
    }


    private void handleCompassChange(Request request) {
        // The handler is created once, on the main looper, and shared by every compass context.
        // Every CompassCallbackContext is built after this point, so mHandler is set before its
        // register, unregister or callback can run.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    if (msg.what == MESSAGE_COMPASS_INTERVAL) {
                        // A delayed message re-enters the compass path with code 0 and no data.
                        // Neither is used there, because the compass callback reads only its
                        // stored samples.
                        runCallbackContext(ACTION_ON_COMPASS_CHANGE, 0, null);
                    }
                }
            };
        }
        CallbackContext callback = new CompassCallbackContext(request);
        putCallbackContext(callback);
    }

    private void handleCompassStart(Request request) {
        if (request == null) {
            return;
        }
        // Saved before the lookup, so onResume can retry it.
        mSubscribeComRequest = request;
        CallbackContext callback = getCallbackContext(ACTION_ON_COMPASS_CHANGE);
        if (callback != null && callback instanceof CompassCallbackContext) {
            ((CompassCallbackContext) callback).register();
            request.getCallback().callback(Response.SUCCESS);
        } else {
            // This answers ERROR if onCompassChange was never sent, because no compass context
            // exists yet.
            request.getCallback().callback(Response.ERROR);
        }
    }


    private void handleCompassStop(Request request,boolean isPause) {
        if (request == null) {
            return;
        }
        if (!isPause) {
            // As with the accelerometer, only an explicit stop forgets the request.
            mSubscribeComRequest = null;
        }
        CallbackContext callback = getCallbackContext(ACTION_ON_COMPASS_CHANGE);
        if (callback != null && callback instanceof CompassCallbackContext) {
            ((CompassCallbackContext) callback).unregister();
            request.getCallback().callback(Response.SUCCESS);
        } else {
            request.getCallback().callback(Response.ERROR);
        }
    }

    /**
     * Wraps the onAccelerometerChange request and sends each accelerometer event to it as x, y and
     * z values.
     */
    private class AccelerometerCallbackContext extends GameCallbackContext {
        /**
         * Stops a second register call from adding another listener. unregister clears it.
         */
        boolean isRegister;
        SensorEventListener accelerometerListener;

        public AccelerometerCallbackContext(Request request) {
            super(GameAllianceSensorFeature.this, ACTION_ON_ACCELEROMETER_CHANGE, request, true);
        }

        public void register(String interval){
            if (isRegister){
                return;
            }
            //采样间隔，单位微秒
            int delayUs = SensorManager.SENSOR_DELAY_NORMAL;
            // The switch runs only when z.a(interval) is false. Otherwise delayUs stays
            // SENSOR_DELAY_NORMAL.
            if (!z.a(interval)) {
                // "game" gives SENSOR_DELAY_GAME, "ui" gives SENSOR_DELAY_UI, and "normal" or any
                // other value keeps SENSOR_DELAY_NORMAL.
                switch (interval) {
                    case "game": {
                        delayUs = SensorManager.SENSOR_DELAY_GAME;
                        break;
                    }
                    case "ui": {
                        delayUs = SensorManager.SENSOR_DELAY_UI;
                        break;
                    }
                    case "normal":
                    default:
                        break;
                }
            }
            Activity foregroundActivity = GameRuntime.getInstance().getActivity();
            // With no foreground activity nothing is registered, isRegister stays false and no
            // lifecycle listener is added.
            if (foregroundActivity == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) foregroundActivity.
                    getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // A new listener is made on each registration. unregister removes the one stored here.
            accelerometerListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    callback(0,event);
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            // delayUs is passed as a SensorManager delay constant; the framework treats it
            // only as a hint.
            sensorManager.registerListener(accelerometerListener, sensor, delayUs);
            isRegister = true;
            //添加生命周期方法
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        }

        public void unregister(){
            // Without an activity this returns at once and leaves isRegister unchanged.
            Activity foregroundActivity = GameRuntime.getInstance().getActivity();
            if (foregroundActivity == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) foregroundActivity
                    .getSystemService(Context.SENSOR_SERVICE);
            sensorManager.unregisterListener(accelerometerListener);
            isRegister = false;
        }

        @Override
        public void callback(int code, Object data) {
            // onSensorChanged is the only caller shown, and it passes a SensorEvent. For an
            // accelerometer, values 0 to 2 are the accelerations along the device's x, y and z
            // axes in m/s².
            SensorEvent event = (SensorEvent) data;
            try {
                JSONObject object = new JSONObject();
                object.put(PARAM_X, event.values[0]);
                object.put(PARAM_Y, event.values[1]);
                object.put(PARAM_Z, event.values[2]);
                Response response = new Response(object);
                // mRequest is the onAccelerometerChange request, so readings go to that callback
                // and not to the start request.
                mRequest.getCallback().callback(response);
            } catch (JSONException e) {
                LogUtils.logError(TAG, "Fail to callback accelerometer event", e);
            }
        }
        @Override
        public void onDestroy() {
            unregister();
            // Both contexts share mLifeCycle. It is removed only when neither sensor has a saved
            // request left.
            mSubscribeAccRequest = null;
            if (mSubscribeAccRequest == null && mSubscribeComRequest == null) {
                GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            }
            super.onDestroy();
        }

    }
    /**
     * Keeps the latest gravity and geomagnetic vectors and turns them into a heading. Results are
     * limited to one every EVENT_INTERVAL milliseconds.
     */
    private class CompassCallbackContext extends GameCallbackContext {
        private SensorEventListener compassAccelerometerListener;
        private SensorEventListener compassGeomagneticListener;
        private boolean isRegister;
        /**
         * A 3x3 rotation matrix in row-major order, filled by getRotationMatrix. orientation
         * receives azimuth, pitch and roll in radians.
         */
        private float[] compassR = new float[9];
        private float[] orientation = new float[3];
        /**
         * Null until the first sample arrives, and reset by unregister. callback emits nothing
         * until both vectors are present.
         */
        private float[] lastCompassGravity;
        private float[] lastCompassGeomagnetic;
        /**
         * Starting at 0 means the first complete pair is emitted at once, because elapsedRealtime
         * is far past 200 ms by then.
         */
        private long lastCompassChangedAt = 0;

        public CompassCallbackContext(Request request) {
            super(GameAllianceSensorFeature.this, ACTION_ON_COMPASS_CHANGE, request, true);
        }

        public void register(){
            if (isRegister) {
                return;
            }
            Activity foregroundActivity = GameRuntime.getInstance().getActivity();
            if (foregroundActivity == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) foregroundActivity.
                    getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            compassAccelerometerListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The array is allocated once, sized to the event. The values are copied
                    // because the framework may reuse the event object.
                    if (lastCompassGravity == null) {
                        lastCompassGravity = new float[event.values.length];
                    }
                    System.arraycopy(event.values, 0, lastCompassGravity, 0,
                            event.values.length);
                    callback(0, null);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            // 100 is not one of the SensorManager delay constants, so it is taken as a
            // 100-microsecond sampling period. That is a hint the system may not meet.
            sensorManager.registerListener(compassAccelerometerListener, accelerometerSensor,
                    100);
            Sensor magneticFieldSensor =
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            compassGeomagneticListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    if (lastCompassGeomagnetic == null) {
                        lastCompassGeomagnetic = new float[event.values.length];
                    }
                    System.arraycopy(event.values, 0, lastCompassGeomagnetic, 0,
                            event.values.length);
                    callback(0, null);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            sensorManager.registerListener(compassGeomagneticListener, magneticFieldSensor,
                    100);
            isRegister = true;
            //添加生命周期方法
            GameRuntime.getInstance().addLifecycleListener(mLifeCycle);
        }

        public void unregister(){
            Activity foregroundActivity = GameRuntime.getInstance().getActivity();
            if (foregroundActivity == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) foregroundActivity
                    .getSystemService(Context.SENSOR_SERVICE);
            if (compassAccelerometerListener != null) {
                sensorManager.unregisterListener(compassAccelerometerListener);
            }
            // Clearing the samples makes a later register wait for a fresh pair before emitting.
            lastCompassGravity = null;
            if (compassGeomagneticListener != null) {
                sensorManager.unregisterListener(compassGeomagneticListener);
                compassGeomagneticListener = null;
            }
            lastCompassGeomagnetic = null;
            // Drops a pending deferred result, so nothing is delivered after stop or pause.
            mHandler.removeMessages(MESSAGE_COMPASS_INTERVAL);
            isRegister = false;
        }

        @Override
        public void callback(int code, Object data) {
            if (lastCompassGravity == null || lastCompassGeomagnetic == null) {
                return;
            }
            // Time left in the throttle window. If the last emit was at 10,000 ms and now is
            // 10,050, the value is 150 and a message is queued for 150 ms later. At 10,250 it is
            // -50 and the heading is emitted.
            long elapsedTime = lastCompassChangedAt + EVENT_INTERVAL - SystemClock.elapsedRealtime();
            if (elapsedTime <= 0) {
                // The inclination matrix is not needed, so null is passed.
                SensorManager.getRotationMatrix(compassR, null, lastCompassGravity,
                        lastCompassGeomagnetic);
                SensorManager.getOrientation(compassR, orientation);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // orientation[0] is the azimuth in radians, from -π to π.
                    jsonObject.put(PARAM_DIRECTION, orientation[0]);
                    Response callbackAccelerometerResponse = new Response(jsonObject);
                    mRequest.getCallback().callback(callbackAccelerometerResponse);
                    lastCompassChangedAt = SystemClock.elapsedRealtime();
                    // This result replaces any deferred emit queued while waiting, so those
                    // messages are removed.
                    mHandler.removeMessages(MESSAGE_COMPASS_INTERVAL);
                } catch (JSONException e) {
                    // Here a JSONException is rethrown unchecked, while the accelerometer path
                    // logs it instead.
                    throw new RuntimeException(e);
                }
            } else {
                // Each sample inside the window queues one more message. The first one that fires
                // and emits removes the rest.
                mHandler.sendEmptyMessageDelayed(MESSAGE_COMPASS_INTERVAL, elapsedTime);
            }
        }
        @Override
        public void onDestroy() {
            unregister();
            // Forgets the compass request so onResume no longer restarts it.
            mSubscribeComRequest = null;
            if (mSubscribeAccRequest == null && mSubscribeComRequest == null) {
                GameRuntime.getInstance().removeLifecycleListener(mLifeCycle);
            }
            super.onDestroy();
        }

    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
