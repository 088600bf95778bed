package org.brivirel.webviewfeature.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.webviewfeature.bluetooth.callback.BluetoothErrorCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothGattCallback;
import org.brivirel.webviewfeature.bluetooth.constant.BluetoothConstants;

/**
 * One GATT connection to a device: connect opens it and answers once its services are known;
 * readRssi, readCharacteristic, writeCharacteristic and notifyCharacteristic answer when the device
 * does; a characteristic whose notification is on passes each new value to its callback.
 */
public class BluetoothDeviceConnection extends android.bluetooth.BluetoothGattCallback {

    private final String deviceId;
    private final BluetoothConnectionPool pool;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothErrorCallback> readCallbacks = new ConcurrentHashMap<>();
    private final Map<UUID, BluetoothErrorCallback> writeCallbacks = new ConcurrentHashMap<>();
    private final Map<UUID, BluetoothErrorCallback> descriptorCallbacks = new ConcurrentHashMap<>();
    private final Map<UUID, BluetoothGattCallback> notifyCallbacks = new ConcurrentHashMap<>();
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;
    private volatile BluetoothErrorCallback connectCallback;
    private volatile BluetoothErrorCallback rssiCallback;

    BluetoothDeviceConnection(String deviceId, BluetoothConnectionPool pool) {
        this.deviceId = deviceId;
        this.pool = pool;
    }

    void connect(Context context, BluetoothDevice device, BluetoothGattCallback callback, long timeout) {
        connectCallback = callback;
        gatt = device.connectGatt(context, false, this);
        if (gatt == null) {
            answerConnect(10003, "connection fail");
            return;
        }
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!connected && connectCallback != null) {
                        close();
                        answerConnect(10012, "connection timeout");
                    }
                }
            }, timeout);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void readRssi(BluetoothErrorCallback callback) {
        if (!checkConnected(callback)) {
            return;
        }
        rssiCallback = callback;
        if (!gatt.readRemoteRssi()) {
            rssiCallback = null;
            callback.onError(10008, "read rssi fail");
        }
    }

    public void readCharacteristic(String serviceId, String characteristicId, BluetoothGattCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId, callback);
        if (characteristic == null) {
            return;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            callback.onError(10007, "property not support");
            return;
        }
        readCallbacks.put(characteristic.getUuid(), callback);
        if (!gatt.readCharacteristic(characteristic)) {
            readCallbacks.remove(characteristic.getUuid());
            callback.onError(10008, "read characteristic fail");
        }
    }

    public void writeCharacteristic(String serviceId, String characteristicId, byte[] value,
                                    BluetoothGattCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId, callback);
        if (characteristic == null) {
            return;
        }
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if ((characteristic.getProperties() & writable) == 0) {
            callback.onError(10007, "property not support");
            return;
        }
        characteristic.setValue(value);
        writeCallbacks.put(characteristic.getUuid(), callback);
        if (!gatt.writeCharacteristic(characteristic)) {
            writeCallbacks.remove(characteristic.getUuid());
            callback.onError(10008, "write characteristic fail");
        }
    }

    public void notifyCharacteristic(String serviceId, String characteristicId, boolean notify,
                                     BluetoothGattCallback callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characteristicId, callback);
        if (characteristic == null) {
            return;
        }
        int properties = characteristic.getProperties();
        boolean indicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        if (!indicate && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            callback.onError(10007, "property not support");
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, notify)) {
            callback.onError(10008, "set notification fail");
            return;
        }
        UUID uuid = characteristic.getUuid();
        if (notify) {
            notifyCallbacks.put(uuid, callback);
        } else {
            notifyCallbacks.remove(uuid);
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothConstants.clientConfigUuid);
        if (descriptor == null) {
            callback.onSuccess(null);
            return;
        }
        descriptor.setValue(!notify ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        descriptorCallbacks.put(uuid, callback);
        if (!gatt.writeDescriptor(descriptor)) {
            descriptorCallbacks.remove(uuid);
            callback.onError(10008, "write descriptor fail");
        }
    }

    public void close() {
        BluetoothGatt current = gatt;
        connected = false;
        if (current != null) {
            current.disconnect();
            current.close();
        }
        gatt = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (!gatt.discoverServices()) {
                close();
                answerConnect(10003, "discover services fail");
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean wasConnected = connected;
            close();
            answerConnect(10003, "connection fail: " + status);
            if (wasConnected) {
                pool.onConnectionStateChanged(deviceId, false);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connected = true;
            BluetoothErrorCallback callback = connectCallback;
            connectCallback = null;
            if (callback != null) {
                callback.onSuccess(null);
            }
            pool.onConnectionStateChanged(deviceId, true);
        } else {
            close();
            answerConnect(10003, "discover services fail: " + status);
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        BluetoothErrorCallback callback = rssiCallback;
        rssiCallback = null;
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(rssi);
        } else {
            callback.onError(10008, "read rssi fail: " + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        answer(readCallbacks.remove(characteristic.getUuid()), status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        answer(writeCallbacks.remove(characteristic.getUuid()), status, null);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        answer(descriptorCallbacks.remove(descriptor.getCharacteristic().getUuid()), status, null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BluetoothGattCallback callback = notifyCallbacks.get(characteristic.getUuid());
        if (callback != null) {
            callback.onCharacteristicChanged(deviceId, characteristic.getService().getUuid().toString(),
                    characteristic.getUuid().toString(), characteristic.getValue());
        }
    }

    private static void answer(BluetoothErrorCallback callback, int status, Object result) {
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(result);
        } else {
            callback.onError(10008, "gatt error: " + status);
        }
    }

    private void answerConnect(int code, String message) {
        BluetoothErrorCallback callback = connectCallback;
        connectCallback = null;
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    private boolean checkConnected(BluetoothErrorCallback callback) {
        if (!connected || gatt == null) {
            callback.onError(10006, "no connection");
            return false;
        }
        return true;
    }

    private BluetoothGattCharacteristic findCharacteristic(String serviceId, String characteristicId,
                                                           BluetoothErrorCallback callback) {
        if (!checkConnected(callback)) {
            return null;
        }
        BluetoothGattService service;
        BluetoothGattCharacteristic characteristic;
        try {
            service = gatt.getService(UUID.fromString(serviceId));
            if (service == null) {
                callback.onError(10004, "no service");
                return null;
            }
            characteristic = service.getCharacteristic(UUID.fromString(characteristicId));
        } catch (IllegalArgumentException e) {
            callback.onError(10004, "invalid uuid");
            return null;
        }
        if (characteristic == null) {
            callback.onError(10005, "no characteristic");
        }
        return characteristic;
    }
}
