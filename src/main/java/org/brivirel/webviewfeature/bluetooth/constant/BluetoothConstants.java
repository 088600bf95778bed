/*
 * Shared values: the standard Client Characteristic Configuration descriptor UUID and one reusable
 * success status.
 */
package org.brivirel.webviewfeature.bluetooth.constant;

import java.util.UUID;

public class BluetoothConstants {
    public static final UUID clientConfigUuid =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final BluetoothStatus success = new BluetoothStatus(0, "SUCCESS");
}
