package org.brivirel.webviewfeature.bluetooth.callback;

/**
 * The answer of one Bluetooth call: its result (an RSSI, a characteristic's value, or null when
 * the call has none), or an error code (10001 not available, 10002 no device, 10003 connection
 * failed, 10004 no service, 10005 no characteristic, 10006 not connected, 10007 not supported by
 * the characteristic, 10008 system error, 10012 timeout) with a message.
 */
public interface BluetoothErrorCallback {
    void onSuccess(Object result);

    void onError(int code, String message);
}
