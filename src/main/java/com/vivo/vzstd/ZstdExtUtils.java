/*
 * Java side of a native zstd library. It loads the library with a bounded number of retries and
 * exposes decompression-stream creation, in-place decoding and cleanup. A caller creates a stream
 * handle, decodes chunks against it while reading back the offsets, and then frees it. Every call
 * passes the same native handle.
 */
package com.vivo.vzstd;

import android.util.Log;

public class ZstdExtUtils {
    static {
        // The static fields below have no initializers, so the values set here are not overwritten
        // afterwards. TAG is a compile-time constant, so it is already usable at this point.
        ensureLoaded();
    }

    private static final String TAG = "V-AppStore.ZstdExtUtils";
    private static boolean loaded;
    private static int loadAttempts;

    static public boolean ensureLoaded() {
        // Allows at most five load attempts in total. After that it keeps returning false without
        // retrying, and once loaded it never loads again.
        if (!loaded && loadAttempts < 5) {
            loadAttempts++;
            try {
                System.loadLibrary("zstd_ext");
                loaded = true;
                Log.d(TAG, "load library finish ");
            } catch (Throwable e) {
                Log.e(TAG, "load failed ", e);
                loaded = false;
            }
        }
        return loaded;
    }

    static private native byte[] zstdExtSaveDStreamNative(long streamHandle);
    static private native long zstdExtCreateCStreamNative(int level, int maxWindowLog);
    static private native void zstdExtLoadDictInitNative(long streamHandle);
    static private native void zstdExtLoadDictNative(long streamHandle, byte[] dictBufOrLength);
    static private native void zstdExtLoadDictFinishNative(long streamHandle) throws ZstdException;
    static private native byte[] zstdExtEncodeNative(long streamHandle, byte[] input, int bufSize) throws ZstdException;
    static private native byte[] zstdExtEncodeFinishNative(long streamHandle) throws ZstdException;
    static private native void zstdExtFreeCStreamNative(long streamHandle);
    static private native long zstdExtCreateDStreamNative();
    static private native void zstdExtLoadDStreamNative(long streamHandle, byte[] dictBuf);
    static private native byte[] zstdExtDecodeNative(long streamHandle, byte[] input, int bufSize) throws ZstdException;
    static private native void zstdExtFreeDStreamNative(long streamHandle);
    static private native int zstdExtDecodeInplaceNative(long streamHandle, byte[] input, int inputStart, int inputSize, byte[] output, int outputStart, int outputSize);
    static private native int zstdExtGetInplaceInputOffsetNative(long streamHandle);
    static private native int zstdExtGetInplaceOutputOffsetNative(long streamHandle);
    static private native int zstdInvokeCliNative(String[] cmd);
    static private native String zstdErrorString(int e);

    static public long createDStream() throws ZstdException {
        if(!ensureLoaded())
            throw new ZstdException("loading error!");
        return zstdExtCreateDStreamNative();
    }

    static public void freeDStream(long streamHandle) throws ZstdException {
        if(!ensureLoaded())
            throw new ZstdException("loading error!");
        zstdExtFreeDStreamNative(streamHandle);
    }

    /**
     * This path does not call ensureLoaded, so the library must already be loaded, for example by
     * an earlier createDStream.
     */
    static public int decodeInplace(long streamHandle, byte[] input, int inputStart, int inputSize, byte[] output, int outputStart, int outputSize) throws ZstdException {
        int ret = zstdExtDecodeInplaceNative(streamHandle, input, inputStart, inputSize, output, outputStart, outputSize);
        if (ret != 0) {
            // The "code_text" message shape lets ZstdException parse ret back into its errorCode.
            throw new ZstdException(Integer.toString(ret) + "_" + zstdErrorString(ret));
        }
        // On success this returns the native output offset. Callers that decode into the output
        // from index 0 use it as the number of decoded bytes.
        return getInplaceOutputOffset(streamHandle);
    }

    /**
     * Callers use this as the input index to resume from on the next decodeInplace call.
     */
    static public int getInplaceInputOffset(long streamHandle) {
        return zstdExtGetInplaceInputOffsetNative(streamHandle);
    }

    static public int getInplaceOutputOffset(long streamHandle) {
        return zstdExtGetInplaceOutputOffsetNative(streamHandle);
    }
}
