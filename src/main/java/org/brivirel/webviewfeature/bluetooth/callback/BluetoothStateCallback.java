package org.brivirel.webviewfeature.bluetooth.callback;

/** The adapter turned on or off: whether Bluetooth is available, and whether a scan runs. */
public interface BluetoothStateCallback {
    void onStateChanged(boolean available, boolean discovering);
}
