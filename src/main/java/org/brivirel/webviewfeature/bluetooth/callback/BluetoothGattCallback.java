package org.brivirel.webviewfeature.bluetooth.callback;

/**
 * The answer of a call on a device's connection; the callback of a notification that was turned
 * on also hears each new value of the characteristic.
 */
public interface BluetoothGattCallback extends BluetoothErrorCallback {
    void onCharacteristicChanged(String deviceId, String serviceId, String characteristicId,
                                 byte[] value);
}
