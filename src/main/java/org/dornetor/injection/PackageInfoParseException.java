/*
 * Checked exception that pairs a message with one of two numeric error codes.
 */
package org.dornetor.injection;

public class PackageInfoParseException extends Exception {
    public int mErrorCode;

    public static final int INVALID_PACKAGE_NAME = 0;
    public static final int INVALID_SIGN_STRING = 1;

    public PackageInfoParseException(int code, String msg) {
        super(msg);
        mErrorCode = code;
    }
}
