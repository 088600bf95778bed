/*
 * Plays and exports an edited video timeline using three looper threads. The event thread runs
 * every user request and engine callback through a set of state objects, and only one of them is
 * current at a time. The render thread draws each frame through EGL onto either the preview
 * surface or the encoder input surface. The audio thread mixes PCM from the main layer, the video
 * overlays and the background music into an AudioPlayer or an encoder. A seek moves every source
 * to the target first, and then both tracks. The state moves on only after both report back
 * through EventTrackSeekComplete. During preview, the render thread paces frames against the audio
 * player's clock.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Surface;
import android.view.View;

import com.vivo.videoeditor.effect.VideoCustomEffect;
import com.vivo.videoeditorsdk.a.FaceLibrary;
import com.vivo.videoeditorsdk.clip.AudioClip;
import com.vivo.videoeditorsdk.clip.AudioLayer;
import com.vivo.videoeditorsdk.clip.BaseClip;
import com.vivo.videoeditorsdk.clip.Clip;
import com.vivo.videoeditorsdk.clip.ImageClip;
import com.vivo.videoeditorsdk.clip.OverlayBase;
import com.vivo.videoeditorsdk.clip.TimelineLayer;
import com.vivo.videoeditorsdk.clip.TransformParams;
import com.vivo.videoeditorsdk.clip.MediaClip;
import com.vivo.videoeditorsdk.clip.VideoOverlay;
import com.vivo.videoeditorsdk.media.AudioEditor;
import com.vivo.videoeditorsdk.render.AudioPlayer;
import com.vivo.videoeditorsdk.render.EglContext;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.QuadMesh;
import com.vivo.videoeditorsdk.render.RenderStage;
import com.vivo.videoeditorsdk.render2.TextureGroup;
import com.vivo.videoeditorsdk.render2.TextureInfo;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.util.MessageNode;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The surface callbacks do no work themselves. They post messages to the event thread, and the
 * current state object handles them there.
 */
public class VideoFactory implements VideoProject.ProjectListener, SurfaceProvider.SurfaceListener {
    static String TAG = "VideoFactory";

    /**
     * Owns the looper that EventHandler runs on, so user events and engine callbacks are handled
     * one at a time, in arrival order. While its looper runs, it keeps a 0x0 pbuffer EGL context
     * current on this thread.
     */
    class EventHandleThread extends Thread {
        Looper looper;
        EventHandler handler;

        Lock lock;
        Condition ready;    //message handler ready

