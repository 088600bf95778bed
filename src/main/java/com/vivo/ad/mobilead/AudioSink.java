/*
 * Defines an audio output that is configured with a sample rate, channel count and encoding, fed
 * buffers, then drained, reset or flushed; configure throws for formats it cannot handle.
 */
package com.vivo.ad.mobilead;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public interface AudioSink {
    boolean configure(int sampleRate, int channelCount, int encoding) throws InitializationException;
    void handleBuffer(ByteBuffer buffer);
    ByteBuffer getOutputBuffer();
    boolean isEnded();
    void playToEndOfStream();
    boolean hasPendingData();
    int getCurrentPositionUs();
    void reset();
    void flush();
    int getAudioSessionId();

    final class InitializationException extends Exception {
        public InitializationException(int sampleRate, int channelCount, int encoding) {
            super("Unhandled format: " + sampleRate + " Hz, " + channelCount + " channels in encoding " + encoding);
        }
    }
    /**
     * Zero-capacity direct buffer in native byte order, shared as an empty value.
     */
    ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
