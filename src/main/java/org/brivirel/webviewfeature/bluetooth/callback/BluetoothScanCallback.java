package org.brivirel.webviewfeature.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

/** A device a scan found, with its signal strength and advertisement. */
public interface BluetoothScanCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
