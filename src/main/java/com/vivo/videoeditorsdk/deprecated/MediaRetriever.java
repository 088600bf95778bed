/*
 * Holds retriever state (sinks, size, pause and run flags, rotation, seek position) and a worker
 * thread type that moves frames from a source to a sink. The thread loops while its own running
 * flag is set. Each pass reads a frame and hands its data, offset, size, timestamp and flags to
 * the sink, or sleeps 20 ms when no frame is ready.
 */
package com.vivo.videoeditorsdk.deprecated;

import com.vivo.videoeditorsdk.util.FrameSource;
import com.vivo.videoeditorsdk.videoeditor.MediaFrame;

import java.nio.ByteBuffer;

public class MediaRetriever {
    public enum MediaRetrieverStatus {
        Idle,
        Started,
        Puase
    }

    String tag = "MediaRetriever";
    FrameSink primarySink = null;
    FrameSink secondarySink = null;
    MediaRetrieverStatus status = MediaRetrieverStatus.Idle;

    int width = 0;
    int height = 0;
    boolean started = false;
    boolean paused = false;

    boolean running = true;
    boolean enabled = true;

    int rotation = 0;

    FrameFeedThread frameThread = null;
    FrameFeedThread seekThread = null;
    class FrameFeedThread extends Thread {
        FrameSource source;
        FrameSink sink;
        /**
         * Defaults to false, so it must be set true before start(), or run() returns at once.
         * Clearing it ends the loop after the current pass.
         */
        boolean running;
        @Override
        public void run() {
            while (running) {
                MediaFrame frame = source.readFrame();
                if (frame != null) {
                    byte[] data = null;
                    ByteBuffer buffer = (ByteBuffer) frame.buffer;
                    // A frame without a buffer reaches the sink with null data. Otherwise the
                    // whole backing array is passed on, and offset and size mark the valid part.
                    if (buffer != null) {
                        data = buffer.array();
                    }
                    sink.onFrame(data, frame.offset, frame.size,
                            frame.presentationTimeUs, frame.flags);
                } else {
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    int frameIndex = 0;
    int targetFrame = -1;
    boolean seeking = false;
}
