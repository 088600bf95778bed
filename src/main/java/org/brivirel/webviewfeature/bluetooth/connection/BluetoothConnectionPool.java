package org.brivirel.webviewfeature.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.webviewfeature.bluetooth.BluetoothManager;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothConnectionListener;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothGattCallback;
import org.brivirel.webviewfeature.bluetooth.callback.BluetoothScanCallback;

/**
 * The app's connections to Bluetooth LE devices, by device id (the device's address): connect
 * opens one (an open one answers at once), getConnection finds it, close ends them all. The
 * connection listeners hear each device connect and disconnect; the scan callbacks hear the
 * devices a scan finds.
 */
public class BluetoothConnectionPool {

    private static final BluetoothConnectionPool INSTANCE = new BluetoothConnectionPool();

    private final Map<String, BluetoothDeviceConnection> connections = new ConcurrentHashMap<>();
    private final List<BluetoothScanCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    private final List<BluetoothConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private Context context;

    public static BluetoothConnectionPool getInstance() {
        return INSTANCE;
    }

    /** Connects to deviceId; with a timeout above 0 ms, a connection not made by then fails (10012). */
    public void connect(Context context, String deviceId, BluetoothGattCallback callback, long timeout) {
        this.context = context.getApplicationContext();
        BluetoothDeviceConnection connection = connections.get(deviceId);
        if (connection != null && connection.isConnected()) {
            callback.onSuccess(null);
            return;
        }
        BluetoothAdapter adapter = BluetoothManager.getInstance().getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callback.onError(10001, "not available");
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(deviceId)) {
            callback.onError(10002, "no device");
            return;
        }
        if (connection != null) {
            connection.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(deviceId);
        connection = new BluetoothDeviceConnection(deviceId, this);
        connections.put(deviceId, connection);
        connection.connect(this.context, device, callback, timeout);
    }

    /** Connects with the context of the last connect, and no timeout. */
    public void connectDevice(String deviceId, BluetoothGattCallback callback) {
        if (context == null) {
            callback.onError(10000, "not init");
            return;
        }
        connect(context, deviceId, callback, 0);
    }

    public void addScanCallback(BluetoothScanCallback callback) {
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    /** Tells the scan callbacks of a device a scan found. */
    public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        for (BluetoothScanCallback callback : scanCallbacks) {
            callback.onDeviceFound(device, rssi, scanRecord);
        }
    }

    public void addConnectionListener(BluetoothConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public BluetoothDeviceConnection getConnection(String deviceId) {
        return deviceId == null ? null : connections.get(deviceId);
    }

    public List<BluetoothGatt> getConnectedGatts() {
        List<BluetoothGatt> gatts = new ArrayList<>();
        for (BluetoothDeviceConnection connection : connections.values()) {
            if (connection.isConnected() && connection.getGatt() != null) {
                gatts.add(connection.getGatt());
            }
        }
        return gatts;
    }

    /** Ends every connection and forgets the listeners and scan callbacks. */
    public void close() {
        for (BluetoothDeviceConnection connection : connections.values()) {
            connection.close();
        }
        connections.clear();
        scanCallbacks.clear();
        connectionListeners.clear();
    }

    void onConnectionStateChanged(String deviceId, boolean connected) {
        if (!connected) {
            connections.remove(deviceId);
        }
        for (BluetoothConnectionListener listener : connectionListeners) {
            listener.onConnectionStateChanged(deviceId, connected);
        }
    }
}
