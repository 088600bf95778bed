package com.vivo.ad.mobilead;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Holds data and a timestamp. Whether the buffer can grow depends on bufferMode.
 */
public class DecoderBuffer extends BufferBase {

    // Buffer modes.

    /**
     * Buffers are not allocated.
     */
    private static final int BUFFER_MODE_DEFAULT = 0;
    /**
     * Buffers are allocated with {@link ByteBuffer#allocate(int)}.
     */
    private static final int BUFFER_MODE_DYNAMIC_ALLOCATION = 1;
    /**
     * Buffers are allocated with {@link ByteBuffer#allocateDirect(int)}.
     */
    private static final int BUFFER_MODE_DIRECT_ALLOCATION = 2;

    /**
     * The buffer containing the data, or {@code null} if no buffer has been allocated.
     */
    public ByteBuffer buffer;
    /**
     * The timestamp of the buffer.
     */
    public long timestampUs;


    /**
     * The buffer population mode.
     */
    private final int bufferMode;
    /**
     * The buffer byte info.
     */
    public final BufferInfoHolder bufferInfo = new BufferInfoHolder();

    /**
     * Creates a new instance that does not allocate buffers.
     */
    public static DecoderBuffer createDefault() {
        return new DecoderBuffer(BUFFER_MODE_DEFAULT);
    }

    /**
     * Creates a new instance with the given buffer population mode.
     */
    public DecoderBuffer(int bufferMode) {
        this.bufferMode = bufferMode;
    }

    @Override
    public void clear() {
        super.clear();
        // Resets position and limit but keeps the capacity and the allocated buffer.
        if (buffer != null) {
            ((Buffer) buffer).clear();
        }
    }

    /**
     * Ensures that {@link #buffer} has room for at least {@code capacity} more bytes after its position.
     */
    public void ensureCapacity(int capacity) throws IllegalStateException {
        if (buffer == null) {
            // The first allocation is exactly the requested size.
            buffer = allocateBuffer(capacity);
            return;
        }

        int currentCapacity = buffer.capacity();
        int currentPosition = buffer.position();
        // Example: position 100, capacity 150, need 80. Required is 180, so a 180-byte buffer is
        // allocated, 100 bytes are copied, and writing resumes at 100.
        int requiredCapacity = currentPosition + capacity;
        if (currentCapacity >= requiredCapacity) return;

        ByteBuffer newBuffer = allocateBuffer(requiredCapacity);
        if (currentPosition > 0) {
            ((Buffer) buffer).position(0);
            ((Buffer) buffer).limit(currentPosition);
            // Copy data up to the current position from the old buffer to the new one.
            newBuffer.put(buffer);
        }
        buffer = newBuffer;
    }

    /**
     * Returns whether flag {@code 0x40000000} is set.
     */
    public final boolean hasMaximumCapacity() {
        return hasFlag(1073741824);
    }

    /**
     * Returns whether no buffer is allocated and the buffer mode does not allocate.
     */
    public final boolean isBufferEmpty() {
        return buffer == null && bufferMode == BUFFER_MODE_DEFAULT;
    }

    private ByteBuffer allocateBuffer(int capacity) {
        if (bufferMode == BUFFER_MODE_DYNAMIC_ALLOCATION) {
            return ByteBuffer.allocate(capacity);
        } else if (bufferMode == BUFFER_MODE_DIRECT_ALLOCATION) {
            return ByteBuffer.allocateDirect(capacity);
        } else {
            // Default mode cannot grow, so any need for more room throws.
            int currentCapacity = buffer == null ? 0 : buffer.capacity();
            throw new IllegalStateException(
                    "Buffer too small (" + currentCapacity + " < " + capacity + ")");
        }
    }

    /**
     * Limit becomes the current position and position becomes 0. The buffer must already be
     * allocated.
     */
    public final void flipForRead(){
        ((Buffer) buffer).flip();
    }

}
