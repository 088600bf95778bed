/*
 * Wraps an Android MediaCodec encoder as an EncoderSource. The constructor creates and configures
 * the codec. initialize() starts a looper thread that runs the codec in callback mode, and
 * release() quits that thread, which then stops and releases the codec. Raw input comes either
 * through the Surface from getInputSurface() or as samples passed to write(), which wait in
 * inputQueue until the codec offers an input buffer. Encoded buffers become samples in
 * outputQueue; consumers take them with getFrame() and hand each back with releaseFrame(). Errors
 * and format changes go out through the MediaTrackListener.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.vivo.videoeditorsdk.util.AudioDumper;
import com.vivo.videoeditorsdk.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaEncoderSource implements EncoderSource {
    static String TAG="MediaCodecSource";
    static String AUDIO_MIME = "audio/mp4a-latm";
    static int DEFAULT_FRAME_RATE = 25;
    String mimeType;
    boolean isVideo = false;
    MediaFormat format;

    MediaCodec codec;
    List<MediaSample> inputQueue;
    List<MediaSample> outputQueue;
    /**
     * Set by either EOS signal. In buffer mode it tells onInputBufferAvailable to queue an empty
     * end-of-stream buffer once inputQueue has drained.
     */
    boolean inputEos = false;
    boolean outputEos = false;
    /**
     * Set by getInputSurface(); when true, end of input is also sent to the codec directly rather
     * than only through a flagged buffer.
     */
    boolean surfaceRequested = false;
    /**
     * True only when both createEncoderByType and configure succeeded; the factory methods return
     * null otherwise.
     */
    boolean configured = false;
    /**
     * Once release() sets this, the input loop and the output callback stop handling buffers, and
     * initialize() will not start a thread.
     */
    boolean released = false;

    MediaTrack.MediaTrackListener listener;
    Lock lock;
    Lock threadLock;
    Lock outputLock;
    Condition outputAvailable;
    EncoderThread encoderThread;

    AudioDumper sampleSink = null;
    /**
     * Presentation time in microseconds of the last frame announced through signalEos(long); -1
     * means none, so no output frame is force-marked as end of stream.
     */
    long lastFramePts = -1;

    public boolean isConfigured(){
        return configured;
    }
    public MediaEncoderSource(String mime, MediaFormat outputFormat){
        mimeType = mime;
        format = outputFormat;
        lock = new ReentrantLock();
        isVideo = mimeType.startsWith("video");
        inputQueue = new LinkedList<MediaSample>();
        outputQueue = new LinkedList<MediaSample>();
        outputLock = new ReentrantLock();
        outputAvailable = outputLock.newCondition();
        threadLock =  new ReentrantLock();
        // Any failure while creating or configuring leaves configured false instead of throwing.
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
            Logger.info(TAG, "EncoderThreadWrapper " + mimeType + " configure mediacodec");
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            configured = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setListener(MediaTrack.MediaTrackListener listener){
        this.listener = listener;
    }

    @Override
    public void initialize() {
        try {
            lock.lock();
            // Repeated calls do nothing, and a released source never gets a thread.
            if(released || encoderThread != null){
                return;
            }
            encoderThread = new EncoderThread();
            // Blocks until the new thread has run its startup block, which either starts the codec
            // in callback mode or gives up because codec is null.
            encoderThread.startAndWait();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release(){
        try{
            lock.lock();
            released = true;
            if (encoderThread != null){
                // release() does not wait for the thread. Once its loop ends, the thread itself
                // stops, resets and releases the codec.
                encoderThread.quitLooper();
                encoderThread = null;
            }
            sampleSink = null;
        } finally {
            lock.unlock();
        }
    }

    public Surface getInputSurface() {
        Logger.info(TAG, "getInputSurface");
        // MediaCodec hands out an input surface only after configure and before start, so this
        // must come before initialize(). The flag is set even when creation fails and null is
        // returned.
        surfaceRequested = true;
        try {
            return codec.createInputSurface();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int write(MediaSample sample) {
        Logger.info(TAG, "writeAudioFrame pts " + sample.presentationTimeUs + " size " + sample.size + " flags " + sample.flags);
        lock.lock();
        // A non-null sampleSink also receives the bytes of every written sample.
        if (sampleSink != null) {
            sampleSink.write((ByteBuffer)sample.buffer, sample.size);
        }
        // The sample is only queued here; the codec thread copies it into an input buffer later,
        // so its buffer must stay untouched until then. Returns 0 in every case.
        inputQueue.add(sample);
        lock.unlock();
        return 0;
    }

    @Override
    public void signalInputEos() {
        try{
            lock.lock();
            inputEos=true;
            // Surface input has no input buffers to flag, so EOS goes to the codec directly. In
            // buffer mode inputEos alone is enough, since the input callback queues the EOS
            // buffer.
            if (surfaceRequested){
                Logger.warn(TAG, "signalEOS");
                codec.signalEndOfInputStream();
            }
        } finally {
            lock.unlock();
        }
    }

    void signalEos(long pts) {
        try{
            lock.lock();
            inputEos=true;
            // Recorded so onOutputBufferAvailable can mark the encoded frame with this pts as the
            // end of the stream.
            lastFramePts = pts;
            if (surfaceRequested){
                Logger.warn(TAG, "signalEOS");
                codec.signalEndOfInputStream();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MediaSample getFrame(int wait){
        MediaSample sample = null;
        try {
            outputLock.lock();
            // Waits once, up to wait milliseconds, for onOutputBufferAvailable to signal; for
            // example, 50 becomes 50,000,000 ns. The result is null if the queue is still empty
            // afterwards or the wait is interrupted.
            if (outputQueue.size()==0){
                outputAvailable.awaitNanos(wait*1_000_000L);
            }
            if (outputQueue.size()>0){
                // Samples are handed out in the order the codec produced them.
                sample = outputQueue.get(0);
                outputQueue.remove(0);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            outputLock.unlock();
        }
        return sample;
    }

    @Override
    public void releaseFrame(MediaSample sample, boolean render){
        // Returns the codec output buffer that the sample's data lives in. Every sample from
        // getFrame() needs one such call, and its buffer must not be read afterwards.
        codec.releaseOutputBuffer(sample.outputBufferIndex, render);
    }
    @Override
    public MediaFormat getOutputFormat()
    {
        // Before onOutputFormatChanged this is the format passed to the constructor; afterwards it
        // is the codec's actual output format, which the muxer uses in addTrack.
        return format;
    }

    public static MediaEncoderSource createVideoEncoder(int videoWidth, int videoHeight, int bitrate, int frameRate, String videoMime, boolean isFastEncodeMode, Offset3D offset) {
        Logger.warn(TAG, "createVideoSource videoWidth " + videoWidth
                + " videoHeight " + videoHeight
                + " bitrate " + bitrate
                + " frameRate " + frameRate
                + " isFastEncodeMode " + isFastEncodeMode);

        MediaFormat format = MediaFormat.createVideoFormat(videoMime, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Surface color format: video frames must arrive through getInputSurface(), not write().
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);        // keyframe interval 1 second
        // Optional vendor QP limits. sizeX, sizeY and sizeZ set the I, P and B maximums, and
        // offsetX, offsetY and offsetZ set the minimums. A maximum equal to 51 or a minimum equal
        // to 0 is not set.
        if (offset != null) {
            if (offset.sizeX != 51) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-max", offset.sizeX);
            }
            if (offset.sizeY != 51) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-max", offset.sizeY);
            }
            if (offset.sizeZ != 51) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-b-max", offset.sizeZ);
            }
            if (offset.offsetX != 0) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min", offset.offsetX);
            }
            if (offset.offsetY != 0) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min", offset.offsetY);
            }
            if (offset.offsetZ != 0) {
                format.setInteger("vendor.qti-ext-enc-qp-range.qp-b-min", offset.offsetZ);
            }
        }
        if (isFastEncodeMode){
            // let the encoder run faster than real time
            format.setInteger(MediaFormat.KEY_OPERATING_RATE, 240);
        }

        // The constructor swallows configure errors, so success is checked through isConfigured().
        MediaEncoderSource encoder = new MediaEncoderSource(videoMime, format);
        if (!encoder.isConfigured()){
            Logger.fatal(TAG, "create video encoder source failed!");
            return null;
        }

        return encoder;
    }

    public static MediaEncoderSource createAudioEncoder(int sampleRate, int channelCount) {
        Logger.warn(TAG, "addAudioTrack sampleRate " + sampleRate + " channelCount " + channelCount);

        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channelCount);
        // Bitrate comes from the editor-wide configuration, not from the caller.
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, EditorConfig.getBitrate());

        MediaEncoderSource encoder = new MediaEncoderSource(AUDIO_MIME, audioFormat);
        if (!encoder.isConfigured()){
            Logger.fatal(TAG, "create audio encoder source failed!");
            return null;
        }

        return encoder;
    }

    /**
     * Owns the looper on which every EncoderCallback method runs; the codec is started and
     * released on this thread.
     */
    class EncoderThread extends Thread{
        Handler handler;
        Looper looper=null;
        long lastPts=-1;
        Condition startedCondition;

        EncoderThread(){
            // Bound to threadLock so that startAndWait() and run() can hand off through it.
            startedCondition = threadLock.newCondition();
        }
        public void run(){
            Logger.info(TAG, "EncoderThreadWrapper " + mimeType);
            try{
                threadLock.lock();
                // codec is null if creation failed or an earlier thread already released it. The
                // waiter is still signalled so that startAndWait() does not block forever.
                if (codec == null) {
                    Logger.fatal(TAG, "codec already released!");
                    startedCondition.signal();
                    return;
                }
                Looper.prepare();
                this.setName("EncoderThreadWrapper");
                looper = Looper.myLooper();
                // Passing this handler to setCallback makes all codec callbacks run on this
                // looper.
                handler = new Handler(looper);
                try {
                    codec.setCallback(new EncoderCallback(), handler);
                    codec.start();
                } catch (IllegalStateException e) {
                    Logger.fatal(TAG, "start codec failed " + e);
                    e.printStackTrace();
                    // Reported like onError, so the export ends with an error instead of waiting
                    // for output that never comes.
                    if (listener != null) {
                        listener.onFrameIndex(MediaEncoderSource.this, ErrorCode.CODEC_INIT.getValue());
                    }
                }
                // Signalled while threadLock is still held; the waiting caller resumes once the
                // finally block unlocks.
                startedCondition.signal();
            } finally {
                threadLock.unlock();
            }
            // Blocks until quitLooper() runs; only then is the codec stopped and released, on this
            // same thread.
            Looper.loop();
            releaseCodec();
            Logger.info(TAG, "EncoderThreadWrapper end loop");
        }

        void startAndWait(){
            try {
                threadLock.lock();
                start();
                // Holding threadLock across start() means run() cannot signal before this await
                // begins, because run() must take the same lock first; await releases the lock
                // while waiting.
                startedCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                threadLock.unlock();
            }
        }
        void quitLooper(){
            try{
                threadLock.lock();
                looper.quit();
            }finally {
                threadLock.unlock();
            }
        }
        void releaseCodec(){
            if (codec != null) {
                Logger.info(TAG, "releaseDecoder");
                try {
                    // stop and reset can throw IllegalStateException depending on codec state;
                    // release still runs afterwards.
                    codec.stop();
                    codec.reset();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }
        }
    }

    class EncoderCallback extends MediaCodec.Callback {
        /**
         * Set after a codec error so that the input loop exits and later output buffers are
         * ignored.
         */
        boolean stopped = false;

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            Logger.info(TAG, "onInputBufferAvailable isVideo " + isVideo + " index " + index);
            MediaSample sample = null;
            // Polls every 20 ms on this callback's thread until a queued sample or the EOS flag is
            // available, so the input buffer is filled before returning. Other callbacks on this
            // looper wait meanwhile.
            while (!released && !stopped) {
                try {
                    lock.lock();
                    if(inputQueue.size()>0) {
                        sample = inputQueue.get(0);
                        // A zero-size sample is queued without copying and carries only its pts
                        // and flags.
                        if (sample.size > 0) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(index);
                            // put() copies from the sample buffer's current position up to its
                            // limit, which leaves the source position at the limit.
                            inputBuffer.put((ByteBuffer)sample.buffer);
                            ((Buffer) inputBuffer).position(0);
                        }
                        Logger.info(TAG, "queue audio buffer pts " + sample.presentationTimeUs + " size " + sample.size + " flags " + sample.flags);
                        codec.queueInputBuffer(index, 0, sample.size, sample.presentationTimeUs, sample.flags);
                        inputQueue.remove(0);
                        break;
                    } else if (inputEos) {
                        Logger.info(TAG, "queue eos flag");
                        // An empty buffer that carries only the end-of-stream flag. inputQueue is
                        // empty here, so every written sample is queued before it.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }
                } finally {
                    lock.unlock();
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.info(TAG, "onInputBufferAvailable done");
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            Logger.info(TAG, "onOutputBufferAvailable isVideo " + isVideo + " index " + index + " pts " + info.presentationTimeUs + " size " + info.size + " flags " + info.flags);
            try{
                lock.lock();
                // After release or an error, nothing more is queued for the writer.
                if(released || stopped){
                    Logger.error(TAG, "onOutputBufferAvailable decoder stopped!");
                    return;
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    outputEos = true;
                    // An EOS buffer with pts 0 but data is treated as empty, so the writer records
                    // only the EOS flag and writes no bytes for it.
                    if (info.presentationTimeUs==0 && info.size>0){
                        Logger.error(TAG, "invalid frame info");
                        info.size = 0;
                    }
                } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-specific data is not passed on as a sample; it goes back to the codec
                    // at once, and the muxer receives it through the output format instead.
                    codec.releaseOutputBuffer(index, false);
                    return;
                }
                // the frame matching the announced last pts closes the stream
                if (info.size>0 && lastFramePts != -1 && lastFramePts==info.presentationTimeUs && ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM)==0)){
                    Logger.warn(TAG, "Got lastframe force set eos "+lastFramePts);
                    // For example, signalEos(4_000_000) turns the output frame with pts 4,000,000
                    // µs into the last one, even though the codec did not flag it.
                    info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    outputEos = true;
                }
                // The sample wraps the codec's own output buffer and keeps its index, so it stays
                // valid only until releaseFrame() returns it.
                MediaSample sample = MediaSample.fromOutputBuffer(codec.getOutputBuffer(index), info);
                sample.outputBufferIndex = index;
                try {
                    outputLock.lock();
                    outputQueue.add(sample);
                    // Wakes a getFrame() waiting on an empty queue. Here outputLock is taken while
                    // lock is held, always in that order.
                    outputAvailable.signal();
                } finally {
                    outputLock.unlock();
                }
            } catch (MediaCodec.CodecException e) {
                Logger.fatal(TAG, "onError " + e);
                e.printStackTrace();
                stopped = true;
                if (listener != null){
                    listener.onFrameIndex(MediaEncoderSource.this, e.getErrorCode());
                }
            } finally {
                lock.unlock();
            }
            Logger.info(TAG, "onOutputBufferAvailable done");
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Logger.fatal(TAG, "onError "+e);
            e.printStackTrace();
            // stopped keeps each codec failure from being reported more than once, whether it
            // arrived here or through the output callback.
            if(!stopped) {
                stopped = true;
                if (listener != null){
                    listener.onFrameIndex(MediaEncoderSource.this, e.getErrorCode());
                }
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // Replacing format makes getOutputFormat() return the codec's real output format. The
            // listener's onFormatChanged is what lets the writer start muxing.
            MediaEncoderSource.this.format = format;
            if (listener != null){
                listener.onFormatChanged(MediaEncoderSource.this, MediaEncoderSource.this.format);
            }
        }
    }
}
