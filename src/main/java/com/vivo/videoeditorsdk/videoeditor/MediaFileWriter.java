/*
 * Muxes the encoded output of an optional video track and an optional audio track into one MPEG-4
 * file. start() initializes the tracks. As each track reports its output format through
 * onFormatChanged, the writer marks it ready, and once every present track is ready a MuxingThread
 * starts. That thread creates the MediaMuxer, then keeps writing whichever pending frame has the
 * lower pts, returns each frame to its track and reports progress. It stops when all tracks reach
 * end of stream, when stop() clears started, or when a write fails.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.videoeditorsdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaFileWriter implements MediaTrack.MediaTrackListener {
    String TAG="MediaFileWriter";
    MediaMuxer muxer;
    MediaTrack videoSource;
    MediaTrack audioSource;
    String outputPath;
    /**
     * volatile because the muxing thread polls it while stop() clears it from another thread.
     */
    volatile boolean started = false;
    MuxingThread muxingThread=null;
    Handler handler;
    /**
     * Treated as milliseconds, since it is compared with pts converted to ms; 0 turns off
     * percentage reports.
     */
    int exportDuration = 0;
    /**
     * Largest progress pts in ms reported so far; reset whenever a muxing thread is created.
     */
    int lastProgressPts = 0;

    Lock lock;

    OnProgressListener progressListener;
    OnFinishedListener onFinishedListener;
    OnErrorListener errorListener;
    boolean videoDone = false;
    boolean audioDone = false;

    final int MSG_FINISHED = 1;
    final int MSG_ERROR = 2;
    /**
     * Rotation in degrees, handed to the muxer as the orientation hint for the video track.
     */
    int orientation=0;
    /**
     * The muxing loop sleeps 50 ms per pass while this is true, writing nothing.
     */
    boolean paused=false;
    public interface OnFinishedListener{
        void onFinished(MediaFileWriter writer);
    }
    public interface OnProgressListener{
        void onProgress(MediaFileWriter writer, int percent, int pts);
    }
    public interface OnErrorListener{
        void onError(MediaFileWriter writer, int errorCode);
    }
    public void setOnFinishedListener(OnFinishedListener listener){
        this.onFinishedListener = listener;
    }
    public void setProgressListener(OnProgressListener listener){
        this.progressListener = listener;
    }
    public void setErrorListener(OnErrorListener listener){
        this.errorListener = listener;
    }
    public MediaFileWriter(){
        this(Environment.getExternalStorageDirectory().getPath() + File.separator + "ImageVideo.mp4");
    }
    public MediaFileWriter(String filePath){
        outputPath = filePath;
        // The finish and error listeners run on the looper of the thread that builds the writer,
        // or on the main looper when that thread has none. Progress is reported directly from the
        // muxing thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_FINISHED: {
                        if (onFinishedListener != null) {
                            onFinishedListener.onFinished(MediaFileWriter.this);
                        }
                        break;
                    }
                    case MSG_ERROR:{
                        if (errorListener!=null){
                            errorListener.onError(MediaFileWriter.this, msg.arg1);
                        }
                        break;
                    }
                }
            }
        };
        lock=new ReentrantLock();
    }
    public void setVideoSource(MediaTrack source){
        videoSource = source;
        // The writer becomes the track's listener, so the track's format changes and errors reach
        // onFormatChanged and onFrameIndex.
        videoSource.setListener(this);
    }
    public void setAudioSource(MediaTrack audio){
        audioSource = audio;
        audioSource.setListener(this);
    }
    public void setExportDuration(int duration){
        exportDuration = duration;
    }
    public int start(){
        try {
            lock.lock();
            // A second start does nothing and returns 0; it returns -1 when neither track is set.
            if (started) {
                return 0;
            }
            started = true;
            Logger.info(TAG, "start hasVideo " + (videoSource != null) + " hasAudio " + (audioSource != null));
            if(videoSource ==null && audioSource ==null){
                Logger.fatal(TAG,"Have not video and audio!");
                return -1;
            }

            // Starting a track is what later leads to its onFormatChanged, once its encoder knows
            // the output format.
            if (videoSource != null) {
                videoSource.initialize();
            }
            if (audioSource != null) {
                audioSource.initialize();
            }
            Logger.info(TAG, "start done");
            return 0;
        }finally {
            lock.unlock();
        }
    }

    public void stop() {
        try {
            lock.lock();
            if(!started){
                return;
            }
            // Clearing started makes the muxing loop exit, so join() below returns after the muxer
            // is stopped and released.
            started = false;
            Logger.info(TAG, "stop");
            if (muxingThread != null) {
                try {
                    muxingThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                muxingThread = null;
            }

            // Listeners are detached before release so that late callbacks from the tracks no
            // longer reach this writer.
            if (videoSource != null){
                videoSource.setListener(null);
                videoSource.release();
                videoSource = null;
            }
            if (audioSource != null){
                audioSource.setListener(null);
                audioSource.release();
                audioSource = null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized void onFormatChanged(MediaTrack source, MediaFormat format) {
        Logger.info(TAG, "onCodecDone is video ? " + (videoSource == source));
        // The ready flags are set before the started check.
        if(videoSource ==source){
            videoDone = true;
        }else if(audioSource ==source){
            audioDone = true;
        }
        try{
            lock.lock();
            if(!started){
                return;
            }
            // start muxing once every present track knows its output format
            if ((videoDone || videoSource == null) && (audioDone || audioSource == null)) {
                // Only the first complete set of formats creates the thread; later format changes
                // do not restart it.
                if (muxingThread==null){
                    muxingThread = new MuxingThread();
                    lastProgressPts = 0;
                    muxingThread.start();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onFrameIndex(MediaTrack source, int index) {
        // A track reports an error as a code in the index argument; it is forwarded as MSG_ERROR
        // with that code in arg1.
        handler.sendMessage(handler.obtainMessage(MSG_ERROR, index,0));
    }
    class MuxingThread extends Thread{

        int videoTrackIndex=-1;
        int audioTrackIndex=-1;
        /**
         * These start at Integer.MAX_VALUE so that Math.min in reportProgress ignores a track that
         * has written nothing yet.
         */
        long lastVideoPts=Integer.MAX_VALUE;
        long lastAudioPts=Integer.MAX_VALUE;
        MediaSample pendingAudio=null;
        MediaSample pendingVideo=null;
        MediaSample currentSample;
        int selectedTrack=-1;
        boolean audioEos=false;
        boolean videoEos=false;

        @Override
        public void run() {
            Logger.info(TAG, "MuxingThread runing");
            // The run still starts the muxer, then the loop exits at once and the file is closed
            // without samples.
            if(!started){
                Logger.info(TAG, "MuxingThread already stopped!");
            }
            int startRet = startMuxer();
            if (startRet!=0){
                // A start failure is reported only while the writer is still started.
                if (started){
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, startRet, 0));
                }
                Logger.fatal(TAG, "Start muxer failed!");
                return;
            }
            boolean end = false;
            boolean failed = false;
            // Ends when stop() clears started, when a write fails, or once every present track has
            // reached EOS.
            while (started && !end){
                try {
                    if (paused){
                        Thread.sleep(50);
                        continue;
                    }
                    selectNextSample();
                    // writeSample returns true only when nothing was pending and every present
                    // track has reached end of stream.
                    end = writeSample();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(MSG_ERROR, com.vivo.videoeditorsdk.videoeditor.ErrorCode.EXPORT_NOT_ENOUGHT_DISK_SPACE.getValue(), 0));
                    failed = true;
                    end = true;
                }
            }
            try {
                // Runs after every exit from the loop, including stop() and failures. An error
                // here is reported as an encode failure.
                muxer.stop();
                muxer.release();
                if (!failed) {
                    handler.sendEmptyMessage(MSG_FINISHED);
                }
            }catch (Exception e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(MSG_ERROR, com.vivo.videoeditorsdk.videoeditor.ErrorCode.EXPORT_VIDEO_ENC_FAIL.getValue(), 0));
            }
            muxer = null;
            Logger.info(TAG, "MuxingThread finished");
        }
        int startMuxer() {
            Logger.warn(TAG, "startMuxer");
            if (videoSource == null && audioSource == null){
                Logger.fatal(TAG, "startMuxer failed, no track");
                return com.vivo.videoeditorsdk.videoeditor.ErrorCode.EXPORT_WRITER_START_FAIL.getValue();
            }
            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                if (videoSource != null){
                    // Uses the track's current output format, which for an encoder is the codec's
                    // real format that arrived before muxing began.
                    videoTrackIndex = muxer.addTrack(videoSource.getOutputFormat());
                    // Orientation is applied only when a video track exists, and it must be set
                    // before muxer.start().
                    muxer.setOrientationHint(orientation);
                }
                if (audioSource != null){
                    audioTrackIndex = muxer.addTrack(audioSource.getOutputFormat());
                }

                muxer.start();
            } catch (IOException e) {
                e.printStackTrace();
                return com.vivo.videoeditorsdk.videoeditor.ErrorCode.FILEWRITER_CREATE_FAIL.getValue();
            }
            return 0;
        }

        // picks the pending sample with the lower pts
        void selectNextSample(){
            selectedTrack=-1;
            // Each empty slot waits up to 50 ms for its track. A sample that is not chosen stays
            // pending for the next call, so each track keeps its own order.
            if (pendingAudio == null && audioSource != null){
                pendingAudio = audioSource.getFrame(50);
            }
            if (pendingVideo == null && videoSource != null){
                pendingVideo = videoSource.getFrame(50);
            }
            if (pendingAudio != null){
                if (pendingVideo != null){
                    // Ties go to audio; for example, audio and video both at 40,000 µs write the
                    // audio sample first.
                    selectedTrack = pendingAudio.presentationTimeUs <= pendingVideo.presentationTimeUs ? audioTrackIndex : videoTrackIndex;
                }else{
                    selectedTrack = audioTrackIndex;
                }
            }else{
                if (pendingVideo != null){
                    selectedTrack = videoTrackIndex;
                }
            }
            if (selectedTrack == audioTrackIndex){
                currentSample = pendingAudio;
                pendingAudio = null;
            }else if(selectedTrack == videoTrackIndex){
                currentSample = pendingVideo;
                pendingVideo = null;
            }
        }

        boolean writeSample(){
            boolean end;
            if (selectedTrack != -1){
                ByteBuffer buffer = (ByteBuffer) currentSample.buffer;
                Logger.info(TAG, "write index " + selectedTrack + " bufferInfo length " + currentSample.size + " pts " + currentSample.presentationTimeUs + " flags " + currentSample.flags);
                // Empty samples, such as a bare EOS buffer, are not written, but they still update
                // EOS state and are released.
                if (currentSample.size>0) {
                    try {
                        muxer.writeSampleData(selectedTrack, buffer, currentSample.toBufferInfo());
                    } catch (RuntimeException e) {
                        (selectedTrack == audioTrackIndex ? audioSource : videoSource).releaseFrame(currentSample, false);
                        throw e;
                    }
                }
                if (selectedTrack == audioTrackIndex){
                    lastAudioPts = currentSample.presentationTimeUs;
                    if ((currentSample.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                        audioEos = true;
                    }
                    audioSource.releaseFrame(currentSample, false);
                }
                else if (selectedTrack == videoTrackIndex){
                    // An empty sample at pts 0, as an EOS-only buffer can be, does not move video
                    // progress back to 0.
                    if (currentSample.presentationTimeUs!=0 || currentSample.size != 0)
                        lastVideoPts = currentSample.presentationTimeUs;
                    if ((currentSample.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                        videoEos = true;
                    }
                    videoSource.releaseFrame(currentSample, false);
                }
                reportProgress();
                end = false;
            }
            else if ((audioSource == null || audioEos) && (videoSource == null || videoEos)){
                Logger.info(TAG, "mux end");
                end=true;
            }
            else{
                end = false;
            }
            return end;
        }
        void reportProgress(){
            // Progress in ms is the lower of the two last-written pts when both tracks exist, and
            // otherwise the current sample's pts. For example, audio at 5,020,000 µs and video at
            // 5,000,000 µs gives 5000.
            int pts = (int) ((videoSource!=null && audioSource!=null) ? (Math.min(lastAudioPts, lastVideoPts)/1000L) : (currentSample.presentationTimeUs / 1000L));
            // Only forward movement is reported, so the listener never sees progress go back.
            if (pts <= lastProgressPts){
                return;
            }
            lastProgressPts = pts;
            int percent = 0;
            if (exportDuration > 0) {
                // For example, 4500 ms of a 9000 ms export gives 50; values past the end are
                // capped at 100.
                percent = (lastProgressPts * 100 / exportDuration);
                if (percent >= 100) {
                    percent = 100;
                }
                if (progressListener!=null){
                    progressListener.onProgress(MediaFileWriter.this, percent, lastProgressPts);
                }
                Logger.debug(TAG, "mExportDuration " + exportDuration + " percent " + percent + "encode pts " + lastProgressPts);
            }

            Logger.debug(TAG, "mExportDuration " + exportDuration + " percent " + percent + "encode pts " + lastProgressPts);
        }
    }
}
