/*
 * Declares native color-conversion entry points implemented in a JNI library, which the static
 * block loads when the class initializes.
 */
package com.vivo.videoeditorsdk.deprecated;

import java.nio.ByteBuffer;

public class DefaultColorConvert extends ColorConvert {
    static {
        System.loadLibrary("VideoEditorSDK_jni");
    }
    static native void encodeYUV420SPC(byte[] bmpArr, int[] rgbArr, int width, int height);

    public static native ByteBuffer RGB2YUV420P(byte[] pixels, int width, int height, int scanline);
}
