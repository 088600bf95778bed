// Stand-in for com.eclipsesource.v8.utils.typedarrays.ArrayBuffer of J2V8: the bytes of a script's
// ArrayBuffer in a direct buffer.
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

public class ArrayBuffer {

    private final ByteBuffer byteBuffer;

    public ArrayBuffer(byte[] src) {
        byteBuffer = ByteBuffer.allocateDirect(src.length);
        byteBuffer.put(src, 0, src.length);
    }

    public ArrayBuffer(ByteBuffer byteBuffer) {
        if (!byteBuffer.isDirect()) {
            throw new IllegalArgumentException("ByteBuffer must be a allocated as a direct ByteBuffer");
        }
        this.byteBuffer = byteBuffer;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public byte getByte(int index) {
        return byteBuffer.get(index);
    }

    public int limit() {
        return byteBuffer.limit();
    }
}
