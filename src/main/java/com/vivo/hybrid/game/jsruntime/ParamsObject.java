/*
 * Carries string parameters and a byte buffer from the game engine to the bridge, with flags that
 * record which parts were actually supplied. The buffer field is shared by two setters, and each
 * setter raises a different flag.
 */
package com.vivo.hybrid.game.jsruntime;

import java.util.Arrays;

/**
 * Used for binary data transfer from game engine.
 */
public class ParamsObject {

    private boolean mHasString;
    private String[] mDataString;

    private boolean mHasArrayBuffer;
    /**
     * setUnit8Array fills the same buffer field but raises this flag instead of mHasArrayBuffer.
     * hasArrayBuffer, toString and ParamsRequest therefore do not see a buffer set only that way.
     */
    private boolean mIsUnit8Array;
    private byte[] mDataArrayBuffer;

    public boolean hasArrayBuffer() {
        return mHasArrayBuffer;
    }

    public boolean hasUnit8Array() {
        return mIsUnit8Array;
    }

    public byte[] getArrayBuffer() {
        return mDataArrayBuffer;
    }

    public void setArrayBuffer(byte[] arrayBuffer) {
        // A null or empty array is ignored and leaves any earlier buffer and flag as they were.
        if (arrayBuffer != null && arrayBuffer.length > 0) {
            mDataArrayBuffer = arrayBuffer;
            mHasArrayBuffer = true;
        }
    }

    public void setUnit8Array(byte[] unit8Array) {
        if (unit8Array != null && unit8Array.length > 0) {
            mDataArrayBuffer = unit8Array;
            mIsUnit8Array = true;
        }
    }

    public boolean hasString() {
        return mHasString;
    }

    public String[] getDataString() {
        return mDataString;
    }

    public void setDataString(String... dataStrings) {
        // Only an explicit null array is rejected. Zero arguments still set mHasString with an
        // empty array, and a single null String arrives as [null].
        if (dataStrings == null) {
            return;
        }
        mDataString = dataStrings;
        mHasString = true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20);
        if (mHasString) {
            sb.append("mDataString: ");
            sb.append(Arrays.toString(mDataString));
        }

        if (mHasArrayBuffer) {
            sb.append(" mDataArrayBuffer: ");
            sb.append(Arrays.toString(mDataArrayBuffer));
        }
        return sb.toString();
    }
}
