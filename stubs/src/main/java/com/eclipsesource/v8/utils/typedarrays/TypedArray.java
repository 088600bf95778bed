// Stand-in for com.eclipsesource.v8.utils.typedarrays.TypedArray of J2V8: a typed view of an
// ArrayBuffer's bytes. The code only tests values against it.
package com.eclipsesource.v8.utils.typedarrays;

import java.nio.ByteBuffer;

public abstract class TypedArray {

    protected final ByteBuffer buffer;

    protected TypedArray(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    public abstract int length();
}