        /**
         * Blocks the creating thread until run() has built the looper and handler, so getHandler()
         * returns non-null right after construction. The lock is taken before start(), and run()
         * needs that same lock to signal. So the signal cannot fire before await() has released
         * the lock and begun waiting.
         */
        EventHandleThread() {
            lock = new ReentrantLock();
            ready = lock.newCondition();
            try {
                lock.lock();
                start();

                ready.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            this.setName("EventHandler");
            Logger.debug(TAG, "EventHandleThread start");

            try {
                lock.lock();
                // The looper and handler are built inside the lock, before the signal, so the
                // waiting constructor sees both as set.
                Looper.prepare();
                looper = Looper.myLooper();
                handler = new EventHandler(looper, VideoFactory.this);

                ready.signal();
            } finally {
                lock.unlock();
            }

            EglContext holder = null;
            // The EGL context is created after the signal, so the constructor can return before
            // the context exists. If creation fails, a play failure with HW_NOT_ENOUGH_MEMORY is
            // reported, but the looper still runs and events are still handled.
            try {
                holder = EglContext.create();
                holder.initPbuffer(0, 0);
                holder.makeCurrent(holder.getCurrentHandle());
            } catch (Exception e) {
                Logger.debug(TAG, "EventHandleThread createEGLHolder fiailed!");
                e.printStackTrace();
                notifier.notifyPlayFail(ErrorCode.HW_NOT_ENOUGH_MEMORY.getValue(), 0);
            }

            // Blocks until quitThread() quits the looper. The pbuffer context is released only
            // after that, on the thread that made it current.
            Looper.loop();

            if (holder != null) {
                holder.release();
            }

            handler = null;
            Logger.debug(TAG, "EventHandleThread end");
        }

        EventHandler getHandler() {
            return handler;
        }

        /**
         * Quits the looper and joins, so when this returns the EGL context has been released and
         * run() has ended. release() calls it only after releaseAndWait() has finished the final
         * state release on this thread.
         */
        void quitThread() {
            looper.quit();
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces the mixed timeline audio in buffers of one fiftieth of a second and hands them to
     * audioSink. In preview the sink is the AudioPlayer; in export it is the audio encoder.
     * EventAudioRender reposts itself after each buffer until an end condition sends
     * EventAudioEnd, the state pauses, or a stop or pause removes it.
     */
    class AudioOutputThread extends Thread {
        boolean audioStarted = false;

        Looper looper;
        AudioHandler handler;

        Lock initLock;
        Condition initCondition;

        /**
         * Counts down by each buffer's sampleCount. Reaching zero or below is one of the end
         * conditions. It is reseeded at thread start and on every seek.
         */
        long remainingSamples = 0; //remained samples
        int samplesPerBuffer;
        /**
         * Two seconds of samples. Buffers that end inside the last fadeoutSamples of the output
         * get faded out.
         */
        long fadeoutSamples = EditorConfig.getSampleRate() * 2;

        Lock stopLock;
        Condition stopCondition;

        RenderStage audioSink;

        /**
         * Uses the same start handshake as the event thread: the constructor holds initLock across
         * start() and await(), so it returns only once run() has created the handler.
         */
        AudioOutputThread(RenderStage audioOut) {
            this.initLock = new ReentrantLock();
            this.initCondition = initLock.newCondition();
            audioSink = audioOut;
            this.stopLock = new ReentrantLock();
            this.stopCondition = stopLock.newCondition();

            this.samplesPerBuffer = EditorConfig.getSampleRate();
            try {
                initLock.lock();
                start();

                initCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                initLock.unlock();
            }
        }

        @Override
        public void run() {
            this.setName("AudioOutputThread");
            Logger.debug(TAG, "AudioOutputThread start");

            // Audio priority lowers the chance that buffer production falls behind the sink.
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

            Looper.prepare();
            looper = Looper.myLooper();
            handler = new AudioHandler(looper);

            try {
                initLock.lock();
                initCondition.signal();
            } finally {
                initLock.unlock();
            }

            // samples still to be output for the whole timeline
            remainingSamples = (long) durationMs * EditorConfig.getSampleRate() / 1000;

            // remainingSamples was set before the loop handles any message, so the first
            // EventAudioRender sees the full count. For example, 10000 ms at 48000 Hz gives 480000
            // samples.
            Looper.loop();

            Logger.warn(TAG, "AudioThread end");
            // Clears the owner's reference once the loop has ended. shutdown() callers also null
            // it themselves.
            audioThread = null;
        }

        /**
         * Does nothing if a render message is already queued, so two self-reposting render chains
         * can never run at once. audioStarted is cleared so that the sink's initialize() runs
         * again before the first new buffer.
         */
        void startProcess() {
            Logger.warn(TAG, "AudioThread startProcess");
            if (!handler.hasMessages(EventAudioRender)) {
                audioStarted = false;
                handler.sendEmptyMessage(EventAudioRender);
            }
        }

        /**
         * Asynchronous. Queued render and seek work is dropped first, so the pause message is not
         * followed by a stale render.
         */
        void pauseProcess() {
            Logger.warn(TAG, "AudioThread pause");

            handler.removeMessages(EventAudioRender);
            handler.removeMessages(EventAudioSeek);
            handler.sendEmptyMessage(EventAudioPause);
        }

        /**
         * Synchronous. It blocks until the audio thread runs stopAudio(), which signals
         * stopCondition. stopLock is held from the send through the await, so the signal cannot
         * come before the wait. Calling this on the audio thread itself would block forever,
         * because the stop message could never be handled.
         */
        void stopProcess() {
            Logger.warn(TAG, "AudioThread stopProcess");
            try {
                stopLock.lock();

                handler.removeMessages(EventAudioRender);
                handler.removeMessages(EventAudioSeek);
                handler.sendEmptyMessage(EventAudioStop);

                stopCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                stopLock.unlock();
            }
            Logger.warn(TAG, "AudioThread stopProcess done");
        }

        /**
         * Asynchronous. The handler reseeds its counters and reports the audio track's seek as
         * done with EventTrackSeekComplete, arg1 1.
         */
        void doSeek(int time) {
            Logger.info(TAG, "AudioThread doSeek " + time);
            Message message = Message.obtain();
            message.what = EventAudioSeek;
            message.arg1 = time;
            handler.sendMessage(message);
        }

        /**
         * Stops synchronously first, so pending render and seek messages are cleared before the
         * looper quits. It then joins until run() has finished.
         */
        void shutdown() {
            stopProcess();
            looper.quit();
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        class AudioHandler extends Handler {
            /**
             * presentationTime is the running number of samples handed to the sink. processPtsMs
             * is the millisecond position used for reads and end checks.
             */
            long presentationTime = 0;
            int processPtsMs = 0;

            public AudioHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EventAudioRender: {

                        // There are three separate end conditions: the preview window has ended,
                        // the trim end is reached, or every timeline sample has been output. Any
                        // one of them ends audio with EventAudioEnd instead of another buffer.
                        boolean isDurationPlayEnd = false;
                        boolean isTrimEnd = false;
                        boolean isAudioOutputEnd = false;

                        //just used for preview mode
                        if (previewStartMs != -1 && previewEndMs != -1 &&
                                (processPtsMs >= previewEndMs)) {
                            isDurationPlayEnd = true;
                        }

                        if (endTimeMs != -1 && processPtsMs >= endTimeMs) {
                            isTrimEnd = true;
                        }

                        if (remainingSamples <= 0) {
                            isAudioOutputEnd = true;
                        }

                        if (isDurationPlayEnd || isTrimEnd || isAudioOutputEnd) {
                            Logger.warn(TAG, "Audio eos isDurationPlayEnd " + isDurationPlayEnd + " isTrimEnd " + isTrimEnd + " isAudioOutputEnd " + isAudioOutputEnd);
                            sendEmptyMessage(EventAudioEnd);
                            return;
                        }

                        // Audio may run at most 1000 ms ahead of the last shown video frame,
                        // unless a seek is under way or video has hit EOS. For example,
                        // processPtsMs 5200 against videoPtsMs 4100 is 1100 ahead, so the handler
                        // waits 10 ms and checks again.
                        if (isSeeking || processPtsMs - videoPtsMs <= 1000 || videoEos) {
                            MediaSample buffer = readAudioFrame(processPtsMs);
                            // A null buffer means some source was not ready. The same message is
                            // retried after 20 ms and no counter moves, so the same position is
                            // read again.
                            if (buffer == null) {
                                Logger.info(TAG, "Audio need retry");
                                sendEmptyMessageDelayed(msg.what, 20);    // retry

                                return;
                            }

                            // Apply fade-out near the end of the output
                            if (remainingSamples - buffer.sampleCount < fadeoutSamples) {
                                // fadeout is how far this buffer reaches into the final two-second
                                // window. For example, with fadeoutSamples 96000 and
                                // remainingSamples 50000, fadeout is 46000.
                                long fadeout = fadeoutSamples - remainingSamples;
                                AudioEditor.fadeout(((ByteBuffer) buffer.buffer).array(),
                                        buffer.size, fadeoutSamples, fadeout);
                            }

                            // The sink is initialized lazily on the first buffer after
                            // startProcess(), so a pause and restart does not initialize it again
                            // before data flows.
                            if (!audioStarted) {
                                Logger.warn(TAG, "Audio started");
                                audioSink.initialize();
                                audioStarted = true;
                            }
                            // Timestamps come from the sample count rather than from the read
                            // time, so they stay continuous. For example, presentationTime 96000
                            // at 48000 Hz gives 2000000 us. After a seek, presentationTime
                            // restarts at the seek position, so the pts does too.
                            buffer.presentationTimeUs = presentationTime * 1000000 / EditorConfig.getSampleRate();
                            buffer.flags = 0;
                            audioSink.prepare(buffer);

                            presentationTime += buffer.sampleCount;
                            remainingSamples -= buffer.sampleCount;
                            // processPtsMs takes the pts of the buffer just queued. That value is
                            // the position for the next read and for the end checks above.
                            processPtsMs = (int) (buffer.presentationTimeUs / 1000);
                            Logger.info(TAG, "Audio pts " + buffer.presentationTimeUs + " size " + buffer.size + " nRemaindSamples " + remainingSamples + " audioProcessPtsMs " + processPtsMs);

                            //if is in pause state, don't send message anymore!
                            if (currentState != pausedState) {
                                // In the paused state the chain stops here. Only startProcess()
                                // queues it again.
                                sendEmptyMessage(EventAudioRender);
                            }
                        } else {
                            // Audio is too far ahead of video, so it polls every 10 ms until the
                            // shown video catches up.
                            Logger.info(TAG, "Audio wait video audioOutputPtsMs " + processPtsMs + " nVideoOutputPtsMs " + videoPtsMs);
                            sendEmptyMessageDelayed(EventAudioRender, 10);
                        }
                    }
                    break;
                    case EventAudioStop: {
                        stopAudio();
                    }
                    break;
                    case EventAudioSeek: {
                        // For example, seekMs 3000 at 48000 Hz with durationMs 10000 gives
                        // presentationTime 144000, processPtsMs 3000 and remainingSamples 336000.
                        int seekMs = msg.arg1;
                        presentationTime = (long) seekMs * EditorConfig.getSampleRate() / 1000;
                        processPtsMs = (int) (presentationTime * 1000 / EditorConfig.getSampleRate());
                        remainingSamples = (long) (durationMs - seekMs) * EditorConfig.getSampleRate() / 1000;

                        // arg1 1 tells EventHandler that this is the audio track, so the seek
                        // completes only once video has also reported.
                        eventHandler.sendMessage(eventHandler.obtainMessage(EventTrackSeekComplete, 1, 0));
                    }
                    break;
                    case EventAudioPause: {
                        removeCallbacksAndMessages(EventAudioRender);
                    }
                    break;
                    case EventAudioEnd: {
                        // Ensures initialize() precedes signalInputEos() even when no buffer was
                        // ever rendered.
                        if (!audioStarted) {
                            Logger.warn(TAG, "Audio started");
                            audioSink.initialize();
                            audioStarted = true;
                        }

                        // setEos(false, true) marks audio as finished. Playback completes only
                        // after video has also reached EOS.
                        audioSink.signalInputEos();
                        Logger.warn(TAG, "AO complete");
                        setEos(false, true);
                    }
                    break;
                }
            }

            /**
             * Builds one buffer by having the main layer write into it, then mixing in each
             * VideoOverlay, then the background music. If any source returns -1, null is returned
             * at once so the caller retries. The per-read resets at the end run only when every
             * source succeeded. For example, at 48000 Hz samplesPerBuffer / 50 gives 960 samples.
             */
            MediaSample readAudioFrame(int playtime) {
                Logger.info(TAG, "readAudioFrame start " + playtime);
                int nSamples = samplesPerBuffer / 50;
                MediaSample sample = MediaSample.createPcmSample(nSamples);

                if (mainLayer.registerListener(playtime, sample) == -1) {
                    return null;
                }

                List<OverlayBase> overlays = timeline.getOverlays();

                for (int i = 0; i < overlays.size(); i++) {
                    if (overlays.get(i) instanceof VideoOverlay) {
                        if (((VideoOverlay) overlays.get(i)).mixAudio(playtime, sample) == -1) {
                            return null;
                        }
                    }
                }

                // Background music is mixed only from timeline.getState() onward, and either
                // forever when repeat is on or for the music's duration. For example, with
                // getState() 2000 and duration 5000 and no repeat, it is mixed for playtimes 2000
                // to 6999.
                if (backgroundMusic != null && playtime >= timeline.getState() &&
                        (playtime >= timeline.getState() && (timeline.isRepeat() || (playtime < timeline.getState() + backgroundMusic.getDuration())))) {
                    // fillAudioFrame returns -1 when it is not ready, which causes a retry, and 1
                    // when the music has ended. In the repeat case the music is then rewound to 0.
                    int eos = backgroundMusic.fillAudioFrame(playtime, sample);
                    if (eos == -1) {
                        return null;
                    } else if (eos == 1) {
                        Logger.info(TAG, "background music finish repeat " + timeline.isRepeat());
                        if (timeline.isRepeat()) {
                            backgroundMusic.seekTo(0);
                        }
                    }
                }

                mainLayer.reset();
                for (int i = 0; i < overlays.size(); i++) {
                    if (overlays.get(i) instanceof VideoOverlay) {
                        ((VideoOverlay) overlays.get(i)).clearAudioCache();
                    }
                }

                if (backgroundMusic != null) {
                    backgroundMusic.reset();
                }

                Logger.info(TAG, "readAudioFrame end samples " + nSamples);
                return sample;
            }

            /**
             * Clears pending render and seek work, zeroes the position counters and wakes the
             * stopProcess() caller. remainingSamples is left as is; the next seek reseeds it.
             */
            void stopAudio() {
                Logger.warn(TAG, "StopAudio");
                removeMessages(EventAudioRender);
                removeMessages(EventAudioSeek);
                processPtsMs = 0;
                presentationTime = 0;
                try {
                    stopLock.lock();
                    stopCondition.signalAll();
                } finally {
                    stopLock.unlock();
                }
            }
        }
    }

    /**
     * Draws and shows frames in two messages. EventVideoRender draws the frame at currentPtsMs. On
     * success, EventVideoShow paces it against the audio clock, prepares the sources for the next
     * frame, swaps buffers and queues the next render. The EGL context and renderer are created,
     * used and released only on this thread.
     */
    class VideoRenderThread extends Thread {
        /**
         * Retries after a failed seek render or refresh wait DELAY_FOR_ERROR / 10, which is 10 ms.
         */
        private static final int DELAY_FOR_ERROR = 100;

        LayerRenderer layerRender;
        Surface surface;
        int surfaceWidth;
        int surfaceHeight;

        Looper looper;
        RenderHandler handler;
        /**
         * Set by shutdown() before the stop, so that failing renders stop requeueing themselves
         * while the thread winds down.
         */
        boolean stopping = false;

        EglContext eglHolder;

        /**
         * currentPtsMs is the pts of the next frame to render, and frameIndex is that frame's
         * index, with pts = frameIndex * 1000 / frameRate.
         */
        int currentPtsMs = 0;
        int frameIndex = 0;

        boolean isPreview;

        /**
         * lock and stopCondition pair stopRenderThread() with notifyStopped().
         */
        Lock lock;              //used for release lock
        Lock renderLock;        //used for render lock

        Condition stopCondition;

        Vector<Integer> pendingFrames;

        Lock startLock;
        Condition startCondition;

        Lock refreshLock;
        Condition refreshCondition;

        /**
         * Holds startLock across start() and await(), so the constructor returns only after run()
         * has created the handler.
         */
        VideoRenderThread(boolean is_preview) {
            isPreview = is_preview;
            lock = new ReentrantLock();
            renderLock = new ReentrantLock();
            stopCondition = lock.newCondition();
            pendingFrames = new Vector<Integer>();

            startLock = new ReentrantLock();
            startCondition = startLock.newCondition();

            refreshLock = new ReentrantLock();
            refreshCondition = refreshLock.newCondition();
            try {
                startLock.lock();
                start();
                startCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                startLock.unlock();
            }
        }

        @Override
        public void run() {
            Thread.currentThread().setName("VideoRenderThread");
            Logger.debug(TAG, "VideoRenderThread start " + VideoRenderThread.this.hashCode());

            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

            Looper.prepare();
            looper = Looper.myLooper();
            handler = new RenderHandler(looper);

            try {
                startLock.lock();
                startCondition.signal();
            } finally {
                startLock.unlock();
            }

            // Once the looper quits, the renderer and the EGL context are released on this thread,
            // which created them.
            Looper.loop();
            releaseRender();
            videoThread = null;

            Logger.debug(TAG, "VideoRenderThread stop " + VideoRenderThread.this.hashCode());
        }

        /**
         * Does nothing when the surface and size are unchanged. Otherwise it queues
         * EventVideoPrepare, so the EGL setup runs on the render thread and not on the caller's
         * thread.
         */
        void setupSurface(Surface inSurface, int width, int height) {
            if (surface != inSurface || surfaceWidth != width || surfaceHeight != height) {
                Logger.info(TAG, "VideoRenderThread setupSurface width " + width + " height " + height);
                surface = inSurface;
                surfaceWidth = width;
                surfaceHeight = height;
                sendRenderMessage(EventVideoPrepare);
            }
        }

        /**
         * Drops any previous renderer and context before binding the new surface. isPlayNotified
         * is cleared so the first frame on the new surface notifies again. If EGL setup fails,
         * layerRender stays null, and renderFrame() then returns NONE without drawing.
         */
        void initRender() {
            isPlayNotified = false;
            releaseRender();

            Logger.warn(TAG, "initRender");
            try {
                eglHolder = EglContext.create();
                eglHolder.setSurface(surface);
                eglHolder.makeCurrent(eglHolder.getSurfaceHandle());
            } catch (Exception e) {
                Logger.fatal(TAG, "createEGLHolder failed!");
                e.printStackTrace();
                return;
            }
            layerRender = new LayerRenderer();
            layerRender.setEnabled(isPreview);
            layerRender.getFrame(surfaceWidth, surfaceHeight);
            layerRender.getDuration();
        }

        /**
         * The renderer is released before the EGL context, and the shared custom-effect instance
         * is released on every call. Both steps check for null, so calling this twice in a row
         * does no harm.
         */
        void releaseRender() {
            if (layerRender != null) {
                layerRender.release();
                layerRender = null;
            }

            VideoCustomEffect.releaseInstance();

            if (eglHolder != null) {
                Logger.warn(TAG, "stopRender");

                eglHolder.release();
                eglHolder = null;
            }
        }

        /**
         * The hasMessages check keeps a second start from creating a second render chain alongside
         * the first.
         */
        void startRendering() {
            if (!handler.hasMessages(EventVideoRender)) {
                Logger.warn(TAG, "VideoRenderThread startProcess");
                sendRenderMessage(EventVideoRender);
            } else {
                Logger.error(TAG, "VideoRenderThread already stated");
            }
        }

        void pauseRendering() {
            //must remove the message!
            removeRenderMessages();
            // EventVideoPause records a rendered but unshown frame as videoPtsMs before removing
            // the queue, so a later refresh redraws the frame the user would have seen next.
            sendRenderMessage(EventVideoPause);
        }

        /**
         * Synchronous. It blocks until the render thread has handled EventVideoStop and called
         * notifyStopped(). It only clears queued render and show work; the looper keeps running,
         * so a seek can use the thread afterwards.
         */
        void stopRenderThread() {
            Logger.info(TAG, "Stop video thread");
            try {
                lock.lock();
                handler.sendEmptyMessage(EventVideoStop);
                stopCondition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            Logger.info(TAG, "Stop video thread done");
        }

        /**
         * Negative targets are rejected. An earlier queued seek render is removed, so when seeks
         * come quickly only the newest target is drawn.
         */
        void seekRender(int time) {
            Logger.info(TAG, "VideoRenderThread doSeek " + time);

            if (time < 0) {
                Logger.fatal(TAG, "VideoRenderThread invalid seek target" + time);
                return;
            }

            handler.removeMessages(EventVideoSeekRender);
            handler.sendMessage(handler.obtainMessage(EventVideoSeekRender, time, 0));
        }

        /**
         * Sets stopping before the stop so that retries are not reposted, then quits and joins.
         * releaseRender() runs in run() after the loop ends.
         */
        void shutdown() {
            stopping = true;
            stopRenderThread();
            looper.quit();
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        void sendRenderMessage(int event) {
            handler.sendEmptyMessage(event);
        }

        void removeRenderMessages() {
            handler.removeMessages(EventVideoRender);
            handler.removeMessages(EventVideoShow);
        }

        /**
         * Waits at most 100 ms for the render thread to redraw. If nothing signals in that time,
         * the call just returns; the catch block handles only interruption.
         */
        public void refreshVideo() {
            try {
                refreshLock.lock();

                handler.sendEmptyMessage(EventVideoRefresh);

                refreshCondition.awaitNanos(100000000);  //100 ms
            } catch (InterruptedException e) {
                Logger.fatal(TAG, "refreshVideo timedout");
                e.printStackTrace();
            } finally {
                refreshLock.unlock();
            }
        }

        /**
         * Draws one composed frame at ptsMs: the background quad, then the transform, then the
         * main layer, then each overlay active at ptsMs. Any non-NONE result is returned so the
         * caller retries; INVALID_STATE gets a 100 ms delay. The finally block calls release() on
         * every path after begin().
         */
        ErrorCode renderFrame(int ptsMs) {
            if (layerRender == null) {
                Logger.error(TAG, "renderFrame mLayerRender is null");
                return ErrorCode.NONE;
            }

            try {
                Logger.info(TAG, "VideoRenderThread renderFrame start ptsMs " + ptsMs);
                if (videoView != null) {
                    Logger.info(TAG,
                            "VideoRenderThread Debug matrix  view size: " + ((View) videoView).getWidth() + "x" + ((View) videoView).getHeight() +
                                    " transform " + transform.toString()
                    );
                }
                ///////////////////////Render Start----------------------------
                layerRender.isVideoReady().begin();

                //draw background
                QuadMesh mesh = new QuadMesh();
                // The background quad is centered from the shared transform and filled according
                // to orientation.
                mesh.setCentered(transform.getCenterX(), transform.getCenterY());

                Geometry fillColor = new Geometry();
                fillColor.fillColor(orientation);

                layerRender.getTrackIndex();

                Logger.info(TAG, "VideoRenderThread renderFrame renderFrameBegain");
                //just create background
                layerRender.drawWithFilterRenderer(mesh, fillColor);

                // The transform is applied after the background draw and before the main layer and
                // overlays are drawn.
                layerRender.isVideoReady().applyTransform(transform, true, true, true);

                ErrorCode ret = mainLayer.getRenderParam(layerRender, ptsMs, 30);
                if (ret != ErrorCode.NONE) {
                    return ret;
                }
                Logger.info(TAG, "VideoRenderThread renderFrame renderMainlayer done");

                List<OverlayBase> overlays = timeline.getOverlays();

                for (int i = 0; i < overlays.size(); i++) {
                    OverlayBase layer = overlays.get(i);

                    // Overlays that are not active at ptsMs are skipped. Any non-zero overlay
                    // result aborts the whole frame as UNKNOWN.
                    if (layer.isActiveAt(ptsMs)) {
                        if (layer.renderFrame(layerRender, ptsMs, durationMs, 30) != 0) {
                            return ErrorCode.UNKNOWN;
                        }
                    }
                }

                layerRender.getLayerIndex();
                ///////////////////////Render End------------------------------

                return ErrorCode.NONE;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.fatal(TAG, "VideoRenderThread renderframe failed!");
                return ErrorCode.UNKNOWN;
            } finally {
                layerRender.isVideoReady().release();
            }
        }

        /**
         * The presentation time is given in nanoseconds, ptsMs * 1000000. If the swap fails, the
         * method returns before the first-frame check. The first-frame notification fires at most
         * once per initRender() and never during export.
         */
        void showFrame(int ptsMs) {
            if (eglHolder != null) {
                eglHolder.setPresentationTime(eglHolder.getSurfaceHandle(), ptsMs * 1000000l);
                try {
                    eglHolder.swapBuffers(eglHolder.getSurfaceHandle());
                } catch (Exception e) {
                    Logger.fatal(TAG, "showFrame error! " + e);
                    return;
                }
                Logger.info(TAG, "VideoRenderThread showFrame " + ptsMs);
            }

            if (currentState != exportState) {
                if (!isPlayNotified) {
                    isPlayNotified = true;
                    notifier.notifyFirstFrame();
                }
            }
        }

        void notifyStopped() {
            try {
                lock.lock();
                stopCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        class RenderHandler extends Handler {
            public RenderHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                ErrorCode ret;
                switch (msg.what) {
                    case EventVideoRender: {
                        Logger.info(TAG, "VideoRenderThread RenderNextFrame start " + currentPtsMs);

                        // End conditions are past the timeline duration, at or past the trim end,
                        // or past the preview window. For example, at 30 fps with durationMs 1000,
                        // frame 30 at 1000 ms still renders and frame 31 at 1033 ms ends playback.
                        boolean isperiodPlayEnd = false;
                        boolean isTrimEnd = false;
                        boolean isTrackformerkerEnd = false;

                        if (currentPtsMs > durationMs) {
                            isperiodPlayEnd = true;
                        }

                        if (isTrimmed && currentPtsMs >= endTimeMs) {
                            isTrimEnd = true;
                        }

                        if ((previewStartMs != -1) && (previewEndMs != -1) && (currentPtsMs > previewEndMs)) {
                            isTrackformerkerEnd = true;
                        }

                        if (isperiodPlayEnd || isTrimEnd || isTrackformerkerEnd) {
                            Logger.warn(TAG, "VO complete pts " +
                                    currentPtsMs +
                                    " nDurationMs " + durationMs +
                                    " nStartTime " + startTimeMs +
                                    " nEndTime " + endTimeMs +
                                    " nPreviewEndtimeMs " + previewEndMs);

                            // Marks video EOS and stops the chain. No further render is queued.
                            setEos(true, true);
                            return;
                        } else {
                            ret = renderFrame(currentPtsMs);
                            if (ret == ErrorCode.NONE) {
                                sendRenderMessage(EventVideoShow);
                                Logger.info(TAG, "VideoRenderThread RenderNextFrame done " + currentPtsMs);
                            } else {
                                Logger.info(TAG, "Render frame failed return " + ret);
                                // A failed frame is retried after 1 ms, or after 100 ms for
                                // INVALID_STATE, unless shutdown has begun.
                                int dalay = 1;
                                if (ret == ErrorCode.INVALID_STATE) {
                                    dalay = 100;
                                }
                                if (!stopping) {
                                    handler.sendEmptyMessageDelayed(msg.what, dalay);
                                }
                            }
                        }
                    }
                    break;
                    case EventVideoShow: {
                        int videoClockPtsMs;

                        // Compares the frame with the audio player's clock. If it is more than 50
                        // ms ahead, the show is retried after 50 ms. If it is 1 to 50 ms ahead,
                        // the thread sleeps for the difference. If it is behind, it shows at once.
                        // For example, currentPtsMs 1033 against a clock of 1000 sleeps 33 ms.
                        // Export has no clock, so it never waits here.
                        if (!isSeeking && audioClock != null) {
                            videoClockPtsMs = audioClock.getValue();
                            int delta = currentPtsMs - videoClockPtsMs;
                            if (delta > 0) {
                                if (delta > 50) {
                                    Logger.info(TAG, "VideoRenderThread video pts " + currentPtsMs + " fast " + delta);
                                    handler.sendEmptyMessageDelayed(EventVideoShow, 50);
                                    break;
                                }
                                try {
                                    Thread.sleep(delta);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // In pause the frame is not shown and no next render is queued. The chain
                        // resumes through startRendering().
                        if (currentState == pausedState) {
                            Logger.error(TAG, "VideoRenderThread ShowFrame in pause state");
                            break;
                        }

                        //Before really show current frame, should prepare resources ready for next frame!
                        int nextFramePtsMs = frameToPtsMs(frameIndex + 1);
                        // Prepares the main layer for the next frame before this one is shown.
                        mainLayer.prepareVideoFrame(nextFramePtsMs, isPreview);

                        List<OverlayBase> overlays = timeline.getOverlays();
                        for (int i = 0; i < overlays.size(); i++) {
                            overlays.get(i).prepareFrame(nextFramePtsMs);
                        }

                        Logger.info(TAG, "VideoRenderThread ShowFrame ptsMs " + currentPtsMs);

                        // In export with a start time, encoder timestamps are rebased so the
                        // output file begins at zero. For example, startTimeMs 2000 and
                        // currentPtsMs 2500 write 500.
                        if (externalState == STATE_EXPORT && startTimeMs != -1) {
                            showFrame(currentPtsMs - startTimeMs);
                        } else {
                            showFrame(currentPtsMs);
                        }

                        Logger.info(TAG, "VideoRenderThread ShowFrame done " + currentPtsMs);

                        // The audio thread reads videoPtsMs for its 1000 ms lead limit. Pause and
                        // refresh also use it.
                        videoPtsMs = currentPtsMs;

                        frameIndex++;
                        // For example, at frameRate 30, frameIndex 45 gives 1500 ms for the next
                        // render.
                        currentPtsMs = frameToPtsMs(frameIndex);
                        sendRenderMessage(EventVideoRender);
                        Logger.info(TAG, "VideoRenderThread ShowFrame rendernext " + currentPtsMs);

                        int mNotifyTimeMs = videoPtsMs;

                        // Reported times are relative to the trim start. For example, videoPtsMs
                        // 2500 with startTimeMs 2000 reports 500.
                        if (isTrimmed) {
                            mNotifyTimeMs = videoPtsMs - startTimeMs;
                        }

                        if (currentState != exportState) {
                            // The time is handed to the event thread, which drops it while a seek
                            // is queued or while paused.
                            eventHandler.onTimeChanged(mNotifyTimeMs);
                        }
                    }
                    break;
                    case EventVideoStop: {
                        Logger.warn(TAG, "VideoRenderThread StopVideo");
                        removeRenderMessages();
                        notifyStopped();
                    }
                    break;
                    case EventVideoSeekRender: {
                        // After showing the target frame, frameIndex is taken from the target and
                        // then incremented, so playback continues with the next frame. For
                        // example, at 30 fps a target of 1000 gives index 30, then 31, so
                        // currentPtsMs becomes 1033.
                        int time = msg.arg1;

                        ret = renderFrame(time);
                        if (ret != ErrorCode.NONE) {
                            Logger.error(TAG, "VideoRenderThread seek Render frame failed return " + ret);
                            if (!stopping) {
                                handler.sendMessageDelayed(obtainMessage(EventVideoSeekRender, msg.arg1, 0), DELAY_FOR_ERROR / 10);
                            }
                        } else {
                            showFrame(time);
                            videoPtsMs = time;
                            frameIndex = (frameRate * time / 1000);
                            Logger.warn(TAG, "VideoRenderThread seek done " + time + " frame index " + frameIndex);

                            frameIndex++;
                            currentPtsMs = frameToPtsMs(frameIndex);

                            // arg1 0 reports the video track. The seek completes once audio has
                            // also reported.
                            eventHandler.sendMessage(eventHandler.obtainMessage(EventTrackSeekComplete, 0, 0));
                        }
                    }
                    break;
                    case EventVideoPrepare: {
                        initRender();
                    }
                    break;
                    case EventVideoRelease: {
                        releaseRender();
                    }
                    break;
                    case EventVideoPause: {
                        Logger.warn(TAG, "VideoRenderThread pause");
                        // A queued show means a frame was rendered but not yet shown, so its pts
                        // becomes videoPtsMs.
                        if (hasMessages(EventVideoShow)) {
                            videoPtsMs = currentPtsMs;
                        }

                        removeRenderMessages();
                    }
                    break;
                    case EventVideoRefresh: {
                        try {
                            refreshLock.lock();

                            // A pending show will put a fresh frame on screen anyway, so the
                            // redraw is skipped and the waiter is woken at once.
                            if (hasMessages(EventVideoShow)) {
                                Logger.info(TAG, "VideoRenderThread Refresh ignore");
                            } else {
                                Logger.warn(TAG, "VideoRenderThread refreshvideo " + videoPtsMs);
                                ret = renderFrame(videoPtsMs);
                                if (ret != ErrorCode.NONE) {
                                    Logger.error(TAG, "VideoRenderThread Refresh frame failed " + ret);
                                    if (!stopping) {
                                        handler.sendEmptyMessageDelayed(EventVideoRefresh, DELAY_FOR_ERROR / 10);
                                    }
                                    // On failure the break skips the signal, so refreshVideo()
                                    // waits out its 100 ms while a retry is queued 10 ms later.
                                    break;
                                }
                                showFrame(currentPtsMs);
                                Logger.warn(TAG, "VideoRenderThread refreshvideo done");
                            }

                            refreshCondition.signalAll();
                        } finally {
                            refreshLock.unlock();
                        }
                    }
                    break;
                }
            }

            /**
             * The long multiply keeps frame * 1000 from overflowing int. Division truncates: frame
             * 100 at 30 fps gives 3333.
             */
            int frameToPtsMs(int frame) {
                return (int) (frame * 1000L / frameRate);
            }
        }// end of handler

    }// end of thread

    /**
     * Base for the engine states. Its defaults log and ignore requests that make no sense in a
     * given state, and it holds the shared load, stop, cleanup and release logic. When send()
     * switches states, the old state's onUpdate runs as its exit and the new state's onMessage
     * runs as its entry, both on the caller's thread.
     */
    abstract class BaseState extends MessageNode {
        String stateName;

        @Override
        protected void onMessage(Message2 msg) {
            Logger.info(TAG, "entry state " + stateName);
        }

        @Override
        protected void onUpdate() {
            Logger.info(TAG, "exit state " + stateName);
        }

        void startPreview() {
            Logger.error(TAG, "startPreview in state " + stateName);
        }

        void pause() {
            Logger.info(TAG, "Pause in state " + stateName);
        }

        void resume() {
            Logger.error(TAG, "Resume in invalid state " + stateName);
        }

        /**
         * Ignored when no timeline is set or it has no clips. Arg 0 means the engine stays paused
         * after the seek completes.
         */
        void seek(int time) {
            Logger.warn(TAG, "Seek in state " + stateName + " pts " + time);

            if (timeline == null || timeline.getClipCount() == 0) {
                Logger.fatal(TAG, "invalid seek, no clip added");
                return;
            }

            send(seekingState, time, 0, null);
        }

        /**
         * Arg 1 sets needStart, so playback begins once the seek completes.
         */
        void startSeek(int time) {
            Logger.warn(TAG, "StartSeek in state " + stateName);
            send(seekingState, time, 1, null);
        }

        void beginExport(ExportParams params) {
            Logger.warn(TAG, "Export in state " + stateName);
            send(exportState, 0, 0, params);
        }

        void onSourceSeekComplete() {
            Logger.error(TAG, "onSourceSeekComplete in state " + stateName);
        }

        void onSeekComplete() {
            Logger.error(TAG, "onSeekComplete in state " + stateName);
        }

        /**
         * Sending the current state again does nothing, so entry work never runs twice in a row.
         * The message carries the target time, the play flag or the export parameters.
         */
        @Override
        protected void send(MessageNode next, int what, int arg, Object payload) {
            if (currentState != next) {
                onUpdate();
                currentState = (BaseState) next;
                Message2 msg = new Message2(what, arg, payload);
                currentState.onMessage(msg);
            }
        }

        /**
         * Notifies the listener first, then requests the prepared state.
         */
        void onPlayComplete() {
            notifier.notifyPlayComplete();
            post(preparedState);
        }

        void onError(int errcode, int clipId) {
            Logger.fatal(TAG, "VideoState onError " + errcode + " clip ID " + clipId + " in state" + stateName);
            notifier.notifyPlayFail(errcode, clipId);
        }

        /**
         * Rebuilds the main layer from the timeline. It stops all playback and any face detection,
         * then lays out the clips, chooses the background music and recomputes the duration.
         * Without a template the clips go in as they are. With one, the layout is the first slots,
         * then a repeating loop section, then the third slots, and image slots consume the user's
         * clips.
         */
        void loadProject() {
            Logger.info(TAG, "loadProject in state " + currentState.stateName);
            List<Clip> clips = timeline.getClips();
            Logger.info(TAG, "loadProject clip count " + clips.size());

            cleanupResources();
            mainLayer.clearClips();

            if (backgroundMusic != null) {
                backgroundMusic.stop();
                Logger.info(TAG, "Stop background music");
            }

            if (faceDetectThread != null && faceDetectThread.isAlive()) {
                faceDetectThread.stopThread();
            }

            TextureGroup resource = timeline.getBackgroundMusic();

            // The previous template gets refresh() only when a different one, or none, replaces
            // it.
            if (templateResource != null && templateResource != resource) {
                templateResource.refresh();
            }

            templateResource = resource;

            //don't add template
            if (null == resource) {
                for (Clip clip : clips) {
                    mainLayer.addClip(clip);
                }
            } else //will add template
            {
                List<Clip> clipArray = new ArrayList<Clip>();
                for (Clip clip : clips) {
                    clipArray.add(clip);
                }

                //third,last in out
                List<TextureInfo> vector = templateResource.getThird();
                for (int j = 0; j < vector.size(); j++) {
                    TextureInfo textureGroup = vector.get(vector.size() - 1 - j);
                    Clip clip = null;
                    if (textureGroup.getKind() == TextureInfo.Kind.Video) {
                        clip = new MediaClip(textureGroup.getName());
                        Logger.info(TAG, "resource type video path: " + textureGroup.getName());
                    } else {
                        if (clipArray.size() == 0) {
                            break;
                        }

                        clip = clipArray.get(clipArray.size() - 1);
                        clipArray.remove(clipArray.size() - 1);
                    }
                    mainLayer.insertClip(0, clip, textureGroup, (j == 0));
                }

                //first
                vector = templateResource.getFirst();
                int first = 0;
                for (int j = 0; j < vector.size(); j++) {
                    TextureInfo texture = vector.get(j);
                    Clip clip = null;
                    if (texture.getKind() == TextureInfo.Kind.Video) {
                        clip = new MediaClip(texture.getName());
                        Logger.info(TAG, "resource type video path: " + texture.getName());
                    } else {
                        if (clipArray.size() == 0) {
                            break;
                        }
                        clip = clipArray.get(0);
                        clipArray.remove(0);
                    }
                    mainLayer.insertClip(first, clip, texture, false);
                    first++;
                }

                //loop
                vector = templateResource.getSecond();
                int insertedCount = 0;
                // The loop runs only when the loop section has an image slot. An all-video section
                // could never use up the clips, and an empty one would make j % vector.size()
                // divide by zero.
                boolean hasImageSlot = false;
                for (TextureInfo slot : vector) {
                    if (slot.getKind() != TextureInfo.Kind.Video) {
                        hasImageSlot = true;
                    }
                }
                // Cycles through the loop slots, inserting after the first section, until an image
                // slot finds no clip left. For example, first [img], third [img], loop [img, video
                // V] and clips A to E give A B V C V D V E.
                for (int j = 0; hasImageSlot; j++) {
                    TextureInfo texture = vector.get(j % vector.size());
                    Clip clip = null;
                    if (texture.getKind() == TextureInfo.Kind.Video) {
                        clip = new MediaClip(texture.getName());
                        Logger.info(TAG, "resource type video path: " + texture.getName());
                    } else {
                        if (clipArray.size() == 0) {
                            break;
                        }
                        clip = clipArray.get(0);
                        clipArray.remove(0);
                    }
                    mainLayer.insertClip(first + insertedCount, clip, texture, false);
                    insertedCount++;
                }

            }

            // Custom mode uses the project's own music path and start; None removes the music; any
            // other mode with a template uses the template's name as the music path, from 0.
            VideoProject.AspectMode aspect = timeline.getAspectMode();
            if (aspect == VideoProject.AspectMode.Custom) {
                String path = timeline.getBackgroundMusicPath();
                if (path != null) {
                    setBackgroundMusic(path, timeline.getBgMusicStart());
                }
            } else if (aspect == VideoProject.AspectMode.None) {
                backgroundMusic = null;
            } else if (resource != null) {
                String path = resource.getName();
                if (path != null) {
                    setBackgroundMusic(path, 0);
                }
            }

            resetClips();
            mainLayer.setEffectManager(timeline.getFilterSettings());

            attachClipListeners();

            // The duration is computed only after all clips and settings are in place. The
            // listener's onPause() then signals that loading has finished.
            durationMs = mainLayer.computeDuration();
            notifier.notifyLoadComplete();
            Logger.info(TAG, "loadProject complate nDurationMs " + durationMs);
            post(preparedState);
        }

        /**
         * Records a new surface and, if a render thread exists, queues its re-initialization. It
         * then waits up to 100 ms for a redraw. readyListener fires on every real change.
         */
        void onSurfaceChanged(Surface surface, int w, int h) {
            Logger.warn(TAG, "onSurfaceChanged in state " + stateName + " width " + w + " height " + h);
            if (VideoFactory.this.surface != surface || surfaceWidth != w || surfaceHeight != h) {
                VideoFactory.this.surface = surface;
                surfaceWidth = w;
                surfaceHeight = h;

                if (videoThread != null) {
                    videoThread.setupSurface(VideoFactory.this.surface, surfaceWidth, surfaceHeight);
                    videoThread.refreshVideo();
                }

                if (readyListener != null) {
                    readyListener.onReady();
                }
            } else {
                Logger.warn(TAG, "setVideoSurface no change width " + w + " height " + h);
            }
        }

        void onSurfaceDestroy() {
            Logger.warn(TAG, "onSurfaceDestroy in state " + stateName);
            // Stops first, so the render thread is shut down before the surface it draws to is
            // forgotten.
            stop();
            surface = null;
            surfaceWidth = 0;
            surfaceHeight = 0;
        }

        /**
         * Tears down all workers, reports paused, rewinds the shown position to 0 and requests the
         * prepared state.
         */
        void stop() {
            Logger.info(TAG, "Stop in state " + stateName);
            cleanupResources();

            changeExternalState(STATE_PAUSED);
            videoPtsMs = 0;
            post(preparedState);
        }

        /**
         * Stops the writers, the workers and the sources. The writers' listeners are detached
         * before stop(), so callbacks during stop no longer reach RecordListener. Each thread's
         * shutdown() joins it, and its reference is nulled so startThreads() builds a fresh one.
         */
        void cleanupResources() {
            if (videoRecorder != null) {
                videoRecorder.setOnFinishedListener(null);
                videoRecorder.setProgressListener(null);
                videoRecorder.setErrorListener(null);
                videoRecorder.stop();
                videoRecorder = null;
            }

            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder = null;
            }

            if (videoThread != null) {
                videoThread.shutdown();
                videoThread = null;
            }

            Logger.info(TAG, "VO stoped");

            videoCodec = null;
            audioCodec = null;

            if (mainLayer != null) {
                mainLayer.stop();
            }

            if (backgroundMusic != null) {
                backgroundMusic.stop();
                Logger.info(TAG, "Stop background music");
            }

            Logger.info(TAG, "mainlayer stopped");

            if (timeline != null) {
                List<OverlayBase> overlays = timeline.getOverlays();
                for (int i = 0; i < overlays.size(); i++) {
                    OverlayBase overlayBase = overlays.get(i);
                    overlayBase.reset();
                }
            }

            Logger.info(TAG, "overlay stopped");

            if (audioThread != null) {
                audioThread.shutdown();
                audioThread = null;
            }
            Logger.info(TAG, "AO stoped");

            // With audioSink null, the next startThreads() creates a new AudioPlayer and makes it
            // the audio clock again.
            if (audioSink != null) {
                audioSink.flush();
                audioSink.stop();
                audioSink = null;
            }

            Logger.info(TAG, "audio player stopped");

            if (timeline != null) {
                timeline.getFilterSettings().reset();
            }

            videoPtsMs = 0;
        }

        /**
         * Full teardown after cleanup: it drops the layer, music, timeline, overlays, view hookup,
         * template and notifier, then requests the init state last. It runs on the event thread
         * from EventReleaseDone.
         */
        void release() {
            Logger.warn(TAG, "Release in state " + stateName);
            cleanupResources();

            if (mainLayer != null) {
                mainLayer.flush();
                mainLayer = null;
            }

            if (backgroundMusic != null) {
                backgroundMusic.release();
                backgroundMusic = null;
            }

            if (timeline != null) {
                timeline.setProjectListener(null);
                List<OverlayBase> overlays = timeline.getOverlays();
                for (int i = 0; i < overlays.size(); i++) {
                    OverlayBase overlayBase = overlays.get(i);
                    overlayBase.release();
                }

                timeline = null;
            }

            if (videoView != null) {
                videoView.setVideoSurfaceListener(null);
                videoView = null;
            }

            if (templateResource != null) {
                templateResource.refresh();
                templateResource = null;
            }

            notifier = null;

            if (faceDetectThread != null && faceDetectThread.isAlive()) {
                faceDetectThread.stopThread();
            }

            faceDetectThread = null;

            post(initState);    // the last one
        }
    }

    /**
     * Before a project is loaded, preview and stop requests are only logged.
     */
    class InitState extends BaseState {
        InitState() {
            stateName = "Init";
        }

        @Override
        void startPreview() {
            Logger.fatal(TAG, "onPreview project not loaded");
        }

        @Override
        void stop() {
            Logger.info(TAG, "onStop in Init state");
        }
    }

    class PreparedState extends BaseState {
        PreparedState() {
            stateName = "Prepared";
        }

        /**
         * On entry it prepares the background music, recomputes the duration from the main layer
         * and reports paused.
         */
        @Override
        protected void onMessage(Message2 msg) {
            super.onMessage(msg);

            mainLayer.getDuration();

            if (backgroundMusic != null) {
                backgroundMusic.prepare();
            }

            durationMs = mainLayer.computeDuration();
            changeExternalState(STATE_PAUSED);
            Logger.info(TAG, "Prepare done duration" + durationMs);
        }

        @Override
        void startPreview() {
            Logger.info(TAG, "startPreview in state " + stateName);
            // A trimmed project first seeks to the trim start with the play flag set, so playback
            // begins there once the seek is done.
            if (isTrimmed) {
                Logger.info(TAG, "start seek " + startTimeMs);
                send(seekingState, startTimeMs, 1, null);
            } else {
                post(playingState);
            }
        }

        @Override
        void resume() {
            Logger.error(TAG, "Resume in state " + stateName);
            if (isTrimmed) {
                Logger.info(TAG, "start seek " + startTimeMs);
                send(seekingState, startTimeMs, 1, null);
            } else {
                post(playingState);
            }
        }
    }

    class PlayingState extends BaseState {
        PlayingState() {
            stateName = "Playing";
        }

        /**
         * EOS and seeking flags are cleared before the workers start, so setEos() needs fresh end
         * marks from both tracks. startThreads() creates any missing worker before the two render
         * chains are started.
         */
        @Override
        protected void onMessage(Message2 msg) {
            Logger.warn(TAG, "start play");
            super.onMessage(msg);

            videoEos = false;
            audioEos = false;
            isSeeking = false;

            startThreads();

            videoThread.startRendering();
            audioThread.startProcess();

            changeExternalState(STATE_PLAYING);
        }

        @Override
        void startPreview() {
            Logger.error(TAG, "onPreview in play state");
        }

        @Override
        void pause() {
            post(pausedState);
        }
    }

    class PausedState extends BaseState {
        PausedState() {
            stateName = "Paused";
        }

        /**
         * Pauses both chains and the sink but keeps the threads, so resume continues from the
         * current frame and sample position.
         */
        @Override
        protected void onMessage(Message2 msg) {
            super.onMessage(msg);
            Logger.warn(TAG, "pause entry");

            if (videoThread != null) {
                videoThread.pauseRendering();
            }

            if (audioThread != null) {
                audioThread.pauseProcess();
            }

            if (audioSink != null) {
                audioSink.pause();
            }

            changeExternalState(STATE_PAUSED);
        }

        @Override
        void startPreview() {
            Logger.warn(TAG, "startPreview in state " + stateName);
            post(playingState);
        }

        @Override
        void resume() {
            Logger.warn(TAG, "resume play");
            post(playingState);
        }

        @Override
        void pause() {
        }
    }

    /**
     * needStart says whether to play after the seek. pendingSeekMs holds the newest target that
     * arrives while a seek is running, and -1 means none. projectUpdating asks for a project
     * reload once the seek ends.
     */
    class SeekingState extends BaseState {
        boolean needStart = false;
        int pendingSeekMs = -1;
        Lock pendingLock = new ReentrantLock();
        boolean projectUpdating = false;

        SeekingState() {
            stateName = "Seeking";
        }

        /**
         * The seek target and play flag come from the message. Both workers are stopped
         * synchronously, after the main layer is released and the sink flushed, so no queued
         * render or buffer runs while the sources are repositioned.
         */
        @Override
        protected void onMessage(Message2 msg) {

            super.onMessage(msg);

            synchronized (this) {
                seekTargetMs = msg.what;
            }
            needStart = (msg.arg == 1);

            Logger.info(TAG, "SeekingState entry seek time " + msg.what + " bNeedStart " + needStart);

            startThreads();

            mainLayer.release();
            audioSink.flush();

            videoThread.stopRenderThread();
            audioThread.stopProcess();

            onSeek(seekTargetMs);
        }

        /**
         * On exit the pending seek, play flag and reload flag are cleared so the next seek starts
         * clean.
         */
        @Override
        protected void onUpdate() {
            pendingSeekMs = -1;
            needStart = false;
            projectUpdating = false;
        }

        @Override
        void startPreview() {
            Logger.info(TAG, "onPreview in Seeking");
            needStart = true;
        }

        @Override
        void pause() {
            Logger.info(TAG, "onPause in Seeking");
            needStart = false;
        }

        @Override
        void resume() {
            Logger.error(TAG, "Resume in Seeking state");
            needStart = true;
        }

        /**
         * A seek that arrives during a seek is only remembered. Several arrivals collapse to the
         * last one, and a repeat of the current target is dropped.
         */
        @Override
        void seek(int targetMs) {
            Logger.info(TAG, "Seeking state onSeek " + targetMs);
            pendingSeekMs = targetMs;
            if (targetMs == seekTargetMs) {
                pendingSeekMs = -1;
            }
        }

        /**
         * Runs once every source has finished repositioning. Both tracks then render or reseed at
         * the target and report back separately.
         */
        @Override
        void onSourceSeekComplete() {
            videoThread.seekRender(seekTargetMs);
            audioThread.doSeek(seekTargetMs);
        }

        /**
         * If a newer target is pending, it starts another source seek and stays in this state.
         * Otherwise it rebases the sink's clock at the target, notifies the listener, then reloads
         * the project or plays or pauses as requested.
         */
        @Override
        void onSeekComplete() {
            Logger.info(TAG, "onSeekComplete state " + stateName);
            try {
                pendingLock.lock();
                if (pendingSeekMs != -1) {
                    seekTargetMs = pendingSeekMs;
                    onSeek(pendingSeekMs);
                    pendingSeekMs = -1;
                    return;
                }
            } finally {
                pendingLock.unlock();
            }

            if (audioSink != null) {
                audioSink.flush();
                audioSink.rebase(seekTargetMs);
            }

            notifier.notifySetTimeDone(seekTargetMs);
            seekTargetMs = -1;
            Logger.info(TAG, "onSeekComplete event done nExternalState " + externalState);

            if (projectUpdating) {
                projectUpdating = false;
                super.loadProject();
                Logger.info(TAG, "updateProject onSeekComplate");
                return;
            }

            Logger.info(TAG, "onSeekComplate nExternalState " +
                    externalState + " bNeedStart " + needStart);
            if (needStart) {
                needStart = false;

                post(playingState);
            } else {
                post(pausedState);
            }
        }

        @Override
        void loadProject() {
            Logger.warn(TAG, "loadProject stop seeking!");
            super.loadProject();
        }

        /**
         * Remembers the target and makes playback start once the seeks finish.
         */
        @Override
        void startSeek(int pts)
        {
            Logger.info(TAG, "onStartSeek in seeking " + pts);
            seek(pts);
            needStart = true;
        }

        /**
         * A completion during a seek is ignored, so the seek's own outcome decides the next state.
         */
        @Override
        void onPlayComplete() {
            Logger.error(TAG, "onPlayEnd in seeking state");
        }
    }

    /**
     * Export begins by tearing down preview and seeking all sources to the start, the trim start
     * when trimmed. Once the sources report, startExport() builds the encoders, the writers and
     * fresh workers that render into the encoder surface. The first attempt uses fast export;
     * after an error, the whole export is retried once without it.
     */
    class ExportState extends BaseState {
        Surface encoderSurface;
        ExportParams exportParams = null;

        /**
         * useFastExport is handed to the video encoder as its fast flag. isExporting blocks a
         * second start when another source seek completes.
         */
        boolean useFastExport = true;
        boolean isExporting = false;

        ExportState() {
            stateName = "Export";
        }

        @Override
        protected void onMessage(Message2 msg) {
            exportParams = (ExportParams) msg.payload;
            int startTime = 0;

            if (isTrimmed) {
                startTime = startTimeMs;
            }

            useFastExport = true;
            cleanupResources();
            onSeek(startTime);
            isExporting = false;
        }

        @Override
        protected void onUpdate() {
            super.onUpdate();

            isExporting = false;
        }

        @Override
        void pause() {
            Logger.warn(TAG, "Pause export");
            if (videoThread != null) {
                videoThread.pauseRendering();
            }

            if (audioThread != null) {
                audioThread.pauseProcess();
            }
        }

        @Override
        void resume() {
            Logger.warn(TAG, "resume export");
            if (videoThread != null) {
                videoThread.startRendering();
            }

            if (audioThread != null) {
                audioThread.startProcess();
            }
        }

        @Override
        void onSourceSeekComplete() {
            // After export has started, later source-seek completions are ignored.
            if (isExporting) {
                Logger.warn(TAG, "onSourceSeekComplete export already started!");
                return;
            }

            ErrorCode ret = startExport();
            if (ret != ErrorCode.NONE) {
                Logger.fatal(TAG, "startExport failed");
                eventHandler.sendMessage(eventHandler.obtainMessage(EventRecordError, ret.getValue(), 0));
            }
        }

        @Override
        void beginExport(ExportParams params) {
            Logger.warn(TAG, "exporting, ignore export event!");
        }

        /**
         * Creates the encoders and writers, then starts the writers before any worker produces
         * data. audioClock is cleared so video frames are not held back by playback timing. The
         * workers are created here with the encoder surface and audioCodec, rather than through
         * startThreads().
         */
        ErrorCode startExport() {
            Logger.warn(TAG, "start export bTryFastExport " + useFastExport);
            videoEos = false;
            audioEos = false;

            ErrorCode ret = prepareExport(exportParams, useFastExport);
            if (ret != ErrorCode.NONE) {
                Logger.fatal(TAG, "setupFileWriter failed " + ret.getValue());
                return ret;
            }

            encoderSurface = videoCodec.getInputSurface();
            if (encoderSurface == null) {
                Logger.fatal(TAG, "get encoder surface failed");
                return ErrorCode.EXPORT_VIDEO_ENC_FAIL;
            }

            videoRecorder.start();
            if (audioRecorder != null) {
                audioRecorder.start();
            }

            //export doesn't use AudioPlayer as clock
            audioClock = null;

            mainLayer.start();

            if (backgroundMusic != null) {
                backgroundMusic.start();
            }

            videoThread = new VideoRenderThread(false); //export mode no preview
            videoThread.setupSurface(encoderSurface, exportParams.width, exportParams.height);
            videoThread.startRendering();

            audioThread = new AudioOutputThread(audioCodec);
            audioThread.startProcess();

            isExporting = true;

            return ErrorCode.NONE;
        }

        /**
         * Reached through EventExportComplete, whether export succeeded or finally failed. stop()
         * tears everything down and returns to prepared.
         */
        @Override
        void onPlayComplete() {
            Logger.warn(TAG, "export complete");
            stop();
        }

        /**
         * On the first failure it clears the workers and seeks again to the start with fast export
         * off. On a second failure it reports EventExportComplete with the error code.
         */
        @Override
        void onError(int errcode, int clipId) {
            Logger.fatal(TAG, "onRecordError " + errcode + " clip ID " + clipId + " need retry " + useFastExport);
            isExporting = false;

            if (useFastExport) {
                useFastExport = false;

                int startTime = 0;
                if (isTrimmed) {
                    startTime = startTimeMs;
                }

                cleanupResources();
                onSeek(startTime);
            } else {
                eventHandler.sendMessage(eventHandler.obtainMessage(EventExportComplete, errcode, 0));
            }
        }

        /**
         * Only records the preview surface. Export keeps rendering into the encoder surface.
         */
        @Override
        void onSurfaceChanged(Surface surface, int w, int h) {
            Logger.warn(TAG, "onSurfaceChanged in state " + stateName + " width " + w + " height " + h);
            if (VideoFactory.this.surface != surface || surfaceWidth != w || surfaceHeight != h) {
                VideoFactory.this.surface = surface;
                surfaceWidth = w;
                surfaceHeight = h;
            } else {
                Logger.warn(TAG, "setVideoSurface no change width " + w + " height " + h);
            }
        }

        /**
         * Only forgets the preview surface. Export keeps running.
         */
        @Override
        void onSurfaceDestroy() {
            Logger.warn(TAG, "onSurfaceDestroy in state " + stateName);

            // for export, do not stop();

            VideoFactory.this.surface = null;
            surfaceWidth = 0;
            surfaceHeight = 0;
        }
    }

    //******************************************Audio/Video Rendering*********
    private static final int EventVideoRender = 1;
    /**
     * Ids need only be unique within one handler: video ids go to RenderHandler, audio ids to
     * AudioHandler and user ids to EventHandler. So the shared value 1 across the three groups
     * does not collide.
     */
    private static final int EventVideoShow = 3;
    private static final int EventVideoStop = 4;
    private static final int EventVideoSeekRender = 5;
    private static final int EventVideoPrepare = 6;
    private static final int EventVideoRelease = 7;
    private static final int EventVideoPause = 8;
    private static final int EventVideoRefresh = 9;

    private static final int EventAudioRender = 1;
    private static final int EventAudioStop = 2;
    private static final int EventAudioSeek = 3;
    private static final int EventAudioPause = 4;
    private static final int EventAudioEnd = 5;

    //user events
    private static final int EventSeek = 1;
    private static final int EventPlayComplete = 2;
    private static final int EventTrackSeekComplete = 3;
    private static final int EventStop = 5;
    private static final int EventTimeChanged = 6;
    private static final int EventExportComplete = 7;
    private static final int EventRecord = 8;
    private static final int EventLoadProject = 9;
    private static final int EventPlay = 10;
    private static final int NotifyProgress = 11;
    private static final int EventSeekLayerComplete = 12;
    private static final int EventResetClips = 13;
    private static final int EventPeriodPlayback = 15;
    private static final int EventSetTrimTime = 16;
    private static final int EventPause = 17;
    private static final int EventResume = 18;
    private static final int EventClipError = 19;
    private static final int EventRecordError = 20;
    private static final int EventReleaseDone = 21;
    private static final int EventSurfaceChanged = 22;
    private static final int EventSurfaceDestroyed = 23;

    /**
     * Merges callbacks from one or two file writers. With a separate audio file (hasAudio),
     * progress is the minimum of the two, and completion waits until both writers have finished.
     * With a single writer, progress passes through and its first finish completes the export.
     */
    class RecordListener implements MediaFileWriter.OnFinishedListener, MediaFileWriter.OnErrorListener, MediaFileWriter.OnProgressListener {
        Lock lock = new ReentrantLock();
        boolean hasAudio;

        int videoPercent;
        int videoPtsMs;
        int audioPercent;
        int audioPtsMs;

        boolean videoDone;
        boolean audioDone;

        RecordListener(boolean has_audio) {
            hasAudio = has_audio;
            videoPercent = 0;
            videoPtsMs = 0;
            audioPercent = 0;
            audioPtsMs = 0;
            videoDone = false;
            audioDone = false;
        }

        @Override
        public void onError(MediaFileWriter writer, int error) {
            eventHandler.sendMessage(eventHandler.obtainMessage(EventRecordError, error, 0));
        }

        @Override
        public void onProgress(MediaFileWriter writer, int percent, int pts) {
            // For example, video at 60% and audio at 45% report 45%. The pts is taken as the
            // minimum the same way.
            if (hasAudio) {
                lock.lock();
                if (writer == videoRecorder) {
                    videoPercent = percent;
                    videoPtsMs = pts;
                } else {
                    audioPercent = percent;
                    audioPtsMs = pts;
                }

                percent = Math.min(videoPercent, audioPercent);
                pts = Math.min(videoPtsMs, audioPtsMs);
                lock.unlock();
            }

            Logger.info(TAG, "onPercentChanged " + percent + " pts " + pts);
            notifier.notifyPercentChanged(percent, pts);
        }

        @Override
        public void onFinished(MediaFileWriter writer) {
            Logger.warn(TAG, "Record complete " + ((writer == videoRecorder) ? "video" : "audio"));

            try {
                lock.lock();
                if (writer == videoRecorder) {
                    videoDone = true;
                } else {
                    audioDone = true;
                }

                // With two writers, the first finish only records itself. EventExportComplete is
                // sent once, after the second one.
                if (hasAudio && (!videoDone || !audioDone)) {
                    return;
                }

            } finally {
                lock.unlock();
            }
            eventHandler.sendEmptyMessage(EventExportComplete);
        }
    }

    public interface SeekCallback {
        void onSeekDone(int targetMs);
    }

    public interface ReadyListener {
        void onReady();
    }

    /**
     * Detects faces for image clips whose path has no cached result and stores them in
     * FaceLibrary. stopRequested is checked between clips, so stopThread() waits for the detection
     * in progress. owner must be set before the thread starts.
     */
    class FaceDetectThread extends Thread {
        boolean stopRequested;
        VideoFactory owner;

        @Override
        public void run() {
            this.setName("FaceDetectThread");

            for (Clip clip : owner.timeline.getClips()) {
                if (stopRequested) {
                    Logger.info(TAG, "FaceDetectThread exit");
                    return;
                }

                if (clip instanceof ImageClip) {
                    String path = ((ImageClip) clip).getName();
                    if (FaceLibrary.getFace(path) == null) {
                        FaceLibrary.putFace(path, FaceLibrary.detectFace(path));
                    }
                }

                Thread.yield();
            }
        }

        void stopThread() {
            try {
                stopRequested = true;
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts down the sources taking part in one seek. When the last one reports,
     * EventSeekLayerComplete is sent, unless the factory has already cleared its handler. A new
     * instance is made for each seek.
     */
    class LayerSeekListener implements BaseClip.Callback {
        List<Object> pendingLayers;

        LayerSeekListener() {
            pendingLayers = new ArrayList<Object>();
        }

        void addPendingLayer(Object layer) {
            pendingLayers.add(layer);
        }

        @Override
        public void onResult(Object layer) {
            Logger.info(TAG, "layer seek complete");
            pendingLayers.remove(layer);
            if (pendingLayers.size() == 0) {
                Logger.info(TAG, "onSeek Layer done");
                if (VideoFactory.this.eventHandler != null) {
                    eventHandler.sendEmptyMessage(EventSeekLayerComplete);
                } else {
                    Logger.warn(TAG, "onSeekComplete VideoFactory has been released, and mEventHandler is null");
                }
            }
        }
    }

    /**
     * Forwards engine events to the listener, skipping them when none is set. Load completion is
     * sent as onPause() and the first shown frame as onResume(). Time changes are dropped while
     * paused.
     */
    class Notifier {
        EngineListener listener;

        void setListener(EngineListener playbackListener) {
            listener = playbackListener;
        }

        void notifyStateChanged(int oldState, int newState) {
            if (listener != null) {
                listener.onStateChange(oldState, newState);
            }
        }

        void notifyPlayComplete() {
            if (listener != null) {
                listener.onPlayEnd();
            }
        }

        void notifyPlayFail(int error, int clipID) {
            Logger.fatal(TAG, "notifyPlayFail code " + error + " clip ID " + clipID);
            if (listener != null) {
                listener.onClipError(error, clipID);
            }
        }

        void notifyExportComplete(boolean result, int errcode) {
            if (listener != null) {
                listener.onEncodingDone(result, errcode);
            }
        }

        void notifySetTimeDone(int ptsMs) {
            Logger.info(TAG, "notifySetTimeDone " + ptsMs);
            if (listener != null) {
                listener.onSeekComplete(ptsMs);
            }
        }

        void notifyTimeChange(int timeMs) {
            if (currentState == pausedState) {
                Logger.info(TAG, "notifyTimeChange puase state");
            } else if (listener != null) {
                listener.onTimeChange(timeMs);
            }
        }

        void notifyPercentChanged(int percent, int pts) {
            if (listener != null) {
                listener.onEncodingProgress(percent, pts);
            }
        }

        void notifyCallback(SeekCallback callback, int targetMs) {
            if (callback != null) {
                callback.onSeekDone(targetMs);
            }
        }

        void notifyProgress(int percent) {
            if (listener != null) {
                listener.onEncodingProgress(percent, 0);
            }
        }

        void notifyLoadComplete() {
            if (listener != null) {
                listener.onPause();
            }
        }

        void notifyFirstFrame() {
            if (listener != null) {
                listener.onResume();
            }
        }
    }

    /**
     * bitRate keeps the kbps value exactly as passed in.
     */
    static class ExportParams {
        String primaryPath;
        String secondaryPath;

        int width;
        int height;
        int bitRate;
        long durationMs;
        int sampleRate;
        int channelCount;

        ExportParams(String primaryPath, String secondaryPath, int width, int height, int kbps,
                     long durationMs, int sampleRate, int channels) {
            this.primaryPath = primaryPath;
            this.secondaryPath = secondaryPath;

            this.width = width;
            this.height = height;
            this.bitRate = kbps;
            this.durationMs = durationMs;
            this.sampleRate = sampleRate;
            this.channelCount = channels;
        }
    }

    /**
     * Runs on the event thread and sends each message to the current state. It holds the factory
     * through a WeakReference, so queued messages do not keep it alive, and they are dropped once
     * it is collected. The two track flags make a seek complete only after both video and audio
     * have reported.
     */
    private static class EventHandler extends android.os.Handler {
        boolean trackVideoDone = false;
        boolean trackAudioDone = false;
        Lock releaseLock;
        Condition releaseCondition;
        Lock stateLock;
        Condition stateCondition;
        WeakReference<VideoFactory> videoFactory;

        EventHandler(Looper looper, VideoFactory player) {
            super(looper);
            releaseLock = new ReentrantLock();
            releaseCondition = releaseLock.newCondition();
            stateLock = new ReentrantLock();
            stateCondition = stateLock.newCondition();
            videoFactory = new WeakReference<VideoFactory>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFactory player = videoFactory.get();
            if (player == null) {
                Logger.error(TAG, "EventHandler invalid state");
                return;
            }

            switch (msg.what) {
                case EventSeek: {
                    Logger.info(TAG, "handle EventSeeK");
                    player.currentState.seek(msg.arg1);

                    // drop a pending time change from before the seek
                    if (hasMessages(EventTimeChanged)) {
                        removeMessages(EventTimeChanged);
                    }
                }
                break;
                case EventPlayComplete: {
                    Logger.info(TAG, "handle EventPlayComplete");
                    player.currentState.onPlayComplete();
                }
                break;
                case EventTrackSeekComplete: {
                    Logger.info(TAG, "EventTrackSeekComplete track " + ((msg.arg1 == 0) ? "video" : "audio"));

                    if (msg.arg1 == 0) {
                        trackVideoDone = true;
                    } else {
                        trackAudioDone = true;
                    }
                    // Both flags were cleared by EventSeekLayerComplete when the source seek
                    // ended, so they only refer to the current seek.
                    if (trackVideoDone && trackAudioDone) {
                        player.currentState.onSeekComplete();
                    }
                }
                break;
                case EventStop: {
                    try {
                        stateLock.lock();

                        // A stop ends any preview window. Queued events that would act on the
                        // stopped engine are removed, and the callback in msg.obj is told 0.
                        player.previewStartMs = -1;
                        player.previewEndMs = -1;

                        player.currentState.stop();

                        removeCallbacksAndMessages(EventPause);
                        removeCallbacksAndMessages(EventResume);
                        removeCallbacksAndMessages(EventPlayComplete);
                        removeCallbacksAndMessages(EventExportComplete);
                        removeCallbacksAndMessages(NotifyProgress);
                        removeCallbacksAndMessages(EventSeekLayerComplete);
                        removeCallbacksAndMessages(EventTrackSeekComplete);
                        removeCallbacksAndMessages(EventTimeChanged);
                        removeCallbacksAndMessages(EventClipError);
                        removeCallbacksAndMessages(EventRecordError);
                        removeCallbacksAndMessages(EventTimeChanged);

                        stateCondition.signalAll();
                    } finally {
                        stateLock.unlock();
                    }
                    player.notifier.notifyCallback((SeekCallback) msg.obj, 0);
                }
                break;
                case EventTimeChanged: {
                    // Skipped while a seek is queued, since the position is about to change.
                    if (!hasMessages(EventSeek)) {
                        player.notifier.notifyTimeChange(msg.arg1);
                    }
                }
                break;
                case EventExportComplete: {
                    Logger.info(TAG, "handle EventExportComplete errorcode " + msg.arg1);

                    int errorCode = msg.arg1;
                    player.currentState.onPlayComplete();
                    player.notifier.notifyExportComplete(errorCode != 0, errorCode);
                }
                break;
                case EventRecord: {
                    Logger.info(TAG, "EventExport");
                    player.timeline.printProjectInfo();

                    player.previewStartMs = -1;
                    player.previewEndMs = -1;
                    player.currentState.beginExport((ExportParams) msg.obj);
                }
                break;
                case EventLoadProject: {
                    player.currentState.loadProject();
                }
                break;
                case EventPlay: {
                    player.previewStartMs = -1;
                    player.previewEndMs = -1;
                    player.currentState.startPreview();
                }
                break;
                case NotifyProgress: {
                    player.notifier.notifyProgress(msg.arg1);
                }
                break;
                case EventSeekLayerComplete: {
                    trackVideoDone = false;
                    trackAudioDone = false;

                    player.currentState.onSourceSeekComplete();
                }
                break;
                case EventResetClips: {
                    player.resetClips();
                }
                break;
                // Sets the preview window that both workers check for their end, then seeks to its
                // start with playback requested.
                case EventPeriodPlayback: {
                    player.previewStartMs = msg.arg1;
                    player.previewEndMs = msg.arg2;
                    player.currentState.startSeek(msg.arg1);
                }
                break;
                case EventSetTrimTime: {
                    int start = msg.arg1;
                    int end = msg.arg2;

                    // A trim counts only when 0 <= start < end. For example, start 2000 and end
                    // 1000 is not trimmed, though both values are still stored. The project is
                    // then reloaded.
                    player.isTrimmed = (start < end && start >= 0) ? true : false;

                    player.startTimeMs = start;
                    player.endTimeMs = end;

                    player.currentState.loadProject();
                }
                break;
                case EventPause: {
                    player.currentState.pause();
                }
                break;
                case EventResume: {
                    player.currentState.resume();
                }
                break;
                case EventClipError:
                case EventRecordError: {
                    player.currentState.onError(msg.arg1, msg.arg2);
                }
                break;
                case EventReleaseDone: {
                    try {
                        releaseLock.lock();
                        // After the state release, every queued message is dropped, so nothing
                        // runs against the released engine. Then releaseAndWait() is woken.
                        player.currentState.release();

                        removeCallbacksAndMessages(null);
                        releaseCondition.signalAll();
                    } finally {
                        releaseLock.unlock();
                    }
                }
                break;
                case EventSurfaceChanged: {
                    player.currentState.onSurfaceChanged((Surface) msg.obj, msg.arg1, msg.arg2);
                }
                break;
                case EventSurfaceDestroyed: {
                    player.currentState.onSurfaceDestroy();
                }
                break;
            }
        }

        /**
         * Runs the release on the event thread and waits at most three seconds, returning even on
         * timeout. Calling it on the event thread would hold that thread for the full wait,
         * because the release message cannot be handled while it waits.
         */
        void releaseAndWait() {
            try {
                releaseLock.lock();
                Logger.warn(TAG, "release");
                sendEmptyMessage(EventReleaseDone);

                releaseCondition.awaitNanos(3000000000l);
                Logger.warn(TAG, "release done");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                releaseLock.unlock();
            }
        }

        /**
         * Called from the render thread. It moves the update to the event thread, where seeks can
         * suppress it.
         */
        void onTimeChanged(int timeMs) {
            Logger.info(TAG, "timechanged " + timeMs);
            sendMessage(obtainMessage(EventTimeChanged, timeMs, 0));
        }
    }

    //***************************************Engine State Definition*******************************//

    public int STATE_INIT = 0;
    /**
     * External states as reported to the listener through changeExternalState(). Seeking reports
     * no state of its own, and the value set before the seek stays.
     */
    public int STATE_PAUSED = 1;
    public int STATE_PLAYING = 2;
    public int STATE_EXPORT = 3;

    int externalState = 0;
    boolean isPrepared = false;
    boolean isTrimmed = false;

    /**
     * Pts of the last shown frame. The render thread writes it, and the audio thread reads it for
     * its 1000 ms lead limit.
     */
    int videoPtsMs = 0;
    int bgmStartTime = 0;
    int orientation = 0;
    boolean isSeeking = false;
    boolean videoEos = false;
    boolean audioEos = false;

    private EventHandleThread eventThread;
    private EventHandler eventHandler;
    AudioOutputThread audioThread;
    VideoRenderThread videoThread;

    Notifier notifier;

    TextureGroup templateResource;

    AudioLayer backgroundMusic;     //Background music stream

    Surface surface;
    int surfaceWidth;
    int surfaceHeight;

    MediaFileWriter videoRecorder = null;
    MediaFileWriter audioRecorder = null;

    AudioPlayer audioSink;

    /**
     * -1 marks each of these as unset. startTimeMs and endTimeMs are the trim range,
     * previewStartMs and previewEndMs the preview window.
     */
    int seekTargetMs = -1;
    int startTimeMs = -1;
    int endTimeMs = -1;

    int previewStartMs = -1;
    int previewEndMs = -1;

    VideoProject timeline;
    TimelineLayer mainLayer;

    /**
     * The preview AudioPlayer doubles as the clock that video is paced against. It is null during
     * export.
     */
    ValueProvider audioClock;

    MediaEncoderSource audioCodec;
    MediaEncoderSource videoCodec;

    SurfaceProvider videoView;
    ReadyListener readyListener;
    int durationMs;
    FaceDetectThread faceDetectThread;
    /**
     * Default 30 fps; setVideoFrameRate() accepts 10 to 120. Used for frame pts and for the video
     * encoder.
     */
    int frameRate = 30;

    String videoMimeType = "video/avc";

    boolean isPlayNotified = false;
    Clip.ClipStateListener clipErrorListener;
    Offset3D exportListener;

    TransformParams transform = new TransformParams();

    InitState initState = new InitState();
    PreparedState preparedState = new PreparedState();
    PlayingState playingState = new PlayingState();
    ExportState exportState = new ExportState();
    PausedState pausedState = new PausedState();
    SeekingState seekingState = new SeekingState();

    /**
     * The engine starts in InitState and moves on only when a project load is handled.
     */
    BaseState currentState = initState;

    /**
     * The notifier exists before the event thread starts, because that thread reports EGL failures
     * through it. The thread's constructor waits for its handler, so eventHandler is set here.
     */
    public VideoFactory() {
        Logger.warn(TAG, "Constructor hashcode " + this.hashCode() + " version: v3.0.3" + ".1");
        notifier = new Notifier();

        eventThread = new EventHandleThread();
        eventHandler = eventThread.getHandler();

        this.mainLayer = new TimelineLayer();
    }

    /**
     * The project load is queued on the event thread. The listener is registered on the caller's
     * thread after the load is queued.
     */
    public void setTimeline(VideoProject vproj) {
        timeline = vproj;
        eventHandler.sendEmptyMessage(EventLoadProject);
        timeline.setProjectListener(this);
    }

    // Listen on video surface size changes
    @Override
    public void onSurfaceChanged(Surface surface, int width, int height) {

        Logger.warn(TAG, "setVideoSurface " + width + "x" + height);
        eventHandler.sendMessage(eventHandler.obtainMessage(EventSurfaceChanged, width, height, surface));
    }

    @Override
    public void onSurfaceDestroyed() {
        Logger.warn(TAG, "surfaceDestroyed");
        eventHandler.sendEmptyMessage(EventSurfaceDestroyed);
    }

    /**
     * A project audio effect clip takes priority over the path. A path is rejected when shorter
     * than 1000 ms or when startTime is not before its end: duration 800, or start 30000 on a
     * 30000 ms track, both clear the music. bgmStartTime changes only in the path case.
     */
    public void setBackgroundMusic(String path, int startTime) {
        Logger.warn(TAG, "setBackGroundMusicSource: " + path + " starttime " + startTime);

        AudioClip audioClip = timeline.getAudioEffect();
        if(audioClip != null) {
            backgroundMusic = new AudioLayer();
            backgroundMusic.setClip(audioClip);
            backgroundMusic.start();
        } else if (path != null) {
            AudioClip clip = new AudioClip(path);

            int duration = clip.getDuration();
            if (duration < 1000 || startTime >= duration) {
                Logger.fatal(TAG, "setBackGroundMusicSource failed! duration " + duration + " starttime " + startTime);
                backgroundMusic = null;
                return;
            }

            clip.setPlaybackSpeed(timeline.getPlaybackSpeed());
            backgroundMusic = new AudioLayer();
            backgroundMusic.setClip(clip);
            backgroundMusic.start();
            backgroundMusic.seekTo(startTime);    //ms

            bgmStartTime = startTime;
        } else {
            backgroundMusic = null;
        }
    }

    /**
     * Creates only the missing pieces: a stereo AudioPlayer that also becomes the clock, a preview
     * render thread bound to the current surface, and the audio thread. The main layer and the
     * music are started on every call.
     */
    void startThreads() {
        Logger.info(TAG, "startThreads");
        if (audioSink == null) {
            //AudioPlayer will also count total played time
            audioSink = new AudioPlayer();
            audioSink.configure(2, EditorConfig.sampleRate);

            audioClock = audioSink;
        }

        mainLayer.start();
        if (backgroundMusic != null) {
            backgroundMusic.start();
        }

        if (videoThread == null) {
            videoThread = new VideoRenderThread(true);  //preview
            videoThread.setupSurface(this.surface, this.surfaceWidth, this.surfaceHeight);
        }

        if (audioThread == null) {
            audioThread = new AudioOutputThread(audioSink);
        }

    }

    public boolean setVideoFrameRate(int rate) {
        if (rate < 10 || rate > 120) {
            Logger.fatal(TAG, "unsupported frame rate " + rate);
            return false;
        }
        Logger.warn(TAG, "setVideoFrameRate to " + rate);
        frameRate = rate;
        return true;
    }

    //default as H264
    public void setVideoMimeType(String type) {
        videoMimeType = type;
    }

    public void setExportListener(Offset3D listener) {
        exportListener = listener;
    }

    /**
     * Single-file export: with no secondary path, audio is written into the primary file.
     */
    public void exportToFile(String path, int width, int height, int bitRate, long durationMs, int audioRate, int audioChs) {
        startExport(path, null, width, height, bitRate, durationMs, audioRate, audioChs);
    }

    /**
     * The external export state is reported at once on the caller's thread. The export itself is
     * queued for the event thread.
     */
    public void startExport(String primaryPath, String secondaryPath, int width, int height, int bitRate, long durationMs, int audioRate, int audioChs) {
        Logger.warn(TAG, "export size " + width + "x" + height + " bitrate " + bitRate + " path1 " + primaryPath + " path2 " + secondaryPath);
        this.changeExternalState(STATE_EXPORT);

        ExportParams params = new ExportParams(primaryPath, secondaryPath, width, height, bitRate, durationMs, audioRate, audioChs);
        Message message = eventHandler.obtainMessage(EventRecord, params);
        eventHandler.sendMessage(message);
    }

    /**
     * The audio encoder is stereo at the editor sample rate, and the video encoder uses frameRate,
     * the mime type and the fast flag. If either one is missing or not configured, the matching
     * unsupported error is returned before any writer is made. A secondary path puts audio into
     * its own writer, and RecordListener then waits for both.
     */
    ErrorCode prepareExport(ExportParams params, boolean isFastExport) {

        audioCodec = MediaEncoderSource.createAudioEncoder(EditorConfig.getSampleRate(), 2);
        if(audioCodec == null || !audioCodec.isConfigured()) {
            return ErrorCode.UNSUPPORT_AUDIO_CODEC;
        }

        videoCodec = MediaEncoderSource.createVideoEncoder(params.width, params.height, params.bitRate, frameRate,
                videoMimeType, isFastExport, exportListener);
        if(videoCodec == null || !videoCodec.isConfigured()) {
            return ErrorCode.UNSUPPORT_VIDEO_CODEC;
        }

        RecordListener recordlistener = new RecordListener((params.secondaryPath != null));
        videoRecorder = new MediaFileWriter(params.primaryPath);
        videoRecorder.setVideoSource(videoCodec);

        if (params.secondaryPath != null) {
            audioRecorder = new MediaFileWriter(params.secondaryPath);
            audioRecorder.setAudioSource(audioCodec);

        } else {
            videoRecorder.setAudioSource(audioCodec);
        }

        videoRecorder.setExportDuration(durationMs);
        videoRecorder.setOnFinishedListener(recordlistener);
        videoRecorder.setProgressListener(recordlistener);
        videoRecorder.setErrorListener(recordlistener);

        if (audioRecorder != null) {
            audioRecorder.setExportDuration(durationMs);
            audioRecorder.setOnFinishedListener(recordlistener);
            audioRecorder.setProgressListener(recordlistener);
            audioRecorder.setErrorListener(recordlistener);
        }

        return ErrorCode.NONE;
    }

    /**
     * Releases the engine on the event thread, waiting up to three seconds, then ends that thread.
     * A second call does nothing because eventThread is null.
     */
    public void release() {
        Logger.warn(TAG, "release hashcode " + this.hashCode());
        if (eventThread != null) {
            eventHandler.releaseAndWait();
            eventThread.quitThread();

            eventThread = null;
            eventHandler = null;
        }
    }

    public void setPlaybackListener(EngineListener playbackListener) {
        this.notifier.setListener(playbackListener);
    }

    /**
     * Reloads each overlay's effect, then refreshes the main layer's clip durations.
     */
    void resetClips() {
        List<OverlayBase> overlays = timeline.getOverlays();

        for (int i = 0; i < overlays.size(); i++) {
            OverlayBase effect = overlays.get(i);
            effect.loadEffect();
        }
        mainLayer.refreshClipDurations();
    }

    /**
     * The error listener is created once and given to every clip. It finds the clip's index by
     * identity, using 0 when the clip is not found, and posts EventClipError with the error and
     * that index.
     */
    void attachClipListeners() {
        if (clipErrorListener == null) {
            clipErrorListener = new Clip.ClipStateListener() {
                @Override
                public void onFrameChanged(Clip clip, int error) {
                    Logger.fatal(TAG, "Clip error " + clip.getName() + " errorCode: " + error);
                    int clipIndex = 0;

                    List<Clip> clips = timeline.getClips();
                    for (int i = 0; i < clips.size(); i++) {
                        if (clip == clips.get(i)) {
                            clipIndex = i;
                            break;
                        }
                    }

                    eventHandler.sendMessage(eventHandler.obtainMessage(EventClipError, error, clipIndex));
                }
            };
        }

        List<Clip> clips = timeline.getClips();
        for (Clip clip : clips) {
            clip.setFrameListener(clipErrorListener);    // update state when file decode error
        }
    }

    /**
     * Registers every source that must reposition: the main layer always, video overlays, and the
     * background music when its window covers the target. With repeat on, getState() 2000,
     * duration 5000 and a target of 9000, the music seeks to 7000 % 5000 = 2000. Without repeat, a
     * target of 8000 gives 6000 >= 5000, so the music is stopped and not waited for.
     */
    void onSeek(int targetMs) {

        Logger.info(TAG, "onSeek ptsMs " + targetMs);
        LayerSeekListener callback = new LayerSeekListener();

        callback.addPendingLayer(mainLayer);
        mainLayer.registerCallback(targetMs, callback);

        Logger.info(TAG, "onSeek mMainlayer");

        List<OverlayBase> overlays = timeline.getOverlays();

        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i) instanceof VideoOverlay) {
                callback.addPendingLayer(overlays.get(i));
                overlays.get(i).seekWithListener(targetMs, callback);
            }
        }

        Logger.info(TAG, "onSeek VideoOverlay");

        if (backgroundMusic != null) {
            int duration = backgroundMusic.getDuration();

            if (duration == 0 || duration - this.bgmStartTime == 0) {
                Logger.fatal(TAG, "BGM error duration " + duration + " start time " + bgmStartTime);
                return;
            }

            int ptsMs = targetMs - timeline.getState();

            if (ptsMs < 0) {
                ptsMs = 0;
            }

            if (!timeline.isRepeat() && ptsMs >= duration) {
                Logger.warn(TAG, "skip BGM");
                backgroundMusic.stop();
            } else {
                int time = (ptsMs) % duration;
                Logger.info(TAG, "Seek background music to " + time);

                callback.addPendingLayer(backgroundMusic);
                backgroundMusic.seekWithCallback(time, callback);
            }
        }

        Logger.info(TAG, "onSeek end");
    }

    /**
     * Synchronized because the video and audio threads both call it. Video EOS also tells the
     * encoder, using videoPtsMs in microseconds. When both tracks are done, EventPlayComplete is
     * sent only in the external playing state; export finishes through the writers instead.
     */
    private synchronized void setEos(boolean bVideo, boolean isEos) {
        Logger.info(TAG, "setEos bVideo " + bVideo + " is eos " + isEos);
        if (bVideo) {
            if (videoEos && isEos) {
                Logger.fatal(TAG, "video already eos!");
            } else {
                videoEos = isEos;

                if (isEos && videoCodec != null) {
                    videoCodec.signalEos(videoPtsMs * 1000l);
                }
            }
        } else {
            if (!bVideo) {
                audioEos = isEos;
            }
        }

        if (videoEos && audioEos) {
            Logger.warn(TAG, "output end nExternalState " + externalState);

            if (externalState == STATE_PLAYING) {
                Message msg = eventHandler.obtainMessage(EventPlayComplete, 0, 0, null);
                eventHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Listeners hear only real changes. Setting the same state again sends no notification.
     */
    void changeExternalState(int state) {
        Logger.info(TAG, "changeExternalState from " + this.externalState + " to " + state);
        int oldState = this.externalState;

        if (oldState == state) {
            return;
        }

        this.externalState = state;
        notifier.notifyStateChanged(oldState, state);
    }
}
