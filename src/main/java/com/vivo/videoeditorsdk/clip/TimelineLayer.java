/*
 * Plays an ordered list of clips back to back as one timeline, mapping a time in ms to the
 * covering clip and the offset inside it. A clip's transition straddles its end: the first half
 * runs over that clip's last transitionMs/2 ms and the second half over the next clip's start.
 * Video goes through getRenderParam and audio through registerListener, which mixes the current
 * clip's PCM into the caller's sample and keeps a sample counter as clock. registerCallback seeks
 * every clip a frame may need and reports once all asynchronous seeks finish. Duration must be
 * computed before start, which derives totalSamples from it.
 */
package com.vivo.videoeditorsdk.clip;

import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.media.AudioEditor;
import com.vivo.videoeditorsdk.render.GLFrameBuffer;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.SourceType;
import com.vivo.videoeditorsdk.render2.RenderPipeline;
import com.vivo.videoeditorsdk.render2.TextureInfo;
import com.vivo.videoeditorsdk.timeline.TimelineEffect;
import com.vivo.videoeditorsdk.timeline.TimelineEffectManager;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;
import com.vivo.videoeditorsdk.videoeditor.EffectLibrary;
import com.vivo.videoeditorsdk.videoeditor.ErrorCode;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimelineLayer extends BaseClip {
    int channels = 2;

    int sampleRate;

    /**
     * Returns 0 in every case; the result is stored in duration. The clip sum is taken only once
     * per active period, and later calls return early until stop clears active.
     */
    public int getDuration() {
        if (active) {
            return 0;
        }
        prepared = true;
        duration = clipScheduler.getDuration();
        active = true;
        return 0;
    }

    /**
     * Does nothing if already Started, so sampleRate and totalSamples keep the values from the
     * first call after creation or stop.
     */
    public int start() {
        if (state == State.Started) {
            return 0;
        }
        state = State.Started;
        Logger.info(logTag, "start");
        sampleRate = EditorConfig.getSampleRate();
        // 计算样本总数
        totalSamples = (long) duration * sampleRate / 1000L;
        Logger.warn(logTag, "calculate audio samples " + totalSamples + " sample rate " + sampleRate + " duration " + duration);

        seeking = false;
        return 0;
    }

    public int stop() {
        Logger.warn(logTag, "stop");
        // Shared with registerCallback, so a seek cannot start while clips are being released
        // here.
        stateLock.lock();
        if (state != State.Stoped) {
            state = State.Stoped;

            Logger.warn(logTag, "audio thread stoped");

            // Clips are released only on the change into Stoped; a repeated stop skips this but
            // still runs the resets below.
            for (int i = 0; i < clips.size(); i++) {
                clips.elementAt(i).clip.release();
            }

            Logger.warn(logTag, "clip stoped");

            active = false;

        }

        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        // 重置样本计数器
        samplePosition = 0L;
        // With callback gone, a seek still in flight completes without notifying anyone;
        // pendingSeekMs -1 marks that no seek is pending.
        callback = null;
        pendingSeekMs = -1;
        lastSeekMs = 0;
        currentMs = 0;
        pendingAudioFrame = null;
        stateLock.unlock();
        return 0;
    }

    @Override
    public int registerCallback(int timeMs, Callback cb) {
        try {
            stateLock.lock();
            // start must run before samplePosition is computed, because the first start sets
            // sampleRate.
            start();
            this.callback = cb;
            pendingSeekMs = timeMs;
            // Moves the audio clock to the seek point: 2500 ms at 48000 Hz gives sample 120000,
            // and registerListener derives its next PTS from this.
            samplePosition = (long) timeMs * sampleRate / 1000L;
            pendingAudioFrame = null;
            // The callback stored above fires from seekCallback once every clip seeked here has
            // reported, or at once if there are no clips.
            clipScheduler.seekTo(timeMs);
        } finally {
            stateLock.unlock();
        }
        return 0;
    }

    /**
     * One timeline slot. transition and transitionMs describe the change from this clip into the
     * next; renderer is an optional per-clip effect used when no transition is active; offsetMs
     * feeds the clip's duration in refreshClipDurations.
     */
    public static class ClipEntry {
        Clip clip;
        OverlayRenderer transition;
        int offsetMs;
        int transitionMs;

        Renderer renderer;

        ClipEntry() {
            this(null, null);
        }

        ClipEntry(Clip clip, OverlayRenderer transition) {
            this.clip = clip;
            this.transition = transition;
        }
    }

    /**
     * Maps timeline times in ms to clips for rendering, audio pulls and seeks.
     */
    interface ClipScheduler {
        int getDuration();
        int getTargetClipIndex(int ptsMs);
        int getClipOffset(int ptsMs, int targetIndex);
        ErrorCode getRenderParam(LayerRenderer layerRenderer, int ptsMs, int renderFlags);
        MediaSample getAudioFrame(int ptsMs, int sampleCount, int flags);
        void prepareVideoFrame(int ptsMs, boolean isPreviewMode);
        void seekTo(int timeMs);
    }

    class ClipSchedulerImpl implements ClipScheduler {
        @Override
        public int getDuration() {
            // A plain sum, because each transition takes half its length from each neighbouring
            // clip rather than adding an overlap.
            int duration = 0;
            for (int i = 0; i < clips.size(); i++) {
                ClipEntry clipEntry = clips.get(i);
                duration += clipEntry.clip.getDuration();
            }
            Logger.info(logTag, "calculateDuration " + duration);
            return duration;
        }

        /**
         * Finds the first clip whose cumulative end lies after ptsMs. With durations 3000 and
         * 2000, 2999 gives 0 and 3000 gives 1, while 5000 or more is clamped to 1 with a fatal
         * log. An empty list yields -1, which getRenderParam and getAudioFrame check.
         */
        @Override
        public int getTargetClipIndex(int ptsMs) {
            int totalDuration = 0;
            int index = 0;
            int clipCount = clips.size();
            for(index = 0; index < clipCount; ++index) {
                ClipEntry item = clips.get(index);
                totalDuration += item.clip.getDuration();
                if (ptsMs < totalDuration) {
                    break;
                }
            }

            if (index == clipCount) {
                Logger.fatal(logTag, "getTargetClip failed ptsMs " + ptsMs);
                index = clipCount - 1;
            }

            return index;
        }

        /**
         * Time inside the target clip: ptsMs minus the durations before it. With 3000 and 2000,
         * ptsMs 3500 at index 1 gives 500; for a clamped past-end time the offset can exceed the
         * clip's duration.
         */
        @Override
        public int getClipOffset(int ptsMs, int targetIndex) {
            int previousDuration = 0;
            for (int i = 0; i < targetIndex; i++) {
                previousDuration += clips.elementAt(i).clip.getDuration();
            }
            int offset = ptsMs - previousDuration;
            return offset;
        }

        /**
         * Returns 1 within the first previous transitionMs/2 ms of this clip, -1 within the last
         * own transitionMs/2 ms when a next clip exists, else 0. With previous transitionMs 1000,
         * clipOffset 400 gives 1. A 3000 ms clip with transitionMs 800 at offset 2700 has 300 ms
         * left, within 400, so it gives -1. The previous transition is checked first and wins when
         * both apply.
         */
        int getTransitionMode(int ptsMs) {
            int targetIndex = getTargetClipIndex(ptsMs);
            ClipEntry currentClip = clips.get(targetIndex);
            int clipOffset = getClipOffset(ptsMs, targetIndex);

            // 检查前一个转场
            if (targetIndex > 0) {
                ClipEntry previousClip = clips.elementAt(targetIndex - 1);
                int previousTransMs = previousClip.transitionMs;
                if (previousClip.transition != null && clipOffset <= previousTransMs / 2) {
                    return 1;
                }
            }

            // 检查下一个转场
            if (targetIndex + 1 <clips.size()) {
                int currentTransMs = currentClip.transitionMs;
                if (currentClip.transition != null && currentClip.clip.getDuration() - clipOffset <= currentTransMs / 2) {
                    return -1;
                }
            }
            return 0;
        }

        /**
         * Draws timeline time ptsMs as a transition between two clips when the mode is non-zero,
         * otherwise as one clip through its renderer, a timeline effect or the default pipeline.
         * Returns UNKNOWN when a clip yields no frame or the list is empty.
         */
        @Override
        public ErrorCode getRenderParam(LayerRenderer layerRenderer, int ptsMs, int renderFlags) {
            int targetIndex = getTargetClipIndex(ptsMs);
            if (targetIndex >= 0 && targetIndex < clips.size()) {
                TimelineLayer.ClipEntry currentClip = clips.get(targetIndex);
                currentClip.clip.onPrepared();
                int clipOffset = getClipOffset(ptsMs, targetIndex);
                int transitionMode = this.getTransitionMode(ptsMs);
                Geometry currentSurface;
                Geometry frontSurface;
                Geometry backSurface;
                int duration;
                int offset;
                OverlayRenderer transition;
                if (transitionMode != 0) {
                    currentSurface = currentClip.clip.renderFrame(layerRenderer, clipOffset, renderFlags, transitionMode);
                    if (currentSurface == null) {
                        Logger.info(logTag, "get render data failed!");
                        return ErrorCode.UNKNOWN;
                    }

                    if (transitionMode == 1) {
                        TimelineLayer.ClipEntry previousClip = clips.elementAt(targetIndex - 1);
                        previousClip.clip.onPrepared();
                        // The outgoing clip is drawn at its full duration, its last frame, for the
                        // whole second half.
                        frontSurface = previousClip.clip.renderFrame(layerRenderer, previousClip.clip.getDuration(), renderFlags, transitionMode);
                        if (frontSurface == null) {
                            Logger.info(logTag, "get render data failed!");
                            return ErrorCode.UNKNOWN;
                        }

                        duration = previousClip.transitionMs;
                        // Maps this window onto the transition's second half: transitionMs 1000
                        // and clipOffset 200 give offset 700 of 1000, continuing from where the
                        // previous clip's window stopped.
                        offset = clipOffset + duration / 2;
                        transition = previousClip.transition;
                        backSurface = currentSurface;
                    } else {
                        TimelineLayer.ClipEntry nextClip = clips.elementAt(targetIndex + 1);
                        nextClip.clip.onPrepared();
                        // The incoming clip is drawn at time 0, its first frame.
                        backSurface = nextClip.clip.renderFrame(layerRenderer, 0, renderFlags, transitionMode);
                        if (backSurface == null) {
                            Logger.info(logTag, "get render data failed!");
                            return ErrorCode.UNKNOWN;
                        }

                        duration = currentClip.transitionMs;
                        // Maps the last transitionMs/2 ms onto the first half: a 3000 ms clip with
                        // transitionMs 800 at clipOffset 2700 gives 2700 - 2600 = 100 of 800.
                        offset = clipOffset - (currentClip.clip.getDuration() - duration / 2);
                        transition = currentClip.transition;
                        frontSurface = currentSurface;
                    }

                    TimelineEffect effect = null;
                    if (effectManager != null) {
                        effect = effectManager.getEffectAt(ptsMs);
                    }

                    // With a timeline effect, the transition is drawn offscreen first, and the
                    // effect then draws from the framebuffer's texture.
                    if (effect != null) {
                        // When isSizeChanged reports a mismatch with the renderer's current
                        // values, the buffer is released and rebuilt from them.
                        if (frameBuffer != null && frameBuffer.isSizeChanged(layerRenderer.getName(), layerRenderer.onPrepared())) {
                            frameBuffer.release();
                            frameBuffer = null;
                        }

                        if (frameBuffer == null) {
                            frameBuffer = new GLFrameBuffer(layerRenderer.getName(), layerRenderer.onPrepared());
                        }

                        // The framebuffer is bound and set as listener only for the transition
                        // draw; both are undone before the effect renders.
                        frameBuffer.bind();
                        layerRenderer.listener = frameBuffer;
                        transition.renderTransition(layerRenderer, frontSurface, backSurface, offset, duration);
                        frameBuffer.unbind();
                        layerRenderer.listener = null;
                        Geometry geometry = Geometry.create(frameBuffer.getTextureId(), layerRenderer.getName(), layerRenderer.onPrepared(), SourceType.FrameBuffer);
                        // The effect gets timeline time and the whole timeline duration, not
                        // clip-local values.
                        effect.render(layerRenderer, geometry, ptsMs, TimelineLayer.this.duration);
                    } else {
                        transition.renderTransition(layerRenderer, frontSurface, backSurface, offset, duration);
                    }
                } else {
                    currentSurface = currentClip.clip.renderFrame(layerRenderer, clipOffset, renderFlags);
                    if (currentSurface == null) {
                        Logger.info(logTag, "get render data failed!");
                        return ErrorCode.UNKNOWN;
                    }

                    // A per-clip renderer gets times with the transitions taken out. Example: clip
                    // 5000, previous transitionMs 1000, own transitionMs 800, clipOffset 1500
                    // gives offset 1000 and duration 4100. Timeline effects are not applied on this
                    // path.
                    if (currentClip.renderer != null) {
                        duration = currentClip.clip.getDuration();
                        offset = clipOffset;
                        if (targetIndex > 0) {
                            TimelineLayer.ClipEntry previousClip = clips.get(targetIndex - 1);
                            if (previousClip.transition != null) {
                                offset = clipOffset - previousClip.transitionMs / 2;
                                duration -= previousClip.transitionMs / 2;
                            }
                        }

                        if (targetIndex < clips.size() - 1 && currentClip.transition != null) {
                            duration -= currentClip.transitionMs / 2;
                        }

                        currentClip.renderer.renderEffect(layerRenderer, currentSurface, offset, duration);
                    } else {
                        // A timeline effect at ptsMs replaces the default pipeline; the effect
                        // gets timeline duration, the pipeline the clip's duration.
                        boolean isEffectRendered = false;
                        if (effectManager != null) {
                            TimelineEffect effect = effectManager.getEffectAt(ptsMs);
                            if (effect != null) {
                                effect.render(layerRenderer, currentSurface, ptsMs, TimelineLayer.this.duration);
                                isEffectRendered = true;
                            }
                        }

                        if (!isEffectRendered) {
                            RenderPipeline.getInstance().render(layerRenderer, currentSurface, ptsMs, currentClip.clip.getDuration());
                        }
                    }
                }

                return ErrorCode.NONE;
            } else {
                Logger.fatal(logTag, "renderFrame error pts " + ptsMs + " index " + targetIndex);
                return ErrorCode.UNKNOWN;
            }
        }

        /**
         * Keeps the current clip, previousIndex and seekIndex prepared and releases all others.
         * Outside a transition, seekIndex is the clip at ptsMs + 1000 capped at the next one, and
         * previousIndex the clip at ptsMs - 200 raised to at least the one before. With durations
         * 3000, 2000, 4000 at 2500, seekIndex is 1 and previousIndex 0, so clip 2 is released.
         */
        @Override
        public void prepareVideoFrame(int ptsMs, boolean isPreviewMode) {
            int targetIndex = getTargetClipIndex(ptsMs);
            int transitionMode = getTransitionMode(ptsMs);
            int previousIndex = targetIndex;
            int seekIndex;
            int nextIndex;
            if (transitionMode == 0) {
                seekIndex = getTargetClipIndex(ptsMs + 1000); // 提前 1000ms预加载
                nextIndex = targetIndex + 1;
                if (seekIndex > nextIndex) {
                    seekIndex = nextIndex;
                }

                // nextIndex is reused as scratch: first the time 200 ms back, floored at 0, then
                // the lowest index to keep.
                nextIndex = Math.max(0, ptsMs - 200);
                previousIndex = getTargetClipIndex(nextIndex);
                nextIndex = targetIndex - 1;
                if (previousIndex < nextIndex) {
                    previousIndex = nextIndex;
                }
            } else if (transitionMode == -1) {
                seekIndex = targetIndex + 1;
            } else {
                seekIndex = targetIndex - 1;
            }

            Logger.info(logTag, "prepareVideoFrame " + ptsMs + " previous clip " + previousIndex + " current index " + targetIndex + " prepareIndex " + seekIndex + " transitionMode " + transitionMode + " isPreviewMode " + isPreviewMode);

            TimelineLayer.ClipEntry clipEntry;
            // Kept clips get onPrepared on every call; nextIndex is reused as the loop counter.
            for (nextIndex = 0; nextIndex < clips.size(); ++nextIndex) {
                clipEntry = clips.get(nextIndex);
                if (nextIndex != targetIndex && nextIndex != previousIndex && nextIndex != seekIndex) {
                    clipEntry.clip.release();
                } else {
                    clipEntry.clip.onPrepared();
                }
            }

            // Outside preview, the current MediaClip is asked for the frame at its clip offset,
            // held in the reused seekIndex.
            if (!isPreviewMode) {
                seekIndex = getClipOffset(ptsMs, targetIndex);
                clipEntry = clips.get(targetIndex);
                if (clipEntry.clip instanceof MediaClip) {
                    ((MediaClip)clipEntry.clip).requestVideoFrame(seekIndex);
                }
            }
        }

        /**
         * Reads up to nRequestSampleCount samples, never past the clip's end: a 3000 ms clip at
         * offset 2990 and 48000 Hz has 480 left, so a 960 request is cut to 480. Returns null when
         * the clip should be asked again.
         */
        @Override
        public MediaSample getAudioFrame(int ptsMs, int nRequestSampleCount, int flags) {
            int targetIndex = getTargetClipIndex(ptsMs);
            // Only happens for an empty list.
            if (targetIndex < 0) {
                return null;
            }

            int offset = getClipOffset(ptsMs, targetIndex);
            ClipEntry clipEntry = clips.get(targetIndex);
            int availableSamples = Math.min(nRequestSampleCount, (int)((long)(clipEntry.clip.getDuration() - offset) * (long)sampleRate / 1000L));
            // Zero or fewer left, as for a ptsMs past the timeline end, returns a createPcmSample
            // of the full requested count without reading.
            if (availableSamples <= 0) {
                // 计算出有效样本数小于0，错误状态
                Logger.fatal(logTag, "getAudioFrame duration error samples " + nRequestSampleCount + "clip duration " + clipEntry.clip.getDuration() + " pts " + offset);
                return MediaSample.createPcmSample(nRequestSampleCount);
            }
            clipEntry.clip.onPrepared();
            // A clip whose audio is not ready yields a createPcmSample of the capped count marked
            // with flag 4.
            if (!clipEntry.clip.isAudioReady()) {
                MediaSample nullAudioFrame = MediaSample.createPcmSample(availableSamples);
                nullAudioFrame.flags = 4;
                return nullAudioFrame;
            }

            MediaSample audioFrame = clipEntry.clip.getFrame(availableSamples, flags);
            // Real data is returned as is; an empty sample with flag 4 is replaced as in the
            // not-ready case; an empty one without it means retry.
            if (audioFrame.size > 0) {
                return audioFrame;
            } else if ((audioFrame.flags & 4) != 0) {
                MediaSample nullAudioFrame = MediaSample.createPcmSample(availableSamples);
                nullAudioFrame.flags = 4;
                return nullAudioFrame;
            }

            Logger.info(logTag, "getAudioFrame need retry " + targetIndex);
            return null;
        }

        /**
         * Starts asynchronous seeks on the target clip and, near a transition, on the other clip
         * of the pair, then releases the rest. Each seeking clip is added to activeSeekClips
         * before its seekToAsync call, so seekCallback cannot see the set empty while a started
         * seek is outstanding.
         */
        @Override
        public void seekTo(int timeMs) {
            // callback is used here without a null check, so it must be set first, as
            // registerCallback does.
            if(clips == null || clips.size() == 0) {
                Logger.fatal(logTag, "Seek failed, no cilp");
                callback.onResult(TimelineLayer.this);
                return;
            }
            activeSeekClips.clear();
            Logger.info(logTag, "seekTo ptsMs " + timeMs);
            // While set, the outer getRenderParam returns INVALID_STATE.
            seeking = true;
            int targetIndex = getTargetClipIndex(timeMs);
            ClipEntry clipEntry = clips.get(targetIndex);
            TimelineLayer.ClipEntry xtraTransitionClip = null;
            int clipOffset = clipScheduler.getClipOffset(timeMs, targetIndex);
            Logger.info(logTag, "onSeek clip index " + targetIndex + " seek target " + clipOffset);
            activeSeekClips.add(clipEntry.clip);
            clipEntry.clip.onPrepared();
            // Within the last transitionMs/2 ms of a clip whose transition leads on, the next clip
            // is also seeked to 0 for the incoming side.
            if (targetIndex + 1 < clips.size() && clipEntry.transition != null && clipEntry.clip.getDuration() - clipOffset <= clipEntry.transitionMs / 2) {
                xtraTransitionClip = clips.get(targetIndex + 1);
                activeSeekClips.add(xtraTransitionClip.clip);
                xtraTransitionClip.clip.onPrepared();
                xtraTransitionClip.clip.seekToAsync(0, seekCallback);
                Logger.info(logTag, "onSeek transition seek next clip to 0");
            }

            // At most one extra clip is seeked: the previous clip, moved to its end, is considered
            // only when the next one was not taken.
            if (xtraTransitionClip == null && targetIndex > 0) {
                ClipEntry previousClip = clips.elementAt(targetIndex - 1);
                if (previousClip.transition != null && clipOffset <= previousClip.transitionMs / 2) {
                    activeSeekClips.add(previousClip.clip);
                    previousClip.clip.onPrepared();
                    previousClip.clip.seekToAsync(previousClip.clip.getDuration(), seekCallback);
                    Logger.info(logTag, "onSeek transition seek previous clip to end " + previousClip.clip.getDuration());
                    xtraTransitionClip = previousClip;
                }
            }
            clipEntry.clip.seekToAsync(clipOffset, seekCallback);

            for (int i = 0, clipCount = clips.size(); i < clipCount; i++) {
                ClipEntry item = clips.get(i);
                if (item != clipEntry && item != xtraTransitionClip) {
                    // With keepAudioClips set, only MediaClip entries are released; otherwise
                    // every uninvolved clip is.
                    if (!keepAudioClips || item.clip instanceof MediaClip) {
                        item.clip.release();
                    }
                }
            }
            seeking = false;
        }
    }

    String logTag = "MainLayer";
    boolean prepared = false;
    boolean renderEnabled = true;

    /**
     * -1 means no seek is waiting; otherwise the time passed to registerCallback.
     */
    int pendingSeekMs = -1;
    int lastSeekMs = 0;
    int currentMs = 0;
    boolean active = false;

    boolean keepAudioClips = true;
    boolean seeking = false;

    // 音频PTS同步相关
    long samplePosition = 0;       // 已读取的样本数
    long totalSamples = 0;         // 总样本数
    int frameDurationMs = 20;

    TimelineEffectManager effectManager;

    ClipScheduler clipScheduler = new ClipSchedulerImpl();
    GLFrameBuffer frameBuffer;

    /**
     * Makes stop and registerCallback exclusive with each other.
     */
    Lock stateLock = new ReentrantLock();
    Callback callback;
    MediaSample pendingAudioFrame = null;
    /**
     * Clips whose asynchronous seek has not reported yet, shared with seekCallback.
     */
    Vector<Clip> activeSeekClips = new Vector<>();

    /**
     * Called once per clip seek; when the last outstanding clip reports, fires the stored callback
     * once, clears it, and makes the pending seek time current.
     */
    Clip.SeekCompleteListener seekCallback = new Clip.SeekCompleteListener() {
        @Override
        public synchronized void onSeekComplete(Clip clip) {
            Logger.info(logTag, "onSeekComplete");
            activeSeekClips.remove(clip);

            if (activeSeekClips.size() == 0) {
                Logger.warn(logTag, "All clip seek complete " + pendingSeekMs);
                Callback cb = callback;
                if (cb != null) {
                    cb.onResult(TimelineLayer.this);
                    callback = null;
                }

                lastSeekMs = pendingSeekMs;
                currentMs = pendingSeekMs;
                pendingSeekMs = -1;
            }
        }
    };

    /**
     * Timeline order: each entry starts where the previous one ends.
     */
    Vector<ClipEntry> clips = new Vector<>();

    /**
     * Mixes the timeline audio at samplePosition into needAudioSample's buffer. Returns -1 when
     * not started or on retry, 1 once totalSamples is reached, and 0 after a pass. On 0 the
     * position advances by needAudioSample.sampleCount whatever the clip supplied.
     */
    @Override
    public int registerListener(int defaultAudioFrameDuration, MediaSample needAudioSample) {
        if (state != State.Started) {
            Logger.warn(logTag, "writeAudioFrame not started status " + state);
            return -1;
        }

        // 检查是否达到样本总数限制
        if (samplePosition >= totalSamples) {
            Logger.warn(logTag, "writeAudioFrame EOF time end");
            return 1;
        }


        // 计算当前PTS (微秒)
        if (pendingAudioFrame == null) {
            // PTS from the sample counter: 96000 samples at 48000 Hz give 2,000,000 us, passed on
            // as 2000 ms.
            long audioPtsUs = samplePosition * 1000000L / sampleRate;
            if(audioPtsUs < 0) {
                Logger.fatal(logTag, "writeAudioFrame audioPtsUs " + audioPtsUs + " nReadSampleCount " + samplePosition);
            }
            MediaSample audioSample = clipScheduler.getAudioFrame((int)(audioPtsUs / 1000), needAudioSample.sampleCount, 20);
            if(audioSample == null) {
                Logger.warn(logTag, "writeAudioFrame need retry");
                return -1;
            }

            if((audioSample.flags & 4) != 0) {
                Logger.debug(logTag, "writeAudioFrame clip read end");
            }

            audioSample.presentationTimeUs = audioPtsUs;
            pendingAudioFrame = audioSample;
        }

        if (pendingAudioFrame.size > 0 ) {
            // Volume comes from the clip under the frame's own PTS when it is a MediaClip; other
            // clip types mix at full weight.
            int targetIndex = clipScheduler.getTargetClipIndex((int) (pendingAudioFrame.presentationTimeUs / 1000));
            ClipEntry currentClip = clips.get(targetIndex);
            float weight4 = 1.0f;
            if (currentClip.clip instanceof MediaClip) {
                weight4 = ((MediaClip) currentClip.clip).getVolume();
            }

            // Both buffers must be array-backed ByteBuffers, since array() throws for direct or
            // read-only ones.
            byte[] packData4 = ((ByteBuffer) needAudioSample.buffer).array();
            byte[] data4 = ((ByteBuffer) pendingAudioFrame.buffer).array();
            if (weight4 == 1.0f) {
                // The length is capped by the destination array, so mixing never writes past it.
                AudioEditor.mixAudio(packData4, data4, Math.min(pendingAudioFrame.size, packData4.length));
            } else {
                AudioEditor.mixDataWithVolume(packData4, 1.0f, data4, weight4, Math.min(pendingAudioFrame.size, packData4.length));
            }
        }

        pendingAudioFrame = null;
        samplePosition += needAudioSample.sampleCount;

        return 0;
    }

    public int addClip(Clip clip) {
        return addClipWithTransition(clip, null);
    }

    /**
     * Inserts at index, shifting later entries. With trans, its getters fill offsetMs and
     * transitionMs and set the clip's effect, transition and LUT ids; without it both times stay
     * 0. Renderer and transition objects are resolved later by refreshClipDurations.
     */
    public void insertClip(int index, Clip clip, TextureInfo trans, boolean allowKeyClip) {
        TimelineLayer.ClipEntry ce = new TimelineLayer.ClipEntry();
        ce.clip = clip;

        Logger.warn(logTag, "addClip index " + index + clip.getName() + " duration " + clip.getDuration());
        if (trans != null) {
            ce.offsetMs = trans.getWidth();
            ce.transitionMs = trans.getSize();
            clip.setEffectId(trans.getPath());
            clip.setTransition(trans.getText(), trans.getWidth());
            clip.setLutId(trans.getFont());
        }

        clips.add(index, ce);
    }

    /**
     * Rebuilds each entry's renderer and transition from the clip's ids and sets the clip's
     * duration to offsetMs + transitionMs when positive: 3000 and 500 give 3500, while 0 and 0
     * keep the clip's own duration. A clip without a transition id loses any transition set
     * earlier, including one from addClipWithTransition. Ends by recomputing the timeline
     * duration.
     */
    public void refreshClipDurations() {
        for (int i = 0; i < clips.size(); i++) {
            TimelineLayer.ClipEntry clipEntry = clips.get(i);
            if(clipEntry.clip.getEffectId() != null)
                clipEntry.renderer = EffectLibrary.getEffect(clipEntry.clip.getEffectId());
            else
                clipEntry.renderer = null;
            if (clipEntry.clip.getTransitionId() != null) {
                clipEntry.transition = EffectLibrary.getTransitionById(clipEntry.clip.getTransitionId());
                clipEntry.transitionMs = clipEntry.clip.getTransitionType();
            } else {
                clipEntry.transition = null;
                clipEntry.transitionMs = 0;
            }

            int clipDuration = clipEntry.offsetMs + clipEntry.transitionMs;
            if (clipDuration > 0) {
                clipEntry.clip.setDuration(clipDuration);
            }

            Logger.info(logTag, "Clip index " + i + " clipDuration " + clipDuration);
        }

        duration = clipScheduler.getDuration();
    }

    public int addClipWithTransition(Clip clip, OverlayRenderer trans) {
        TimelineLayer.ClipEntry ce = new TimelineLayer.ClipEntry(clip, trans);
        clips.add(ce);
        Logger.info(logTag, "addClip clip duration " + clip.getDuration() + " count " + clips.size());

        return 0;
    }

    public void setEffectManager(TimelineEffectManager effectManager) {
        Logger.warn(logTag, "setTimelieEffectManager " + effectManager);
        this.effectManager = effectManager;
    }


    /**
     * Refuses to draw while seekTo is running, otherwise delegates.
     */
    @Override
    public ErrorCode getRenderParam(LayerRenderer layerRenderer, int ms, int flags) {
        if (seeking == true) {
            return ErrorCode.INVALID_STATE;
        }

        return clipScheduler.getRenderParam(layerRenderer, ms, flags);
    }

    /**
     * The timeline's length in ms, from its clips as they are now.
     */
    public int computeDuration() {
        // Unlike getDuration, this recomputes on every call whether or not active is set.
        duration = clipScheduler.getDuration();
        return duration;
    }

    /**
     * roughMode is passed as isPreviewMode, so when true no frame is requested from the current
     * clip.
     */
    public void prepareVideoFrame(int pts, boolean roughMode) {
        clipScheduler.prepareVideoFrame(pts, roughMode);
    }

    @Override
    public void reset() {
        pendingAudioFrame = null;
    }

    public void release() {

    }

    public void flush() {

    }

    /**
     * Only empties the list; clips are not released, and duration keeps its last value until
     * recomputed.
     */
    public void clearClips() {
        clips.clear();
    }
}
