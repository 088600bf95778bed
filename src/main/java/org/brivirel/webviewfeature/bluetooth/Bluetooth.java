package org.brivirel.webviewfeature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.eclipsesource.v8.utils.typedarrays.ArrayBuffer;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.serialize.JsObject;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewfeature.bluetooth.advertise.AdvertiseDataParser;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothConnectionListener;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothGattCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothStateCallback;
import org.brivirel.webviewfeature.bluetooth.connection.BluetoothConnectionPool;
import org.brivirel.webviewfeature.bluetooth.connection.BluetoothDeviceConnection;
import org.brivirel.webviewfeature.bluetooth.constant.BluetoothStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "system.bluetooth" feature over the BluetoothManager: the adapter opened and closed, BLE
 * scans whose devices go to the onBluetoothDeviceFound listeners, connections, the services and
 * characteristics of a connected device, and its characteristics read, written and notified
 * (values go to the onBLECharacteristicValueChange listeners). Errors answer the manager's codes
 * (10000 not init, 10001 not available, 10002 no device, 10004 no service, 10005 no
 * characteristic ...). Byte values travel to the page as hex text.
 */
public class Bluetooth extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.bluetooth";
    private static final Response2 NOT_INIT = new Response2(10000, "not init");
    private static final Response2 NOT_AVAILABLE = new Response2(10001, "not available");
    private static final Response2 NO_DEVICE = new Response2(10002, "no device");

    private final Map<String, JSONObject> mDevices = new ConcurrentHashMap<>();
    private final List<Callback2> mDeviceFoundListeners = new CopyOnWriteArrayList<>();
    private final List<Callback2> mStateListeners = new CopyOnWriteArrayList<>();
    private final List<Callback2> mValueListeners = new CopyOnWriteArrayList<>();
    private final List<Callback2> mConnectionListeners = new CopyOnWriteArrayList<>();
    private volatile Context mContext;
    private boolean mConnectionListenerAdded;

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            pool().onDeviceFound(device, rssi, scanRecord);
            try {
                JSONObject found = new JSONObject().put("deviceId", device.getAddress())
                        .put("name", device.getName() == null ? "" : device.getName())
                        .put("RSSI", rssi)
                        .put("advertisData", toHex(scanRecord));
                for (AdvertiseDataParser.AdStructure structure
                        : AdvertiseDataParser.parseAdStructures(scanRecord)) {
                    // 0x09 is the complete local name of the advertisement.
                    if (structure.getType() == 0x09 && structure.getValue() instanceof String) {
                        found.put("localName", (String) structure.getValue());
                    }
                }
                mDevices.put(device.getAddress(), found);
                notifyListeners(mDeviceFoundListeners,
                        new JSONObject().put("devices", new JSONArray().put(found)));
            } catch (JSONException | RuntimeException e) {
                android.util.Log.e(FEATURE_NAME, "found device not read", e);
            }
        }
    };

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        String action = request.getAction();
        JSONObject params = request.getParams();
        BluetoothManager manager = BluetoothManager.getInstance();
        switch (action) {
            case "openBluetoothAdapter":
                return open(request.getSource().getContext().getApplicationContext(), manager);
            case "onBluetoothDeviceFound":
                mDeviceFoundListeners.add(request.getCallback());
                return null;
            case "onBluetoothAdapterStateChange":
                mStateListeners.add(request.getCallback());
                return null;
            case "onBLECharacteristicValueChange":
                mValueListeners.add(request.getCallback());
                return null;
            case "onBLEConnectionStateChange":
                mConnectionListeners.add(request.getCallback());
                return null;
            default:
                break;
        }
        if (mContext == null) {
            return NOT_INIT;
        }
        String deviceId = params.optString("deviceId");
        switch (action) {
            case "closeBluetoothAdapter":
                manager.close();
                manager.unregisterStateReceiver(mContext);
                manager.setStateCallback(null);
                mContext = null;
                mDevices.clear();
                return Response2.SUCCESS;
            case "startBluetoothDevicesDiscovery": {
                JSONArray services = params.optJSONArray("services");
                UUID[] uuids = null;
                if (services != null && services.length() > 0) {
                    uuids = new UUID[services.length()];
                    for (int i = 0; i < uuids.length; i++) {
                        uuids[i] = AdvertiseDataParser.toUuid(services.getString(i));
                    }
                }
                return toResponse(manager.startScan(mScanCallback, uuids));
            }
            case "stopBluetoothDevicesDiscovery":
                manager.stopScan();
                return Response2.SUCCESS;
            case "getBluetoothDevices": {
                JSONArray devices = new JSONArray();
                for (JSONObject device : mDevices.values()) {
                    devices.put(device);
                }
                return new Response2(new JSONObject().put("devices", devices));
            }
            case "getBluetoothAdapterState":
                return new Response2(new JSONObject().put("available", manager.isBluetoothEnabled())
                        .put("discovering", manager.isScanning()));
            case "createBLEConnection":
                manager.connect(mContext, deviceId, answer(request), params.optLong("timeout", 0));
                return null;
            case "closeBLEConnection": {
                if (pool().getConnection(deviceId) == null) {
                    return NO_DEVICE;
                }
                pool().getConnection(deviceId).close();
                notifyListeners(mConnectionListeners,
                        new JSONObject().put("deviceId", deviceId).put("connected", false));
                return Response2.SUCCESS;
            }
            case "readBLECharacteristicValue":
                manager.readCharacteristic(deviceId, params.optString("serviceId"),
                        params.optString("characteristicId"), answer(request));
                return null;
            case "writeBLECharacteristicValue": {
                byte[] value = readValue(request);
                if (value == null) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "value is required");
                }
                manager.writeCharacteristic(deviceId, params.optString("serviceId"),
                        params.optString("characteristicId"), value, answer(request));
                return null;
            }
            case "notifyBLECharacteristicValueChange":
                manager.notifyCharacteristic(deviceId, params.optString("serviceId"),
                        params.optString("characteristicId"), params.optBoolean("state"),
                        answer(request));
                return null;
            case "getBLEDeviceServices":
                return getServices(deviceId, null);
            case "getBLEDeviceCharacteristics":
                return getServices(deviceId, params.optString("serviceId"));
            case "getConnectedBluetoothDevices": {
                JSONArray devices = new JSONArray();
                for (BluetoothGatt gatt : manager.getConnectedGatts()) {
                    BluetoothDevice device = gatt.getDevice();
                    devices.put(new JSONObject().put("deviceId", device.getAddress())
                            .put("name", device.getName() == null ? "" : device.getName()));
                }
                return new Response2(new JSONObject().put("devices", devices));
            }
            default:
                return super.invokeInner(request);
        }
    }

    private synchronized Response2 open(Context context, BluetoothManager manager) {
        if (manager.getAdapter() == null || !manager.isBluetoothEnabled()) {
            return NOT_AVAILABLE;
        }
        if (mContext != null) {
            return Response2.SUCCESS;
        }
        manager.registerStateReceiver(context);
        manager.setStateCallback(new BluetoothStateCallback() {
            @Override
            public void onStateChanged(boolean available, boolean discovering) {
                try {
                    notifyListeners(mStateListeners, new JSONObject()
                            .put("available", available).put("discovering", discovering));
                } catch (JSONException e) {
                    android.util.Log.e(FEATURE_NAME, "adapter state not sent", e);
                }
            }
        });
        if (!mConnectionListenerAdded) {
            mConnectionListenerAdded = true;
            manager.addConnectionListener(new BluetoothConnectionListener() {
                @Override
                public void onConnectionStateChanged(String deviceId, boolean connected) {
                    try {
                        notifyListeners(mConnectionListeners, new JSONObject()
                                .put("deviceId", deviceId).put("connected", connected));
                    } catch (JSONException e) {
                        android.util.Log.e(FEATURE_NAME, "connection state not sent", e);
                    }
                }
            });
        }
        mContext = context;
        return Response2.SUCCESS;
    }

    /**
     * The services of the connected device, or with serviceId the characteristics of that service
     * with their properties.
     */
    private Response2 getServices(String deviceId, String serviceId) throws JSONException {
        BluetoothDeviceConnection connection =
                pool().getConnection(deviceId);
        if (connection == null || !connection.isConnected() || connection.getGatt() == null) {
            return NO_DEVICE;
        }
        BluetoothGatt gatt = connection.getGatt();
        if (serviceId == null) {
            JSONArray services = new JSONArray();
            for (BluetoothGattService service : gatt.getServices()) {
                services.put(new JSONObject().put("uuid", service.getUuid().toString().toUpperCase())
                        .put("isPrimary", service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY));
            }
            return new Response2(new JSONObject().put("services", services));
        }
        BluetoothGattService service = TextUtils.isEmpty(serviceId) ? null
                : gatt.getService(AdvertiseDataParser.toUuid(serviceId));
        if (service == null) {
            return new Response2(10004, "no service");
        }
        JSONArray characteristics = new JSONArray();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            int properties = characteristic.getProperties();
            characteristics.put(new JSONObject()
                    .put("uuid", characteristic.getUuid().toString().toUpperCase())
                    .put("properties", new JSONObject()
                            .put("read", (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
                            .put("write", (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                            .put("notify", (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                            .put("indicate",
                                    (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)));
        }
        return new Response2(new JSONObject().put("characteristics", characteristics));
    }

    /**
     * The request's answer from the manager: success or its error; a value read or notified goes
     * to the onBLECharacteristicValueChange listeners.
     */
    private BluetoothGattCallback answer(final Request2 request) {
        final JSONObject params = request.getParams();
        return new BluetoothGattCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof byte[]) {
                    onCharacteristicChanged(params.optString("deviceId"),
                            params.optString("serviceId"), params.optString("characteristicId"),
                            (byte[]) result);
                }
                request.getCallback().callback(Response2.SUCCESS);
            }

            @Override
            public void onError(int code, String message) {
                request.getCallback().callback(new Response2(code, message));
            }

            @Override
            public void onCharacteristicChanged(String deviceId, String serviceId,
                    String characteristicId, byte[] value) {
                try {
                    notifyListeners(mValueListeners, new JSONObject()
                            .put("deviceId", deviceId).put("serviceId", serviceId)
                            .put("characteristicId", characteristicId).put("value", toHex(value)));
                } catch (JSONException e) {
                    android.util.Log.e(FEATURE_NAME, "value not sent", e);
                }
            }
        };
    }

    /** The bytes to write: the page's ArrayBuffer "value", else hex text under that name. */
    private static byte[] readValue(Request2 request) {
        JsObject jsParams = request.getSerializeParams();
        Object value = jsParams == null ? null : jsParams.opt("value");
        if (value instanceof ArrayBuffer) {
            ByteBuffer buffer = ((ArrayBuffer) value).getByteBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.duplicate().get(bytes);
            return bytes;
        }
        String hex = request.getParams().optString("value");
        if (TextUtils.isEmpty(hex) || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
        }
        return hex.toString();
    }

    private static Response2 toResponse(BluetoothStatus status) {
        return status.getCode() == 0 ? Response2.SUCCESS
                : new Response2(status.getCode(), status.getMessage());
    }

    private void notifyListeners(List<Callback2> listeners, JSONObject data) {
        for (Callback2 listener : listeners) {
            listener.callback(new Response2(data));
        }
    }

    private static BluetoothConnectionPool pool() {
        return BluetoothConnectionPool.getInstance();
    }
}
