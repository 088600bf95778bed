package com.vivo.push.util;

/**
 * Thrown when the push client cannot be initialized.
 */
public class VivoPushException extends Exception {
    private final int code;

    public VivoPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
