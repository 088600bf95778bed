// Stand-in for com.eclipsesource.v8.V8ArrayBuffer of J2V8: a script's ArrayBuffer over the bytes of
// a direct buffer, kept on the Java side.
package com.eclipsesource.v8;

import java.nio.ByteBuffer;

public class V8ArrayBuffer extends V8Object {

    private final ByteBuffer byteBuffer;

    public V8ArrayBuffer(V8 v8, ByteBuffer byteBuffer) {
        super(v8);
        this.byteBuffer = byteBuffer;
    }

    public ByteBuffer getBackingStore() {
        return byteBuffer;
    }
}
