package org.brivirel.webviewfeature.bluetooth.connection;

public class BluetoothDeviceConnection {
}
