package org.brivirel.webviewfeature.bluetooth.callback;

/** A device connected or disconnected. */
public interface BluetoothConnectionListener {
    void onConnectionStateChanged(String deviceId, boolean connected);
}
