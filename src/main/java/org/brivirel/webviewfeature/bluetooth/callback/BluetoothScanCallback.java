package org.brivirel.webviewfeature.bluetooth.callback;

public class BluetoothScanCallback {
}
