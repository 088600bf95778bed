package org.brivirel.vcard.features;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.vcard.bridge.BridgeCallback;
import org.brivirel.vcard.bridge.BridgeResponse;
import org.brivirel.vcard.bridge.HandOnFeature;
import org.brivirel.vcard.bridge.RequestContext;
import org.json.JSONObject;

/**
 * system.sensor of a card. The accelerometer {x, y, z} and compass {direction} readings are the
 * web-view Sensor's (started, then listened to); it keeps its listeners until it goes, so each
 * subscription takes a Sensor of its own and drops the one before. The proximity {distance}, light
 * {intensity} and step counter {steps} readings, which it lacks, come from the device's sensor of
 * that kind. unsubscribe... ends the kind's readings.
 */
public class Sensor extends HandOnFeature {
    private static final String START = "start";
    private final Map<String, org.brivirel.webviewfeature.Sensor> webSensors = new HashMap<>();
    private final Map<String, SensorEventListener> deviceListeners = new HashMap<>();

    public Sensor() {
        super(new org.brivirel.webviewfeature.Sensor());
    }

    @Override
    public String getName() {
        return "system.sensor";
    }

    /** The kind a subscribe or unsubscribe action names: Accelerometer, Compass ... */
    private static String kindOf(String action) {
        return action.substring(action.indexOf("ubscribe") + "ubscribe".length());
    }

    @Override
    protected synchronized org.brivirel.bridge.FeatureExtension getTarget(String action) {
        org.brivirel.webviewfeature.Sensor sensor = webSensors.get(kindOf(action));
        return sensor != null ? sensor : super.getTarget(action);
    }

    @Override
    protected String getTargetAction(RequestContext request) {
        String kind = kindOf(request.getAction());
        return request.getAction().startsWith(START) ? "start" + kind : "on" + kind + "Change";
    }

    @Override
    protected boolean answersLater(String action) {
        return true;
    }

    @Override
    protected synchronized BridgeResponse invoke(RequestContext request) throws Exception {
        String action = request.getAction();
        String kind = kindOf(action);
        // a subscription replaces the one before; unsubscribe only ends it
        org.brivirel.webviewfeature.Sensor old = webSensors.remove(kind);
        if (old != null) {
            old.dispose(false);
        }
        SensorEventListener listener = deviceListeners.remove(kind);
        SensorManager manager = (SensorManager) request.getApplicationContext().getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        if (listener != null) {
            manager.unregisterListener(listener);
        }
        if (action.startsWith("unsubscribe")) {
            return BridgeResponse.SUCCESS;
        }
        if ("Accelerometer".equals(kind) || "Compass".equals(kind)) {
            webSensors.put(kind, new org.brivirel.webviewfeature.Sensor());
            BridgeResponse started;
            request.setAction(START + action);
            try {
                started = super.invoke(request);
            } finally {
                request.setAction(action);
            }
            if (started.getCode() != BridgeResponse.CODE_SUCCESS) {
                request.getCallback().callback(started);
                return BridgeResponse.NO_RESULT;
            }
            return super.invoke(request);
        }
        return subscribeDevice(request, manager, kind);
    }

    private BridgeResponse subscribeDevice(RequestContext request, SensorManager manager,
            final String kind) {
        int type = "Proximity".equals(kind) ? android.hardware.Sensor.TYPE_PROXIMITY
                : "Light".equals(kind) ? android.hardware.Sensor.TYPE_LIGHT
                : android.hardware.Sensor.TYPE_STEP_COUNTER;
        final BridgeCallback callback = request.getCallback();
        android.hardware.Sensor sensor = manager == null ? null : manager.getDefaultSensor(type);
        if (sensor == null) {
            callback.callback(new BridgeResponse(BridgeResponse.CODE_GENERIC_ERROR,
                    kind + " sensor not supported"));
            return BridgeResponse.NO_RESULT;
        }
        final String key = "Proximity".equals(kind) ? "distance"
                : "Light".equals(kind) ? "intensity" : "steps";
        SensorEventListener listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                try {
                    JSONObject reading = new JSONObject();
                    if ("steps".equals(key)) {
                        reading.put(key, (long) event.values[0]);
                    } else {
                        reading.put(key, event.values[0]);
                    }
                    callback.callback(new BridgeResponse(reading));
                } catch (Exception e) {
                    android.util.Log.e("Sensor", "sensor reading not built", e);
                }
            }

            @Override
            public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
            }
        };
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        deviceListeners.put(kind, listener);
        return BridgeResponse.NO_RESULT;
    }

    @Override
    public synchronized void release(boolean destroy) {
        super.release(destroy);
        if (!destroy) {
            return;
        }
        for (org.brivirel.webviewfeature.Sensor sensor : webSensors.values()) {
            sensor.dispose(false);
        }
        webSensors.clear();
        for (SensorEventListener listener : deviceListeners.values()) {
            SensorManager manager = (SensorManager) org.brivirel.vcard.runtime.ContextProvider
                    .getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(listener);
        }
        deviceListeners.clear();
    }
}
