package com.vivo.hybrid.common.data;

/** Thrown where encrypted or signed data cannot be read, or a server answers with a failure code. */
public class CryptoException extends Exception {
    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
