package org.dornetor.cache;

/** A failure to fetch, install or update an app package, with the code that tells which. */
public class AppException extends Exception {

    private final int code;

    public AppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
