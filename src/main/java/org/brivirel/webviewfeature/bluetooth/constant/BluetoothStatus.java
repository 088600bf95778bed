/*
 * A numeric code paired with a message that Bluetooth operations return; it has no setters, and
 * code 0 with "SUCCESS" is the success value.
 */
package org.brivirel.webviewfeature.bluetooth.constant;

public class BluetoothStatus {
    private int code;
    private String message;

    public BluetoothStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
