/*
 * Holds the code, id, key, package and version of an rpk together with a callback for an int
 * result; each field is set once in the constructor and read through getters, with no setters.
 */
package com.vivo.hybrid.msgcenter;

public class VMCSRequest {
    private int mRpkCode;
    private String mRpkId;
    private String mRpkKey;
    private String mRpkPkg;
    private int mRpkVersion;
    private ResultCallback mCallback;

    public interface ResultCallback {
        void onResult(int result);
    }

    public VMCSRequest(int rpkCode, String rpkId, String rpkKey, String rpkPkg, int rpkVersion, ResultCallback cb) {
        mRpkCode = rpkCode;
        mRpkId = rpkId;
        mRpkKey = rpkKey;
        mRpkPkg = rpkPkg;
        mRpkVersion = rpkVersion;
        mCallback = cb;
    }

    public String getRpkId() {
        return mRpkId;
    }

    public int getRpkCode() {
        return mRpkCode;
    }

    public String getRpkKey() {
        return mRpkKey;
    }

    public String getRpkPkg() {
        return mRpkPkg;
    }

    public int getRpkVersion() {
        return mRpkVersion;
    }

    public ResultCallback getCallback() {
        return mCallback;
    }

    @Override
    public String toString() {
        // Leaves out the rpk code and the callback.
        return "VMCSRequest{" +
                "mRpkId = " + mRpkId +
                ", mRpkKey = " + mRpkKey +
                ", mRpkPkg = " + mRpkPkg +
                ", mRpkVersion = " + mRpkVersion +
                '}';
    }
}
