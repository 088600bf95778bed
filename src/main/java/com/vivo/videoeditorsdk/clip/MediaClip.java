/*
 * Plays one media file as an editor clip, with an optional separate file for its audio. The
 * constructor probes the files with MediaExtractor to pick one supported video track and one audio
 * track and record their formats and durations. onPrepared starts one DecoderThread per enabled
 * track; each runs its own Looper, on which the MediaCodec async callbacks and the control
 * messages run one at a time. Video is decoded into a SurfaceTexture-backed OES texture:
 * renderFrame asks for a timeline time, and onPrepareVideoFrame picks the decoded frame to release
 * for it. Audio is converted by AudioEditor and buffered in AudioQueue, which getFrame drains and
 * which pauses the decoder when full. A seek flushes both decoders, and isSeeking stays true until
 * handleSeekDone sees both report done.
 */
package com.vivo.videoeditorsdk.clip;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.vivo.videoeditorsdk.util.BitmapUtil;
import com.vivo.videoeditorsdk.util.Constants2;
import com.vivo.videoeditorsdk.util.Logger;
import com.vivo.videoeditorsdk.util.MatrixConstants;
import com.vivo.videoeditorsdk.media.AudioEditor;
import com.vivo.videoeditorsdk.render.EglContext;
import com.vivo.videoeditorsdk.render.Geometry;
import com.vivo.videoeditorsdk.render.GlUtil;
import com.vivo.videoeditorsdk.render.LayerRenderer;
import com.vivo.videoeditorsdk.render.SourceType;
import com.vivo.videoeditorsdk.videoeditor.EditorConfig;
import com.vivo.videoeditorsdk.videoeditor.ErrorCode;
import com.vivo.videoeditorsdk.videoeditor.MediaSample;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MediaClip用于描述input文件中的内容，控制input的播放时间、速度等属性
 */
public class MediaClip extends Clip {
    /**
     * Log tag used by every message in this class and its inner classes.
     */
    String TAG2="MediaClip";

    public String filePath; // input文件路径
    /**
     * Clip trim start on the source timeline. Wherever it is read, a value of 0 or less is treated
     * as 0, so -1 and 0 both mean the clip starts at the beginning of the file.
     */
    int startTimeMs = -1; // input文件的截取起点时间，-1表示未设置，单位ms
    /**
     * Clip trim end. Input callbacks only test for -1. The output callbacks and the seek handler
     * fall back to durationMs when the value is 0 or less.
     */
    int endTimeMs = -1; // input文件的截取终点时间，-1表示未设置，单位ms

    /**
     * Guarded by stateLock. onPrepared and release use it so repeated calls do nothing, and so
     * decoders are created at most once per start/release cycle.
     */
    boolean started = false; // 是否已启动解码

    /**
     * Created in onPrepared only when audio is enabled and prepared, and set back to null by
     * releaseDecoder after an audio error. While it is null, getFrame returns an end-of-stream
     * sample.
     */
    AudioQueue audioQueue; // 音频队列

    int audioSampleRate = 0; // input文件的音频采样率
    int audioChannels = 0; // input文件的音频的声道数
    /**
     * Replaced by EditorConfig.getSampleRate() at the end of the constructor. AudioQueue capacity,
     * the AudioEditor target rate and the fade lengths in samples are all derived from it.
     */
    int outputSampleRate = 44100; // 输出文件的采样率
    int outputChannels = 2; // 输出文件的声道数
    /**
     * Starts at 16 and is replaced only by a positive "v-bits-per-sample" value from the audio
     * format. Frame durations and per-channel sample counts of decoded audio are computed from it.
     */
    int bitsPerSample = 16; // 每个样本的比特数
    public String separateAudioPath; // 单独的音频文件路径

    DecoderThread videoDecoder = null; // 视频解码器
    DecoderThread audioDecoder = null; // 音频解码器
    /**
     * Set by the video codec's onError. Once the video decoder has been released, renderFrame
     * checks it to return a 1x1 placeholder instead of null.
     */
    boolean codecError = false; // 解码器错误

    /**
     * True when no video decoder is started, or once the video codec reports its output format.
     * notifyPreloadSuccess reports nothing until it is true.
     */
    boolean videoReady = false; // 视频解码器是否已就绪
    /**
     * Read and written under notifyLock, so at most one of onPrepareSuccess or onPrepareFailed
     * reaches the listener.
     */
    boolean notifiedPrepare = false; // 是否已通知准备结果
    Lock notifyLock; // 通知准备结果时使用的锁
    /**
     * -1 means no seek is pending. Any other value makes isSeeking true and renderFrame return
     * null until handleSeekDone clears it.
     */
    int seekTimeMs = -1; // seek的目标时间，-1表示未设置，单位ms
    Lock stateLock; // 状态锁，用于锁定MediaClip的状态
    Lock seekLock; // 用于锁定seek的状态
    float volume = 1; // 音量
    int rotation = 0; // input文件的视频旋转角度
    /**
     * Holds the latest transform reported by the SurfaceTexture in onFrameAvailable.
     * prepareRenderFrame clones it before multiplying, so this copy stays the raw matrix.
     */
    float[] textureMatrix = new float[16]; // 视频纹理transform矩阵
    /**
     * Source times are multiplied by speed and output times divided by it. For example, a 5000 ms
     * seek at speed 1.5 reads source time 7,500,000 µs.
     */
    float speed = 1; // 视频播放速度
    /**
     * Longer of the video and audio track durations, in source milliseconds. The speed-adjusted
     * clip duration inherited from Clip is derived from it.
     */
    int durationMs = -1; // input文件的视频和音频时长最大值，单位ms
    boolean needsRefresh = true; // 视频是否需要刷新

    long videoDurationUs = 0; // input文件的视频时长，单位是微秒
    long audioDurationUs = 0; // input文件的音频时长，单位是微秒
    MediaFormat videoFormat; // input文件的视频格式
    MediaFormat audioFormat; // input文件的音频格式
    int videoTrackIndex = -1; // input文件的视频轨道索引
    int audioTrackIndex = -1; // input文件的音频轨道索引
    /**
     * Length of the audio fade-in and fade-out windows. At 44100 Hz, 1000 ms gives 44,100 fade
     * samples.
     */
    int fadeDurationMs = 1000; // 淡入淡出时长，单位ms
    String videoMime; // 视频的MIME类型
    String audioMime; // 音频的MIME类型
    Clip.SeekCompleteListener seekCallback; // seek完成后的回调
    /**
     * Presentation time, after clip-start, loop-offset and speed mapping, of the last video buffer
     * released for rendering. stopDecoders and handleSeekDone reset it to -1.
     */
    long lastFramePtsUs = -1; // 最后一帧视频的PTS，单位是微秒

    /**
     * When true, getDuration returns maxLoopDurationMs, input callbacks rewind the extractor to
     * the clip start at the end of the track, output timestamps gain timeOffsetUs, and audio fades
     * are skipped.
     */
    boolean looping2 = false; // 是否循环播放视频
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, returned as the duration of a looping clip.
     */
    int maxLoopDurationMs = 12 * 60 * 60 * 1000; // 循环播放的最大时长，单位ms

    boolean superResolution = false; // 是否开启超分功能
    boolean fadeIn = true; // 是否淡入
    boolean fadeOut = true; // 是否淡出
    /**
     * When set, initCodec adds an integer key to the video format before configuring the decoder.
     */
    boolean staticFrc = false; // 是否开启静态帧率控制

    /**
     * MediaClip创建
     * @param filePath 文件路径
     * @param separateAudioPath 单独的音频文件路径
     */
    public MediaClip(String filePath, String separateAudioPath) {
        // Probing order matters: the separate audio file, if any, is read first, and the main
        // file's audio tracks are then skipped, so the separate file's audio wins.
        this.filePath = filePath;
        this.separateAudioPath = separateAudioPath;

        seekLock = new ReentrantLock();
        stateLock = new ReentrantLock();
        notifyLock = new ReentrantLock();

        // The separate file may supply audio only. Its video tracks are ignored.
        if (this.separateAudioPath != null) {
            Logger.warn(TAG2, "Constructor mSeperateAudioPath " + this.separateAudioPath);
            MediaExtractor extractor = openExtractor(this.separateAudioPath);
            // 遍历轨道，找到音频轨道
            // 读取失败时，将audioPrepared置为false
            try {
                // The loop keeps scanning after a match, so the last supported audio track with a
                // positive duration is the one recorded.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // getLong throws when a track has no KEY_DURATION. For the separate file, the
                    // catch below turns any such failure into "no audio".
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    if (mime.startsWith("audio/") && duration > 0) {
                        if (!MediaInfoUtil.isSupportedAudioCodec(mime)) {
                            ;
                        } else {
                            audioPrepared = true;
                            audioTrackIndex = i;
                            audioFormat = format;
                        }
                    }
                }
                extractor.release();
            } catch (Exception err) {
                // On any exception the three audio fields are reset together, so audioPrepared is
                // never true with a null audioFormat from this file.
                audioPrepared = false;
                audioTrackIndex = -1;
                audioFormat = null;
            }
        }

        // The main file is probed without a catch, so an exception while reading its tracks leaves
        // the constructor.
        MediaExtractor extractor = openExtractor(this.filePath);
        // 遍历轨道，找到视频轨道和音频轨道
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            // As with audio, the last supported video track with a positive duration is the one
            // recorded.
            if (mime.startsWith("video/") && duration > 0) {
                if (!MediaInfoUtil.isSupportedVideoCodec(mime)) {
                    ;
                } else {
                    videoPrepared = true;
                    videoTrackIndex = i;
                    videoFormat = format;
                }
            } else if (mime.startsWith("audio/") && separateAudioPath == null && duration > 0) {
                if (!MediaInfoUtil.isSupportedAudioCodec(mime)) {
                    ;
                } else {
                    audioPrepared = true;
                    audioTrackIndex = i;
                    audioFormat = format;
                }
            }
        }
        extractor.release();

        Logger.warn(TAG2, "Constructor " + filePath + " bHasAudio " + audioPrepared + " bHasVideo " + videoPrepared);
        // 获取视频轨道的相关信息
        if (videoPrepared) {
            // Rotation and duration are optional keys and are read only when present; width and
            // height are read unconditionally.
            videoMime = videoFormat.getString(MediaFormat.KEY_MIME);
            if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
            }
            if (videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
            }
            // 视频宽高
            trackIndex = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            // trackIndex, set just above, receives the video width, and layerIndex the height.
            // renderFrame and the texture setup read them back as the frame size.
            layerIndex = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            Logger.warn(TAG2, "video size " + trackIndex + "x" + layerIndex + " Rotation " + rotation + " nVideoDuration " + videoDurationUs);
        }
        // 获取音频轨道的相关信息
        if (audioPrepared) {
            audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
            // Sample rate and channel count are read without a containsKey check, so an audio
            // format lacking them throws here.
            audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            }
            Logger.warn(TAG2, "audio info mime " + audioMime + " sample rate" + audioSampleRate + " channel count " + audioChannels + " nAudioDuration " + audioDurationUs);
            // 格式中可能不存在该key
            if (audioFormat.containsKey("v-bits-per-sample")) {
                // Only a positive value replaces the default of 16. The log line prints the value
                // before that replacement.
                int bitCount = audioFormat.getInteger("v-bits-per-sample");
                Logger.warn(TAG2, "bits per sample " + bitsPerSample);

                if (bitCount > 0) {
                    bitsPerSample = bitCount;
                }
            }
        }
        // 设置时长
        durationMs = (int) (Math.max(videoDurationUs, audioDurationUs) / 1000);
        // durationMs is the longer track, in milliseconds. For example, video 10,500,000 µs and
        // audio 10,480,000 µs give 10,500, and at speed 1 the clip duration is also 10,500.
        duration = (int) (durationMs / speed);
        // 设置输出采样率
        outputSampleRate = EditorConfig.getSampleRate();
        // 初始化纹理为单位矩阵
        Matrix.setIdentityM(textureMatrix, 0);
    }

    /**
     * 创建一个MediaClip对象
     * @param filePath 文件路径
     */
    public MediaClip(String filePath) {
        // Same as the two-argument constructor with no separate audio file.
        this(filePath, null);
    }

    /**
     * 获取文件名
     * @return 文件名
     */
    @Override
    public String getName() {
        // The file path serves as the clip's name.
        return filePath;
    }

    /**
     * 设置音量
     * @param volume 音量大小
     */
    public void setVolume(float volume) {
        Logger.warn(TAG2, "setVolume " + volume + " " + this.hashCode());
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * 启动片段的解码器
     */
    @Override
    public void onPrepared() {
        // Runs under stateLock and only once per start. Each DecoderThread starts its own thread
        // in its constructor, so decoding begins right away.
        try {
            stateLock.lock();
            // 如果该片段还未开始播放
            if (!started) {
                Logger.warn(TAG2, "start hashcode " + this.hashCode());
                // 标记该片段为已开始播放状态
                started = true;
                Logger.info(TAG2, "clip start time " + startTimeMs + " nEndTimeMs " + endTimeMs + " duration " + duration);
                // 如果该片段可以播放视频，并且视频已准备就绪
                if (videoEnabled && videoPrepared) {
                    // 初始化解码状态
                    codecError = false;
                    // 创建视频解码器实例
                    videoDecoder = new DecoderThread(videoMime, videoFormat, null);
                } else {
                    // With no video decoder there will be no video format change, so videoReady is
                    // set here and notifyPreloadSuccess is not held back.
                    videoReady = true;
                }

                // 如果该片段可以播放音频，并且音频已准备就绪
                if (audioEnabled && audioPrepared) {
                    // 创建音频队列和解码器实例
                    audioQueue = new AudioQueue();
                    // The queue is created before the audio decoder so that output callbacks
                    // always find it. It also captures outputSampleRate for its capacity at this
                    // point.
                    audioDecoder = new DecoderThread(audioMime, audioFormat, null);
                }

                Logger.info(TAG2, "start done");
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 停止视频片段并释放相关资源。
     */
    @Override
    public void release() {
        // Under stateLock: stops and joins both decoder threads, empties the audio queue and
        // clears any pending seek. Clearing started lets a later onPrepared create fresh decoders.
        try {
            stateLock.lock();

            // 如果视频片段已经开始播放，停止播放并释放相关资源
            if (started) {
                Logger.warn(TAG2, "stop hashcode " + this.hashCode());
                started = false;

                stopDecoders();

                Logger.info(TAG2, "stop done");
                // 如果音频队列不为空，清空音频队列
                if (null != audioQueue) {
                    audioQueue.clear();
                }

                seekTimeMs = -1;
                needsRefresh = true;
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * 设置视频片段的时长，不支持。
     *
     * @param duration 视频片段的时长，单位为毫秒。
     *
     * @see Clip#setDuration(int)
     */
    @Override
    public void setDuration(int duration) {
        // Clip length is derived from the file and speed, so an explicit duration is ignored.
        Logger.error(TAG2, "setDuration not supported");
    }

    /**
     * 获取视频片段的时长。
     * @return 片段时长，循环播放时返回最大循环时长
     */
    @Override
    public int getDuration() {
        // A looping clip reports the fixed maximum instead of its one-pass duration.
        if (looping2) {
            return maxLoopDurationMs;
        }

        return duration;
    }

    @Override
    public int getTrackIndex() {
        return trackIndex;
    }

    @Override
    public int getLayerIndex() {
        return layerIndex;
    }

    /**
     * Seek到指定时间点，单位ms。
     * @param timeMs 指定的时间点，单位ms。
     */
    @Override
    public void seekTo(int timeMs) {
        // onPrepared first guarantees the decoders exist; it does nothing if they were already
        // started.
        onPrepared();

        Logger.warn(TAG2, "seekTo " + timeMs + " hashcode " + this.hashCode());

        // seekTimeMs is set before the decoders are flushed, so renderFrame already returns null
        // while the flushes are still queued.
        seekTimeMs = timeMs;

        if (null != audioQueue) {
            // Buffered PCM from before the seek is dropped, so getFrame does not return audio from
            // the old position.
            audioQueue.clear();
        }

        if (videoDecoder != null) {
            // flushSeek blocks until the decoder's handler exists, then posts the flush; the seek
            // itself runs on the decoder thread.
            videoDecoder.flushSeek(timeMs);
        }

        if (audioDecoder != null) {
            audioDecoder.flushSeek(timeMs);
        }

        // Marks the frame as needing a refresh after the seek.
        needsRefresh = true;
    }

    @Override
    public void seekToAsync(int timeMs, SeekCompleteListener listener) {
        // The listener is stored before the seek starts, so handleSeekDone, which runs on a
        // decoder thread, sees it. It is cleared after its single call.
        seekCallback = listener;
        seekTo(timeMs);
    }

    /**
     * 获取指定帧的音频数据
     * @param samples 需要获取的音频样本数
     * @param timeoutMs 获取音频数据的超时时间
     * @return 包含音频数据的MediaSample对象，没有音频队列时返回EOS帧
     */
    @Override
    public MediaSample getFrame(int samples, int timeoutMs) {
        // 判断当前的音频队列是否为空
        if (audioQueue == null) {
            // Without an audio queue, a sample with a null buffer and the end-of-stream flag tells
            // the mixer this clip has no more audio.
            MediaSample frame = new MediaSample(null, MediaSample.SampleType.AudioPCM);
            // 设置该帧为EOS帧，并返回该帧
            frame.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            return frame;
        }
        // 从音频队列中获取音频数据，并返回该音频数据对应的MediaSample对象
        return audioQueue.dequeueFrame(samples, timeoutMs);
    }

    /**
     * 在seek完成时，更新状态并执行回调
     */
    void handleSeekDone() {
        // Called on a decoder thread each time one decoder finishes its seek. seekTimeMs is
        // cleared only when no existing decoder still has a target. For example, if video finishes
        // first, the audio check fails and nothing changes until audio also finishes.
        try {
            seekLock.lock();
            // 判断seek时间是否未设置，若未设置则无需处理
            if (seekTimeMs != -1) {
                Logger.info(TAG2, "handleSeekDone " + seekTimeMs);
                // 判断视频解码器和音频解码器是否完成了seek操作
                boolean bVideoSeekDone = true;
                boolean bAudioSeekDone = true;
                if (videoDecoder != null) {
                    bVideoSeekDone = videoDecoder.isSeekDone();
                }

                if (audioDecoder != null) {
                    bAudioSeekDone = audioDecoder.isSeekDone();
                }
                // 只有当视频和音频解码器都完成seek操作时，才将seekTimeMs重置为-1，表示seek操作完成
                if (bVideoSeekDone && bAudioSeekDone) {
                    Logger.info(TAG2, "seek done");
                    seekTimeMs = -1;
                    // lastFramePtsUs is reset so onPrepareVideoFrame does not compare new requests
                    // with a frame from before the seek.
                    lastFramePtsUs = -1;
                    // 如果有回调对象，则通知回调对象seek完成，并清空回调对象
                    if (seekCallback != null) {
                        seekCallback.onSeekComplete(this);
                        seekCallback = null;
                    }
                }
            }
        } finally {
            seekLock.unlock();
        }
    }

    /**
     * 请求视频帧的准备工作
     * @param timeMs 视频帧的时间戳
     */
    public void requestVideoFrame(int timeMs) {
        // Only posts a request to the decoder thread; nothing waits for the frame here.
        if (videoDecoder != null) {
            videoDecoder.requestPrepareFrame(timeMs);
        }
    }

    @Override
    public Geometry renderFrame(LayerRenderer layerRenderer, int timeMs, int maxWaitMs) {
        // Uses edit frame index 0.
        return renderFrame(layerRenderer, timeMs, maxWaitMs, 0);
    }

    @Override
    public Geometry renderFrame(LayerRenderer layerRenderer, int timeMs, int maxWaitMs, int editFrameIndex) {
        // 检查当前是否正在进行 seek 操作，如果是则不渲染视频
        if (isSeeking()) {
            // No frame is rendered until both decoders finish seeking.
            return null;
        }

        Geometry result;
        // 视频解码器存在时，获取解码后的渲染数据
        if (videoDecoder != null) {
            // Blocks for up to maxWaitMs while the decoder produces the frame for timeMs; null
            // means the wait ran out.
            Geometry videoFrame = videoDecoder.getRenderData(timeMs, maxWaitMs);

            if (videoFrame == null) {
                return null;
            }
            Logger.info(TAG2, "getRenderData done texture ID " + videoFrame.textureId);

            result = videoFrame;

            // 如果设置了视频帧监听器，调用该监听器对视频帧进行处理
            EditFrameListener listener = getActiveFrameListener();
            // A frame listener may draw an edited version of the decoded frame into a separate
            // texture, which then replaces it.
            if (listener != null) {
                // 获取旋转后视频帧的宽度和高度
                int rotatedOrientation = rotation + frameIndex;
                // Only a combined angle of exactly 90 or 270 swaps the dimensions. For example,
                // 1920x1080 with rotation 90 gives width 1080 and height 1920.
                int width, height;
                if (rotatedOrientation == 90 || rotatedOrientation == 270) {
                    width = layerIndex;
                    height = trackIndex;
                } else {
                    width = trackIndex;
                    height = layerIndex;
                }
                // 如果渲染器启用且视频帧像素数超过1280x720，则对视频帧进行缩放处理
                if (layerRenderer.isEnabled() && width * height > (1280 * 720)) {
                    // Frames above 921,600 pixels (1280x720) are scaled so the longer side is
                    // 1280. For example, 1920x1080 gives 1280x720 (1080×1280/1920), and 1080x1920
                    // gives 720x1280. Math.max keeps a side at least 1 for extreme aspect ratios.
                    if (width >= height) {
                        int scaledHeight = Math.max(1, height * 1280 / width);
                        width = 1280;
                        height = scaledHeight;
                    } else {
                        int scaledHeight = Math.max(1, width * 1280 / height);
                        width = scaledHeight;
                        height = 1280;
                    }
                }
                // 获取视频帧纹理
                int targetTextureId = getEditFrameTexture(width, height);
                // 视频帧处理完毕后，返回修改后的 Geometry 对象
                if (listener.onFrameAvailable(videoFrame, targetTextureId, width, height, editFrameIndex)) {
                    // When the listener reports it drew the frame, the result wraps the edit
                    // texture as a FrameBuffer source, with the same crop, fill and LUT settings
                    // that prepareRenderFrame applies to the decoded frame.
                    result = Geometry.create(targetTextureId, width, height, SourceType.FrameBuffer);
                    result.setCount(fillAspect);
                    result.setDirty(cropMode);
                    // The same two cropMode branches as in prepareRenderFrame: mode 1 sets alpha,
                    // mode 2 sets the fill count.
                    if (cropMode == 1) {
                        result.fillAlpha(solidAlpha);
                    } else if (cropMode == 2) {
                        result.setCount(fillMode);
                    }

                    result.setLutType(lutType);

                    Logger.info(TAG2, "getRenderData use edited frame");
                } else {
                    Logger.info(TAG2, "getRenderData use default frame");
                }
            }
        } else if (codecError) {
            // 创建一个外部图像纹理帧对象，并返回该帧
            result = Geometry.create(0, 1, 1, SourceType.ExternalImage);
            // After a codec error the video decoder has been released, so a 1x1 ExternalImage with
            // texture 0 is returned instead of null.
            Logger.info(TAG2, "getRenderData codec error");
        } else {
            Logger.info(TAG2, "clip not start");
            // Neither a decoder nor an error means the clip has not been started.
            result = null;
        }
        return result;
    }

    boolean isSeeking() {
        // Tracks the clip-level seek flag, not the per-decoder targets.
        return seekTimeMs != -1;
    }

    /**
     * 停止正在进行的视频和音频解码操作
     * 如果视频和音频解码器存在则停止它们的编解码器
     * 如果视频和音频解码器存在则等待它们完成当前操作后退出
     */
    void stopDecoders() {
        // 如果视频解码器存在则停止编解码器
        if (videoDecoder != null) {
            // Both stop messages are posted before either thread is joined, so the video and audio
            // threads shut down at the same time. stopCodec waits for each handler to exist first.
            videoDecoder.stopCodec();
            Logger.info(TAG2, "video decoder stoped");
        }
        // 如果音频解码器存在则停止编解码器
        if (audioDecoder != null) {
            audioDecoder.stopCodec();
            Logger.info(TAG2, "audio decoder stoped");
        }
        // 如果视频解码器存在则等待其完成当前操作后退出
        if (videoDecoder != null) {
            try {
                // join returns after the looper quits and the thread has run its cleanup:
                // extractor and AudioEditor release, EGL release and texture deletion.
                videoDecoder.join();
            } catch (InterruptedException e) {
                // An interrupted join is only printed; the fields are cleared either way.
                e.printStackTrace();
            }
            Logger.info(TAG2, "video decoder thread stoped");
        }
        // 如果音频解码器存在则等待其完成当前操作后退出
        if (audioDecoder != null) {
            try {
                audioDecoder.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.info(TAG2, "audio decoder thread stoped");
        }
        // 将视频和音频解码器设置为空
        videoDecoder = null;
        // The decoder references are dropped only after the threads have ended, so no callback can
        // still be using them.
        audioDecoder = null;
        lastFramePtsUs = -1;
    }

    /**
     * 停止并释放指定的解码器，并通知错误码。
     * @param videoDecoderFlag 判断是视频解码器还是音频解码器。true表示是视频解码器，false表示是音频解码器。
     * @param errorCode 需要通知的错误码。
     */
    void releaseDecoder(boolean videoDecoderFlag, int errorCode) {
        // Runs on the failing decoder's own thread, from its EVENT_ERROR handler. It posts a stop,
        // drops the clip's reference and reports the error code through notifyFrameChanged.
        if (videoDecoderFlag) {
            if (videoDecoder != null) {
                videoDecoder.stopCodec();
                videoDecoder = null;
                // With videoDecoder null, renderFrame takes the codecError or "not started"
                // branch.
                notifyFrameChanged(errorCode);
            }
        } else {
            if (audioDecoder != null) {
                audioDecoder.stopCodec();
                audioDecoder = null;
                // Dropping the queue makes getFrame return end-of-stream from now on.
                audioQueue = null;
                notifyFrameChanged(errorCode);
            }
        }
    }

    /**
     * 设置是否开启超分功能
     * @param enabled 是否开启超分功能
     */
    public void setSuperResolution(boolean enabled) {
        // Read by initCodec, so it affects only decoders started after the call.
        superResolution = enabled;
    }

    /**
     * 设置是否开启静态帧率控制
     * @param enabled 是否开启
     */
    public void setStaticFrc(boolean enabled) {
        // Like superResolution, read only when a video decoder is configured.
        staticFrc = enabled;
    }

    /**
     * 设置淡入和淡出效果的开启或关闭状态
     * @param effectIn 是否开启淡入效果
     * @param effectOut 是否开启淡出效果
     */
    public void setFadeEffects(boolean effectIn, boolean effectOut) {
        fadeIn = effectIn;
        // Read for each decoded audio buffer, so a change applies to the next audio that is
        // enqueued.
        fadeOut = effectOut;
    }

    /**
     * 通知预加载视频片段失败
     * @param errorCode 失败的错误码
     */
    public void notifyPreloadFail(int errorCode) {
        // The first report wins, under notifyLock. If there is no listener, notifiedPrepare stays
        // false, so a later call can still report.
        Logger.debug(TAG2, "notifyPreloadFail errorCode is " + errorCode + ", bHasNotifyPrepare " + notifiedPrepare);
        try {
            notifyLock.lock();
            // 如果还没有通知过准备过程，且事件监听器不为空，则通知失败。
            if (!notifiedPrepare && eventListener != null) {
                Logger.debug(TAG2, "prepare fail!");
                notifiedPrepare = true;
                // 通知事件监听器预加载视频片段失败
                eventListener.onPrepareFailed(this, errorCode);
            }
        } finally {
            notifyLock.unlock();
        }
    }

    /**
     * 这个函数会在成功预加载视频片段后被调用
     */
    public void notifyPreloadSuccess() {
        // Reports success only after videoReady is true and only if no failure or success was
        // reported before. The video decoder calls it from onOutputFormatChanged.
        Logger.debug(TAG2, "notifyPreloadSuccess bVideoDecoderSuccess " + videoReady + ", bHasNotifyPrepare " + notifiedPrepare);
        try {
            notifyLock.lock();
            // 如果预加载成功并且事件监听器不为空，则通知准备过程
            if (!notifiedPrepare && videoReady && (eventListener != null)) {
                notifiedPrepare = true;
                Logger.debug(TAG2, "prepare success!");
                eventListener.onPrepareSuccess(this);
            }
        } finally {
            notifyLock.unlock();
        }
    }

    /**
     * 打开MediaExtractor以读取媒体文件
     * @param filPath 媒体文件路径
     * @return 返回MediaExtractor对象
     */
    MediaExtractor openExtractor(String filPath) {
        // 创建MediaExtractor对象
        MediaExtractor extractor = new MediaExtractor();
        // The same extractor object is returned whether or not a data source could be set.
        try {
            // 如果文件路径为Assets路径，则从assets中读取媒体文件
            if (BitmapUtil.isAssetPath(filPath)) {
                // Asset paths have their prefix stripped and are opened through AssetManager. The
                // descriptor's start offset and length locate the data within the package file.
                AssetManager assetManager = EditorConfig.getContext().getAssets();
                String assetsFilPath = filPath.substring(BitmapUtil.getAssetPrefix(filPath).length());
                Logger.info(TAG2, "assetsFilPath " + assetsFilPath);
                AssetFileDescriptor fileDescriptor = assetManager.openFd(assetsFilPath);
                if (fileDescriptor == null || fileDescriptor.getFileDescriptor() == null) {
                    Logger.fatal(TAG2, "load media file failed");
                }
                extractor.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // 否则从指定文件路径读取媒体文件
            } else {
                // Any other path is given to the extractor as is.
                extractor.setDataSource(filPath);
            }
        } catch (IOException e) {
            // IOException is only printed, and the extractor is still returned to the caller.
            e.printStackTrace();
        }
        // 返回MediaExtractor对象
        return extractor;
    }
    /**
     * 将媒体片段的信息转换为字符串并返回
     * @return 媒体片段信息的字符串
     */
    @Override
    public String toString() {
        // Trim, speed and separate audio are included only when they differ from their defaults;
        // the loop flag is always printed.
        StringBuilder sb = new StringBuilder();
        sb.append("MediaClip " + super.toString() + "\n");
        sb.append(" filepath: " + filePath);
        if (this.separateAudioPath != null) {
            sb.append(" eperateAudioPath: " + this.separateAudioPath);
        }
        // Trim bounds are shown when either of them is set.
        if (startTimeMs != -1 || endTimeMs != -1) {
            sb.append(" startTimeMs: " + startTimeMs + " endTimeMs: " + endTimeMs);
        }
        if (this.speed != 1) {
            sb.append(" speed: " + this.speed);
        }
        sb.append(" loop: " + looping2);
        return sb.toString();
    }

    /**
     * 空实现。
     */
    void isEnabled() {
    }

    /**
     * 该类用于处理音频解码所需的缓冲数据。
     */
    class AudioQueue {
        /**
         * FIFO of converted PCM samples. The head may be partly consumed, because copyToFrame
         * advances its ByteBuffer position.
         */
        List<MediaSample> pendingFrames;    // 缓存的待处理的音频帧
        /**
         * Captured when the queue is built. At 44100 Hz this is 44100×2×4 = 352,800 bytes, or two
         * seconds of 2-channel 16-bit audio.
         */
        final int maxBufferedBytes = outputSampleRate * 2 * 4; // 缓存最大容量
        /**
         * Bytes still unread across pendingFrames. It grows by frame.size on enqueue and shrinks
         * as copyToFrame reads.
         */
        int bufferedBytes;  // 当前缓存的字节数
        Lock queueLock;     // 用于同步的锁
        Condition dataReady;    // 用于等待缓冲区中的数据准备好
        /**
         * Returned by enqueue. While true, the audio output callback keeps decoded buffers instead
         * of releasing them, which stalls the codec until dequeueFrame resumes it.
         */
        boolean decoderPaused = false; // 如果缓冲区中的数据够用，就暂停编解码器
        boolean endOfStream = false;    // 是否到了音频流的结尾

        /**
         * The condition belongs to queueLock, so waiters in dequeueFrame are woken by enqueue's
         * signalAll.
         */
        AudioQueue() {
            pendingFrames = new LinkedList<MediaSample>();
            queueLock = new ReentrantLock();
            dataReady = queueLock.newCondition();
            bufferedBytes = 0;
        }

        /**
         * 将新的音频数据帧放入缓存中
         *
         * @param frame 要放入缓存的帧
         * @return 解码器是否应暂停
         */
        boolean enqueue(MediaSample frame) {
            // A null frame marks end of stream and never requests a pause.
            try {
                queueLock.lock();
                // 如果传入的 frame 为 null，表示已经处理到了音频流的结尾
                if (frame == null) {
                    Logger.debug(TAG2, "AudioQueue audio eos data size " + bufferedBytes);
                    endOfStream = true;
                    return false;
                }
                // 将新的帧加入缓存
                pendingFrames.add(frame);
                // 如果缓存的数据量已经超过最大容量，就暂停编解码器
                if (bufferedBytes > maxBufferedBytes && !decoderPaused) {
                    Logger.info(TAG2, "pause audio decoder");
                    decoderPaused = true;
                }
                bufferedBytes += frame.size;
                // 发出信号，通知等待中的线程缓冲区中有数据准备好了
                dataReady.signalAll();
            } finally {
                queueLock.unlock();
            }

            // The flag is read after unlocking; the caller uses it to decide whether to hold the
            // codec's output buffer.
            return decoderPaused;
        }

        /**
         * 从缓冲区中获取指定数量的音频数据帧
         *
         * @param samples   需要获取的数据帧数量
         * @param timeoutMs 线程等待超时时间
         * @return 返回获取到的音频数据帧
         */
        MediaSample dequeueFrame(int samples, int timeoutMs) {
            // Returns a PCM sample of the requested size, a shorter final piece at end of stream,
            // an end-of-stream sample, or a sample with nothing copied after a timeout.
            Logger.info(TAG2, "getAudioFrame " + samples + " hashcode " + this.hashCode() + " nDataSize " + bufferedBytes + " isEos " + endOfStream);

            // Length in bytes for 16-bit samples: 1024 samples × 2 bytes × 2 channels = 4096.
            int length = samples * 2 * outputChannels;
            ByteBuffer frameBuffer = ByteBuffer.allocate(length);
            MediaSample frame = new MediaSample(frameBuffer, MediaSample.SampleType.AudioPCM);

            try {
                queueLock.lock();
                // 如果编解码器被暂停了，且缓冲区中的数据已低于一半，就恢复编解码器
                if (decoderPaused && bufferedBytes < maxBufferedBytes / 2) {
                    // Pausing happens above capacity and resuming below half of it (176,400 bytes
                    // at 44100 Hz), so the decoder does not toggle on every frame.
                    Logger.info(TAG2, "resume audio decoder");
                    decoderPaused = false;
                    // Posts EVENT_RESUME, which releases the held output buffers so the codec can
                    // decode again.
                    audioDecoder.resumeCodec();
                }
                // 如果缓冲区中的数据不够用，就等待数据准备好了
                if (bufferedBytes < length) {
                    // Waits only once, for up to timeoutMs. Whether enough data arrived is checked
                    // again just below; if it is still short, nothing is copied.
                    if (!endOfStream) {
                        dataReady.awaitNanos(timeoutMs * 1000000L);
                    } else {
                        // 如果已经到了音频流的结尾，就把缓存中的所有数据拷贝到帧中
                        if (bufferedBytes > 0) {
                            // At end of stream, the remainder, which is less than a full request,
                            // is returned as a shorter sample.
                            copyToFrame(bufferedBytes, frame);
                        } else {
                            Logger.warn(TAG2, "getAudioFrame EOS");
                            // Nothing left and the stream has ended, so the caller gets an
                            // end-of-stream sample.
                            frame.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            return frame;
                        }
                    }
                }
                // 如果缓冲区中的数据足够了，就将指定数量的音频数据拷贝到帧中
                if (bufferedBytes >= length) {
                    // Copies exactly one request's worth; the rest stays queued for the next call.
                    copyToFrame(length, frame);
                }
            } catch (InterruptedException e) {
                // On interrupt the sample is returned without data.
                e.printStackTrace();
            } finally {
                queueLock.unlock();
            }

            // 设置帧中的音频格式信息
            frame.setAudioFormat(outputSampleRate, 2, 16);
            // The format is set on every returned sample as outputSampleRate, 2 channels, 16 bits.
            return frame;
        }

        /**
         * 将指定数量的音频数据从缓冲区中拷贝到帧中
         * @param length 要拷贝的数据量
         * @param frame 要拷贝到的帧
         */
        void copyToFrame(int length, MediaSample frame) {
            // Callers ensure bufferedBytes ≥ length, since the loop reads pendingFrames.get(0)
            // until length bytes are copied. For example, to copy 4096 bytes with 3000 left in the
            // head and 4096 in the next: 3000 are read and the head removed, then 1096 are read
            // and the next frame keeps 3000.
            byte[] frameBuffer = ((ByteBuffer)frame.buffer).array();
            int bytesRead = 0;

            while (bytesRead < length) {
                ByteBuffer bufferedFrame = (ByteBuffer)pendingFrames.get(0).buffer;
                int readLength = bufferedFrame.remaining();

                if (length - bytesRead < readLength) {
                    // Reads never go past the requested length, so a partly read head stays in the
                    // queue.
                    readLength = length - bytesRead;
                }

                bufferedFrame.get(frameBuffer, bytesRead, readLength);
                bytesRead += readLength;
                // 如果当前缓存帧已经读完了，就从缓存中移除它
                if (bufferedFrame.remaining() == 0) {
                    // Only fully consumed buffers are removed, so the next call continues at the
                    // same byte.
                    pendingFrames.remove(0);
                }
                // 更新帧中数据的大小以及缓存的字节数
                frame.size = bytesRead;
                bufferedBytes -= readLength;
            }
        }

        /**
         * 清空缓冲区
         */
        void clear() {
            // Resets pause and end-of-stream state without resuming the codec. Output buffers the
            // decoder is holding are dropped by the decoder's own flush or stop handling.
            queueLock.lock();
            Logger.info(TAG2, "clear audio queue");
            pendingFrames.clear();
            bufferedBytes = 0;
            decoderPaused = false;
            endOfStream = false;
            queueLock.unlock();
        }
    }

    /**
     * One decoder per track on its own Looper thread. MediaCodec callbacks are delivered to its
     * handler, so they run one at a time with the control messages. For video it also receives
     * frames from its SurfaceTexture.
     */
    class DecoderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
        Looper looper = null; // Looper对象，用于在线程中循环处理消息

        String mime; // 媒体文件的MIME类型
        MediaFormat format; // 媒体格式对象

        DecoderHandler handler; // 消息处理器对象
        /**
         * -1 when not seeking. It is set by the seek messages and cleared by the first kept output
         * buffer, by end of stream or by an error, each followed by handleSeekDone.
         */
        long seekTargetMs = -1; // 寻找目标的时间戳（毫秒）
        MediaExtractor extractor; // MediaExtractor对象，用于读取媒体文件
        MediaCodec codec; // MediaCodec对象，用于解码媒体数据

        SurfaceTexture surfaceTexture; // SurfaceTexture对象，用于接收解码后的视频帧
        /**
         * Set in run for the video decoder from its SurfaceTexture and passed to configure. The
         * audio decoder keeps it null, so the codec outputs byte buffers.
         */
        Surface surface; // 解码器的输出Surface
        Lock frameLock = new ReentrantLock(); // Lock对象，用于解码帧数据同步
        /**
         * Guards preparedVideoPtsMs and frameReady. getRenderData waits on it, and
         * onFrameAvailable, the reuse path and EVENT_STOP signal it.
         */
        Condition frameCond = frameLock.newCondition(); // Condition对象，用于线程通信
        /**
         * A single Geometry is reused for every render call; prepareRenderFrame updates it in
         * place.
         */
        Geometry textureFrame; // Geometry对象，用于OpenGL渲染

        /**
         * While true, both output callbacks and input callbacks ignore buffers from before the
         * flush. EVENT_START_CODEC clears it.
         */
        boolean flushing = false; // 是否正在刷新编解码器
        boolean initialized = false; // 是否已初始化编解码器
        boolean restarting = false; // 是否正在重启编解码器
        int textureId = -1; // OpenGL纹理ID
        /**
         * Set once any input buffer was queued. EVENT_FLUSHSEEK flushes and restarts the codec
         * only when it is set.
         */
        boolean bBufferQueued = false; // 是否已向解码器送入过缓冲区
        boolean inputEnded = false; // 是否已完成输入数据处理
        boolean outputEnded = false; // 是否已完成输出数据处理
        /**
         * Set on input exceptions or codec errors; from then on, callbacks stop feeding and
         * handling buffers.
         */
        boolean errorState = false; // 是否出现错误状态

        AudioEditor audioEditor; // 音频编辑器对象，用于音频处理
        boolean video = false; // 是否为视频解码器
        /**
         * False after each seek or flush until the first output arrives. onPrepareVideoFrame does
         * nothing while it is false.
         */
        boolean codecReady = false; // 是否已准备好编解码器
        Condition codecReadyCond; // Condition对象，用于线程通信
        /**
         * True from releasing a buffer to the surface until onFrameAvailable. It ensures only one
         * frame is in flight to the texture.
         */
        boolean frameReady = false; // 是否已有帧送显等待回调
        boolean frameAvailable = false; // 是否有解码后的帧可用
        /**
         * Timeline milliseconds of the image in the texture. It comes from the render timestamp
         * given to releaseOutputBuffer, or is the requested time when the previous frame is
         * reused.
         */
        int preparedVideoPtsMs = -1; // 准备好的视频播放时间戳
        /**
         * A render request that could not be served yet. Each new video output retries it; only
         * the latest request is kept.
         */
        int pendingPrepareMs = -1; // 等待准备的视频播放时间戳
        /**
         * Added to clip-relative timestamps when looping, in multiples of the loop length.
         */
        long timeOffsetUs = 0; // 时间偏移量（微秒）
        long lastPtsUs = 0; // 上一帧的时间戳（微秒）
        /**
         * For video: decoded frames not yet released, in arrival order. For audio: output buffers
         * held back while the queue is paused.
         */
        Vector<OutputFrame> pendingOutputs; // 等待输出的帧
        /**
         * Guards handler creation and the decoding state shared by the handler cases and the codec
         * callbacks.
         */
        Lock decoderLock; // Lock对象，用于线程安全
        Condition handlerReady; // Condition对象，用于线程通信

        /**
         * start() is the last call, but the handler only exists once run() has created it. Callers
         * that post messages therefore go through waitForHandler.
         */
        DecoderThread(String mime, MediaFormat format, Surface surface) {
            this.mime = mime;
            this.format = format;
            decoderLock = new ReentrantLock();
            handlerReady = decoderLock.newCondition();
            codecReadyCond = decoderLock.newCondition();
            video = mime.startsWith("video");
            pendingOutputs = new Vector<OutputFrame>();
            start();
        }

        /**
         * 获取渲染数据
         * @param timeMs   时间戳（毫秒）
         * @param timeoutMs 超时时间（毫秒）
         * @return         渲染数据
         */
        Geometry getRenderData(int timeMs, int timeoutMs) {
            // Returns at once if the texture already holds timeMs. Otherwise it posts a request
            // and waits once. For example, with 33 in the texture and a request for 40, it waits
            // until onFrameAvailable sets 40, or returns null after timeoutMs.
            try {
                frameLock.lock();

                Logger.info(TAG2, "getRenderData " + timeMs + " nPreparedVideoPtsMs " + preparedVideoPtsMs);
                // 等待解码帧
                if (preparedVideoPtsMs != timeMs) {
                    requestPrepareFrame(timeMs);
                    frameCond.awaitNanos(timeoutMs * 1000000L);
                    if (preparedVideoPtsMs != timeMs) {
                        Logger.error(TAG2, "getRenderData wait frame failed");
                        return null;
                    }
                }
            } catch (InterruptedException ignored) {
                ignored.printStackTrace();
            } finally {
                frameLock.unlock();
            }
            // 准备渲染数据并返回
            return prepareRenderFrame();
        }

        /**
         * Builds the frame's texture transform for this call: the raw SurfaceTexture matrix, times
         * the PAUSED and LOOPING matrices when those flags are set, times transformMatrix. Because
         * each product multiplies on the right, transformMatrix is applied to texture coordinates
         * first.
         */
        Geometry prepareRenderFrame() {
            textureFrame.lutTextureId = getLutTexture();
            textureFrame.setDirty(cropMode);

            if (cropMode == 1) {
                textureFrame.fillAlpha(solidAlpha);
            } else if (cropMode == 2)  {
                textureFrame.setCount(fillMode);
            }

            textureFrame.setLutType(lutType);
            // A clone, so the products do not accumulate in textureMatrix across calls.
            float[] mat = textureMatrix.clone();
            // 叠加附加变换矩阵
            if (paused) {
                Matrix.multiplyMM(mat, 0, mat, 0, MatrixConstants.PAUSED_MATRIX, 0);
            }
            if (looping) {
                Matrix.multiplyMM(mat, 0, mat, 0, MatrixConstants.LOOPING_MATRIX, 0);
            }
            // The size and rotation are set again on every call, since frameIndex may change
            // between frames.
            textureFrame.setTextureSize(trackIndex, layerIndex, rotation + frameIndex);
            // 叠加片段的变换矩阵
            if (transformMatrix != null) {
                Matrix.multiplyMM(mat, 0, mat, 0, transformMatrix, 0);
            }
            // 将纹理矩阵应用于几何体
            textureFrame.setTextureTransform(mat);
            return textureFrame;
        }
        /**
         * 释放解码器、音频编辑器和MediaExtractor对象等资源
         */
        public void uninitDecoder() {
            // Runs on the decoder thread after the looper exits. EVENT_STOP, the only case that
            // quits the looper, has already released the codec, so only the reference is cleared
            // here.
            Logger.info(TAG2, "uninit the " + (video?"video ":"audio ") + "decoder");
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            if (audioEditor != null) {
                audioEditor.release();
                audioEditor = null;
            }
            codec = null;
        }

        /**
         * 初始化解码器
         *
         * @return 解码器初始化结果
         */
        public int initCodec() {
            // Opens a new extractor, because the constructor released its own. It selects the
            // recorded track, configures the codec with this thread's handler for callbacks, and
            // returns an ErrorCode value.
            Logger.info(TAG2, "init the " + (video?"video ":"audio ") + "decoder");

            // 创建MediaExtractor对象
            if (separateAudioPath != null && !video) {
                // Audio is read from the separate file when one was given; video always comes from
                // the main file.
                extractor = openExtractor(separateAudioPath);
            } else {
                extractor = openExtractor(filePath);
            }

            extractor.selectTrack(video?videoTrackIndex:audioTrackIndex);   // 选择音轨或视轨

            // Starts reading at the sync sample before the trim start. Output callbacks drop the
            // decoded frames that come before it.
            if (startTimeMs > 0) {  // 设置起始时间
                extractor.seekTo(startTimeMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }

            // 创建解码器
            try {
                MediaCodec.Callback codecCallback;
                codec = MediaCodec.createDecoderByType(mime);   // 创建解码器
                if (video) {
                    // 设置超分及静态帧率参数
                    format.setString("is-super-resolution-open", superResolution?"yes":"no");
                    // Both extra format keys are set on the shared format object before configure.
                    if (staticFrc) {
                        format.setInteger("vivo.video-dec.static-frc", 1);
                    }
                    codecCallback = new VideoCodecCallback();   // 创建视频解码器的回调
                } else {
                    // The source rate is declared as audioSampleRate × speed; for example, 44100
                    // at speed 2 is declared as 88,200 Hz and converted to outputSampleRate,
                    // outputChannels and 16 bits.
                    audioEditor = new AudioEditor(EditorConfig.getSampleRate());    // 初始化音频编辑器
                    audioEditor.setSourceFormat((int)(audioSampleRate*speed), audioChannels, bitsPerSample);  // 设置音频源格式
                    audioEditor.setTargetFormat(outputSampleRate, outputChannels, 16);  // 设置音频目标格式
                    codecCallback = new AudioCodecCallback();   // 创建音频解码器的回调
                }
                // 输出解码器的参数信息
                Logger.warn(TAG2, "DecoderThreadWrapper start codec " + mime + " starttime " + startTimeMs + " endtime " + endTimeMs + " speed " + speed + " duration " + duration);
                // A null surface for audio gives byte-buffer output; the video surface makes
                // releaseOutputBuffer render into the OES texture.
                codec.configure(format, surface, null, 0);  // 配置解码器
                // handler must already exist: run() creates it before calling initCodec, so
                // callbacks run on this thread.
                codec.setCallback(codecCallback, handler);  // 设置解码器的回调
                codec.start();  // 启动解码器
            } catch (Exception e) {
                Logger.fatal(TAG2, "configure failed: " + e);
                e.printStackTrace();
                // Any failure during creation, configuration or start is reported as a codec init
                // error.
                return ErrorCode.CODEC_INIT.getValue();
            }

            return ErrorCode.NONE.getValue();
        }

        @Override
        public void run() {
            Logger.warn(TAG2, "DecoderThreadWrapper loop start " + mime + " " + this.hashCode());

            // Looper.prepare must run before the handler is built on this thread.
            Looper.prepare();// 为当前线程设置一个Looper对象，并且创建MessageQueue
            setName(video?"VideoDecoderThread":"AudioDecoderThread");

            looper = Looper.myLooper();// 获取当前线程的Looper对象，通过Looper.loop启动消息循环

            try {
                // Created under decoderLock and signalled on handlerReady, so callers blocked in
                // waitForHandler continue.
                decoderLock.lock();
                handler = new DecoderHandler(looper);
                handlerReady.signalAll();
            } finally {
                decoderLock.unlock();
            }

            boolean success = true;
            EglContext egl = null;

            if (video) {
                // The OES texture needs a current GL context on this thread, so a context with a
                // 0x0 surface is made current first. The SurfaceTexture wraps the texture, and its
                // Surface becomes the codec's output.
                try {
                    egl = EglContext.create();
                    egl.createSurface(0,0);
                    egl.makeCurrent(egl.getSurface());
                    textureId = GlUtil.createOesTexture();
                    Logger.warn(TAG2, "prepare nTextureId " + textureId);
                    surfaceTexture = new SurfaceTexture(textureId);
                    surface = new Surface(surfaceTexture);

                    // Frames decoded into the surface trigger onFrameAvailable on this object.
                    surfaceTexture.setOnFrameAvailableListener(this);

                    // Initial geometry for the texture: external image source, texture size from
                    // the video dimensions, and fillAlpha set to 0.
                    textureFrame = new Geometry();
                    textureFrame.setTextureSize(trackIndex, layerIndex, rotation + frameIndex);
                    textureFrame.setTextureTransform(textureMatrix);
                    textureFrame.setCount(fillAspect);
                    textureFrame.textureId = textureId;
                    textureFrame.sourceType = SourceType.ExternalImage;
                    textureFrame.fillAlpha(0);

                } catch (Exception e) {
                    // success false skips initCodec. The failure is reported to the clip
                    // listeners, and EVENT_ERROR is queued, which runs once the loop starts and
                    // stops the thread.
                    success = false;
                    e.printStackTrace();
                    Logger.fatal(TAG2, "EGL context create failed");
                    notifyPreloadFail(ErrorCode.HW_NOT_ENOUGH_MEMORY.getValue());
                    notifyFrameChanged(ErrorCode.HW_NOT_ENOUGH_MEMORY.getValue());
                    handler.sendMessage(handler.obtainMessage(EVENT_ERROR, ErrorCode.HW_NOT_ENOUGH_MEMORY.getValue(), 0));
                }
            }

            // The audio decoder always tries to initialise; the video decoder only after the GL
            // setup succeeded.
            if (!video || success) {
                int errCode = initCodec();

                // On init failure, only the video decoder reports a failed prepare; both notify a
                // frame change and queue EVENT_ERROR.
                if (errCode != ErrorCode.NONE.getValue()) {
                    MediaClip.this.notifyFrameChanged(errCode);
                    if (video) {
                        MediaClip.this.notifyPreloadFail(errCode);
                    }
                    handler.sendMessage(handler.obtainMessage(EVENT_ERROR, errCode, 0));
                }
            }
            // 线程启动一个消息循环
            Looper.loop();
            // 线程结束时释放解码器
            uninitDecoder();

            // Cleanup after the loop ends, on the thread that owns the context and texture.
            if (egl != null) {
                egl.release();
            }

            Logger.info(TAG2, "release texture");
            // The texture id is reset so the deletion is not repeated.
            if (video && textureId != -1) {
                GlUtil.deleteTexture(textureId);
                textureId = -1;
            }

            if (video) {
                // The clip-level LUT and edit-frame textures are released by the video thread when
                // it ends.
                MediaClip.this.releaseLutTexture();
                MediaClip.this.releaseEditFrameTexture();
            }

            Logger.warn(TAG2, "DecoderThreadWrapper loop end " + mime);

            // A null handler makes requestPrepareFrame stop posting to the finished thread.
            handler = null;
        }

        /**
         * 将新的视频帧通知给等待的线程
         * 在该函数中，会将该帧更新到纹理中，并通知等待的线程准备好该帧
         * @param texture 新的视频帧的SurfaceTexture对象
         */
        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
            // updateTexImage latches the newest frame. Its timestamp is the render time given to
            // releaseOutputBuffer, so a request for 40 ms (40,000,000 ns) sets preparedVideoPtsMs
            // to 40, which is the value getRenderData waits for.
            try {
                frameLock.lock();
                // 将新的视频帧更新到纹理中
                texture.updateTexImage();
                Logger.info(TAG2, "onFrameAvailable " + texture.getTimestamp());
                texture.getTransformMatrix(textureMatrix);
                frameAvailable = true;
                // Clearing frameReady lets onPrepareVideoFrame release the next buffer.
                frameReady = false;
                // 计算并保存该帧的PTS，并通知等待的线程准备好该帧
                preparedVideoPtsMs = (int)(texture.getTimestamp()/1000000L);
                frameCond.signalAll();
            }catch(RuntimeException e) {
                // If latching fails, the error is logged and preparedVideoPtsMs keeps its old
                // value, so a waiting getRenderData times out.
                Logger.fatal(TAG2, "onFrameAvailable updateTexImage failed!");
                e.printStackTrace();
            } finally {
                frameLock.unlock();
            }
        }

        /**
         * Callers hold decoderLock, which codecReadyCond needs for signal; codecReady makes this a
         * one-time signal per seek.
         */
        void signalCodecReady() {
            if (!codecReady) {
                codecReady = true;
                codecReadyCond.signal();
            }
        }
        /**
         * 请求准备视频帧
         *
         * @param timeMs 视频帧的毫秒时间
         */
        void requestPrepareFrame(int timeMs) {
            // Requests are dropped while there is no handler, before run creates it or after the
            // thread ends.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(EVENT_PREPARE_FRAME, timeMs, 0));
            }
        }
        /**
         * 处理准备视频帧的事件
         *
         * @param timeMs 视频帧的毫秒时间
         * @return true表示已经处理准备视频帧事件，否则返回false
         */
        boolean onPrepareVideoFrame(int timeMs) {
            // Returns true when the request was served: either the current texture is reused for
            // timeMs, or one buffer was released to render at timeMs. It returns false while a
            // frame is in flight, during a seek, before the codec is ready, or when no suitable
            // frame has been decoded yet.
            Logger.info(TAG2, "onPrepareVideoFrame " + timeMs + ", nPreparedVideoPtsMs " + preparedVideoPtsMs + ", and nLastFramePtsUs " + lastFramePtsUs);
            try {
                frameLock.lock();
                // 如果已有帧送显且尚未回调，则不再进行后续处理
                if (frameReady) {
                    return false;
                }
            } finally {
                frameLock.unlock();
            }

            // Frames are picked only once a seek has finished and output has started.
            if (seekTargetMs == -1 && codecReady) {
                final int FrameNotFound = 0;
                final int UsePreviousFrame = 1;
                final int UseFirstFrame = 2;
                final int UseSecondFrame = 3;

                int waitState;
                int count;
                OutputFrame secondFrame = null;
                OutputFrame firstFrame = null;

                while (true) {
                    // For example, with frames 0, 33 and 66 pending, 0 in the texture and a
                    // request for 50: 33 is not after 50, so frame 0 is dropped; 33 is not 50, so
                    // the loop runs again; 66 is after 50, so frame 33 is shown at 50.
                    count = pendingOutputs.size();
                    // 只有当前帧和最后送显的帧都早于目标时间时，才在等待输出的帧中查找
                    if (preparedVideoPtsMs < timeMs && lastFramePtsUs < timeMs * 1000L) {
                        if (count != 0) {
                            // If the texture or the last released frame already reaches timeMs,
                            // this branch is skipped and the previous frame is reused.
                            firstFrame = pendingOutputs.get(0);
                            // 如果还没有准备好的帧，或第一帧已到达预期时间，就使用第一帧进行渲染
                            if (preparedVideoPtsMs == -1 || (firstFrame.bufferInfo.presentationTimeUs / 1000 >= timeMs)) {
                                // -1 right after a seek: the first decoded frame is shown no
                                // matter what its time is.
                                waitState = UseFirstFrame;
                                break;
                            }
                            // With a single frame earlier than the target, the code waits for more
                            // output unless the stream has ended.
                            if (count == 1) {
                                // 如果已经到了视频结尾，也使用第一帧进行渲染
                                if (outputEnded) {
                                    waitState = UseFirstFrame;
                                    break;
                                }
                            } else {
                                // 检查下一帧是否满足条件
                                secondFrame = pendingOutputs.get(1);
                                // 如果下一帧的pts时间大于预期时间，就使用第一帧进行渲染
                                if ((secondFrame.bufferInfo.presentationTimeUs / 1000 > timeMs)) {
                                    waitState = UseFirstFrame;
                                    break;
                                }
                                // 否则丢弃第一帧
                                pendingOutputs.remove(0);
                                // Released without rendering: the frame is passed over.
                                codec.releaseOutputBuffer(firstFrame.bufferIndex, false);
                                // 如果下一帧的pts时间等于预期时间，就使用下一帧进行渲染
                                if (secondFrame.bufferInfo.presentationTimeUs / 1000 == timeMs) {
                                    // A frame exactly at the target is shown instead of waiting
                                    // for the next one.
                                    waitState = UseSecondFrame;
                                    break;
                                }
                                Logger.info(TAG2, "onPrepareVideoFrame check next loop");
                                if (pendingOutputs.size() > 0) {
                                    // The loop repeats with the new head while frames remain;
                                    // otherwise it waits for more output.
                                    continue;
                                }
                            }
                            waitState = FrameNotFound;
                            break;
                        }
                        // Empty queue: wait while decoding continues; at end of stream, keep the
                        // last frame.
                        if (!outputEnded) {
                            waitState = FrameNotFound;
                            break;
                        }
                    }
                    // Reached when the texture or last released frame is already at or past
                    // timeMs, or when output has ended with no frame pending.
                    waitState = UsePreviousFrame;
                    break;
                }

                // 根据不同的状态进行处理
                if (waitState == UsePreviousFrame) {
                    Logger.info(TAG2, "onPrepareVideoFrame UsePreviousFrame " + "nPreparedVideoPtsMs " + preparedVideoPtsMs + " nLastFramePtsUs " + lastFramePtsUs);
                    // No new frame: the requested time is recorded so a waiting getRenderData
                    // returns the current texture.
                    frameLock.lock();
                    preparedVideoPtsMs = timeMs;
                    frameCond.signalAll();
                    frameLock.unlock();
                } else if (waitState == UseFirstFrame) {
                    Logger.info(TAG2, "onPrepareVideoFrame UseFirstFrame " + firstFrame.bufferInfo.presentationTimeUs);
                    pendingOutputs.remove(0);
                    // Renders at timeMs × 1,000,000 ns, so onFrameAvailable reports exactly
                    // timeMs. frameReady blocks further releases until then.
                    codec.releaseOutputBuffer(firstFrame.bufferIndex, timeMs * 1000000L);
                    lastFramePtsUs = firstFrame.bufferInfo.presentationTimeUs;
                    frameReady = true;
                } else if (waitState == UseSecondFrame) {
                    Logger.info(TAG2, "onPrepareVideoFrame UserSecondFrame " + secondFrame.bufferInfo.presentationTimeUs);
                    // After the earlier removal, the second frame is now at index 0.
                    pendingOutputs.remove(0);
                    codec.releaseOutputBuffer(secondFrame.bufferIndex, timeMs * 1000000L);
                    lastFramePtsUs = secondFrame.bufferInfo.presentationTimeUs;
                    frameReady = true;
                } else {
                    Logger.debug(TAG2, "onPrepareVideoFrame frame not found");
                    // The caller keeps timeMs as pending and retries it when more output arrives.
                    return false;
                }
            } else {
                Logger.warn(TAG2, "onPrepareVideoFrame seeking " + seekTargetMs + " isCodecReady " + codecReady);
                // Requests made during a seek become pending and are retried after the first kept
                // frame.
                return false;
            }
            return true;
        }
        /**
         * 等待解码线程的消息处理器初始化完成
         */
        void waitForHandler() {
            // Blocks the calling thread until run() has created the handler; if it already exists,
            // it returns at once.
            try {
                decoderLock.lock();
                // 如果消息处理器为空，则等待其初始化完成
                if (handler == null) {
                    Logger.info(TAG2, "waitEventHandler  hashcode " + MediaClip.this.hashCode());
                    handlerReady.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                decoderLock.unlock();
            }
        }

        boolean isSeekDone() {
            // True once this decoder has cleared its own seek target.
            return (seekTargetMs == -1);
        }

        /**
         * 刷新解码器并seek到指定的时间戳。
         * @param seekTimeMs 指定的时间戳，单位毫秒。
         */
        void flushSeek(int seekTimeMs) {
            // The handler is used right after this wait, so the message is always posted to an
            // existing handler.
            waitForHandler();
            Logger.info(TAG2, "flushSeek decoder isVideoDecoder " + seekTimeMs + " " + video + " hash code " + this.hashCode());
            handler.sendMessage(handler.obtainMessage(EVENT_FLUSHSEEK, seekTimeMs, 0));
        }

        /**
         * 释放编解码器及其相关资源。
         * 如果编解码器实例不为空，则调用编解码器的release方法来释放其相关资源，并将编解码器变量设为null，
         * 如果Surface实例不为空，则调用Surface的release方法来释放其相关资源，并将Surface变量设为null。
         */
        void releaseCodec() {
            // Runs on the decoder thread in EVENT_STOP and clears frame flags so no frame is
            // considered in flight.
            Logger.warn(TAG2, "releaseDecoder " + mime);
            if (codec != null) {
                codec.release();
                codec = null;
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            frameAvailable = false;
            frameReady = false;
        }
        /**
         * 停止音视频编解码器
         */
        void stopCodec() {
            // Posts the stop; the thread ends once EVENT_STOP quits its looper.
            waitForHandler();
            Logger.warn(TAG2, "DecoderWrapper stopCodec");
            handler.sendEmptyMessage(EVENT_STOP);
        }

        /**
         * Message codes used only by this decoder's handler.
         */
        final int EVENT_FLUSH_DONE = 1;
        final int EVENT_SEEK = 2;
        final int EVENT_STOP = 3;
        final int EVENT_ERROR = 4;
        final int EVENT_RESUME = 5;
        final int EVENT_PREPARE_FRAME = 6;
        final int EVENT_FLUSHSEEK = 7;
        final int EVENT_START_CODEC = 8;

        /**
         * 释放暂存的输出缓冲区，使解码器继续解码
         */
        void resumeCodec() {
            // Called from dequeueFrame on the reading thread; the handler does the releasing on
            // the decoder thread.
            handler.sendEmptyMessage(EVENT_RESUME);
        }

        class DecoderHandler extends Handler {
            public DecoderHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Every case runs on the decoder thread, one at a time with the codec callbacks
                // delivered to this handler.
                switch (msg.what) {
                    case EVENT_FLUSHSEEK: {// 刷新并寻找新的视频帧位置
                        Logger.warn(TAG2, "handle FlushSeekEvent isVideoDecoder " + video + " hash code " + this.hashCode() + " bErrorState " + errorState + " SeekTime " + msg.arg1);
                        try {
                            decoderLock.lock();
                            // In async mode a flushed codec must be started again, so
                            // EVENT_START_CODEC is posted 1 ms later. Meanwhile, flushing makes
                            // callbacks ignore stale buffers.
                            if (bBufferQueued) {
                                codec.flush();
                                flushing = true;
                                bBufferQueued = false;
                                Logger.warn(TAG2, "FlushSeekEvent decoder flushed");
                                sendMessageDelayed(obtainMessage(EVENT_START_CODEC), 1);
                            }
                            // Frames decoded before the seek are discarded, and the target makes
                            // onPrepareVideoFrame wait for fresh output.
                            codecReady = false;
                            pendingOutputs.clear();
                            seekTargetMs = msg.arg1;
                            pendingPrepareMs = -1;

                            // Timeline to source time: a 5000 ms target at speed 1.5 gives
                            // 7,500,000 µs.
                            long seekTimeUs = (long)(seekTargetMs*speed*1000);
                            long clipStartUs = (startTimeMs>0?startTimeMs : 0)*1000L;
                            // The loop end falls back to the full duration when no trim end is
                            // set.
                            long clipEndUs = (endTimeMs>0?endTimeMs : durationMs)*1000L;

                            Logger.debug(TAG2, "seekTimeUs " + seekTimeUs + " clipStartTimeUs " + clipStartUs + " clipEndTimeUs " + clipEndUs);
                            // 如果是循环播放，将seek的目标时间调整为循环播放后的目标时间
                            if (looping2) {
                                // For example, a 0–10,000 ms loop and a 25,000 ms target give an
                                // offset of 20,000,000 µs and a seek to 5,000,000 µs inside the
                                // loop.
                                long loopLengthUs = clipEndUs - clipStartUs;
                                timeOffsetUs = (seekTimeUs / loopLengthUs) * loopLengthUs;
                                seekTimeUs = seekTimeUs % loopLengthUs;
                            }

                            // Clip-relative to file time: the trim start is added after loop
                            // wrapping.
                            seekTimeUs += clipStartUs;
                            inputEnded = false;
                            outputEnded = false;
                            frameAvailable = false;
                            frameReady = false;
                            // -1 makes the first frame decoded after the seek be shown whatever
                            // its time.
                            preparedVideoPtsMs = -1;
                            lastFramePtsUs = -1;
                            // Reset so the first output after the seek is not taken for a loop
                            // wrap.
                            lastPtsUs = 0;
                            // The extractor lands on the sync sample before the target. Output
                            // callbacks then drop frames up to the target.
                            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC); // 定位到目标时间之前的关键帧
                            Logger.warn(TAG2, "FlushSeekEvent file seek complete " + seekTimeUs);
                            // Also wakes any caller still waiting on handlerReady.
                            handlerReady.signalAll();
                        }finally{
                            decoderLock.unlock();
                        }
                    }
                    break;
                    // Restarts the codec after a flush. Input callbacks begin again, and the
                    // flushing flag is cleared so output is used.
                    case EVENT_START_CODEC: { // 启动解码器
                        try {
                            decoderLock.lock();
                            Logger.warn(TAG2, "EventHandler start codec starttime " + startTimeMs + " endtime " + endTimeMs + " speed " + speed + " duration " + duration + " nCodecSeekTimeMs " + seekTargetMs);
                            codecReady = false;
                            pendingOutputs.clear();
                            inputEnded = false;
                            outputEnded = false;
                            codec.start();
                            flushing = false;
                            restarting = false;
                        }finally{
                            decoderLock.unlock();
                        }
                    }
                    break;
                    // Flushes only when no error occurred and input was queued. restarting tells a
                    // following EVENT_SEEK to start the codec again.
                    case EVENT_FLUSH_DONE: { // 刷新解码器
                        Logger.warn(TAG2, "flush decoder done isVideoDecoder " + video + " hash code " + this.hashCode() + " bErrorState " + errorState);
                        try {
                            decoderLock.lock();
                            flushing = true;
                            // 解码器已出错或尚未送入数据时不刷新
                            if ((!errorState && bBufferQueued)) {
                                try {
                                    restarting = true;
                                    codec.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.fatal(TAG2, "flush decoder failed!");
                                    // A failed flush is reported through the normal error path.
                                    handler.sendMessage(handler.obtainMessage(EVENT_ERROR, ErrorCode.UNSUPPORT_VIDEIO_PROFILE.getValue(), 0));
                                }
                            } else {
                                Logger.warn(TAG2, "ignore flush event bErrorState " + errorState + " bBufferQueued " + bBufferQueued);
                            }

                            pendingOutputs.clear();
                            codecReady = false;
                            pendingPrepareMs = -1;
                            handlerReady.signalAll();
                        }finally{
                            decoderLock.unlock();
                        }
                    }
                    break;
                    // Seeks without loop wrapping, adding the trim start to the speed-scaled
                    // target, and restarts the codec if a flush left it stopped.
                    case EVENT_SEEK: { // seek到指定时间，必要时重启解码器
                        try {
                            decoderLock.lock();
                            codecReady = false;
                            pendingOutputs.clear();
                            seekTargetMs = msg.arg1;
                            pendingPrepareMs = -1;
                            Logger.warn(TAG2, "handle SeekEvent decoder started isVideoDecoder " + video + " hash code " + this.hashCode() + " seek time " + seekTargetMs);
                            long seekTimeUs = (long)(seekTargetMs*speed*1000);
                            if (startTimeMs > 0) {
                                seekTimeUs += startTimeMs * 1000L;
                            }
                            inputEnded = false;
                            outputEnded = false;
                            extractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            if (restarting) {
                                codec.start();
                                flushing = false;
                                restarting = false;
                            }
                        } finally {
                            decoderLock.unlock();
                        }
                    }
                    break;
                    // Returns every held audio output buffer to the codec unrendered, which lets
                    // decoding continue after the queue drained. The list is cleared even on
                    // error.
                    case EVENT_RESUME: {
                        if (!errorState) {
                            try {
                                for (int i=0; i<pendingOutputs.size(); i++) {
                                    OutputFrame frame = pendingOutputs.get(i);
                                    codec.releaseOutputBuffer(frame.bufferIndex, false);
                                }
                            } catch (IllegalStateException e) {
                                Logger.fatal(TAG2, "ResumeDecoder failed " + e);
                            }
                        }
                        pendingOutputs.clear();
                    }
                    break;
                    // Releases the codec and surface, drops queued messages and quits the looper,
                    // so run() goes on to its cleanup.
                    case EVENT_STOP: {
                        Logger.warn(TAG2, "handle StopEvent " + mime);
                        pendingPrepareMs = -1;
                        releaseCodec();
                        removeCallbacksAndMessages(null);
                        looper.quit();

                        // notify get frame wait
                        try {
                            // Wakes any getRenderData waiter; it then sees no matching frame and
                            // returns null instead of waiting out its timeout.
                            frameLock.lock();
                            frameCond.signalAll();
                        } finally {
                            frameLock.unlock();
                        }
                    }
                    break;
                    case EVENT_PREPARE_FRAME: {
                        int timeMs = msg.arg1;
                        try {
                            // An unserved request is remembered and retried after the next video
                            // output buffer.
                            if (!onPrepareVideoFrame(timeMs)) {
                                pendingPrepareMs = timeMs;
                            } else {
                                pendingPrepareMs = -1;
                            }
                        } catch (IllegalStateException e) {
                            Logger.fatal(TAG2, "PrepareVideoFrame failed " + e);
                        }
                    }
                    break;
                    case EVENT_ERROR: {
                        Logger.warn(TAG2, "codec error isVideoDecoder " + video);
                        removeCallbacksAndMessages(EVENT_START_CODEC);
                        // Stop is queued behind this message and runs once this handler case
                        // returns.
                        sendEmptyMessage(EVENT_STOP);

                        // Clearing the target and calling handleSeekDone keeps the clip from
                        // staying in the seeking state after the decoder fails.
                        if (seekTargetMs != -1) {
                            Logger.debug(TAG2, "video seeking error");
                            seekTargetMs = -1;
                            handleSeekDone();
                        }
                        // Drops the clip's reference to this decoder and reports the error code.
                        releaseDecoder(video, msg.arg1);
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        // 视频解码器的回调函数
        class VideoCodecCallback extends MediaCodec.Callback {
            /**
             * Largest sample time queued into the codec. A decoded frame with exactly this time is
             * kept even when it falls before the drop threshold, so a seek past the last sample
             * still yields a frame.
             */
            long latestFramePtsUs = -1;
            /**
             * 视频解码器的输出格式发生变化时调用
             *
             * @param codec  当前的视频解码器对象
             * @param newFormat 视频解码器输出的新的MediaFormat对象
             */
            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat newFormat) {
                Logger.info(TAG2, "onOutputFormatChanged video");
                // The first format change marks video as ready and reports a successful prepare,
                // unless a result was already reported.
                videoReady = true;
                notifyPreloadSuccess();
            }
            /**
             * 输出缓冲区可用时，处理视频解码器的输出缓冲区。
             * @param codec 当前的视频解码器对象
             * @param index 输出缓冲区的索引
             * @param info 输出缓冲区的信息
             */
            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index,
                    MediaCodec.BufferInfo info) {
                Logger.info(TAG2, "handleVideoOutputBuffer " + info.size + " pts " + info.presentationTimeUs + " index " + index + " flags " + info.flags + " nTimeOffset " + timeOffsetUs + " nCodecSeekTimeMs " + seekTargetMs);
                try {
                    decoderLock.lock();
                    // Buffers arriving during a flush or after an error are not used.
                    if (flushing || errorState) return;

                    if (info.size > 0) {
                        // 计算片段起止时间以及需要丢弃的时间点
                        long clipStartUs = (startTimeMs>0?startTimeMs : 0)*1000L;
                        long clipEndUs = (endTimeMs>0?endTimeMs : durationMs)*1000L;
                        long dropTimeStartUs = clipStartUs;
                        // Only a positive seek target moves the drop point past the trim start.
                        // For example, start 2000 ms and seek 3000 ms at speed 1 drop frames
                        // before 5,000,000 µs; when looping, the seek offset is taken modulo the
                        // loop length.
                        if (seekTargetMs > 0) {
                            if (looping2) {
                                dropTimeStartUs += (seekTargetMs*speed*1000 % (clipEndUs - clipStartUs));
                            } else {
                                dropTimeStartUs += seekTargetMs*speed*1000;
                            }
                        }

                        boolean dropFrame = info.presentationTimeUs < dropTimeStartUs;
                        if (latestFramePtsUs != -1 && (info.presentationTimeUs == latestFramePtsUs)) {
                            dropFrame = false;
                            Logger.warn(TAG2, "handleVideoOutputBuffer seeked to latest frame");
                        }

                        if (dropFrame) {
                            // 如果当前帧的presentationTimeUs小于需要跳过的时间点，则跳过该帧
                            Logger.warn(TAG2, "handleVideoOutputBuffer start seek drop video frame frame pts "
                                    + info.presentationTimeUs + " StartTimeMs " + startTimeMs
                                    + " SeekTimeMs " + seekTargetMs
                                    + " nLatestFramePtsUs " + latestFramePtsUs);
                            // Dropped frames go back to the codec without rendering.
                            codec.releaseOutputBuffer(index, false);
                            return;
                        }

                        // Timestamps become relative to the trim start.
                        info.presentationTimeUs -= clipStartUs;
                        // 如果该帧所在时间戳早于上一次处理的帧，则认为已经循环播放了一遍，需要加上时间偏移量
                        if (looping2 && seekTargetMs < 0 && (info.presentationTimeUs < lastPtsUs)) {
                            // Outside a seek, a timestamp going backwards means the extractor
                            // rewound. For example, with a 10 s loop, a last timestamp of
                            // 9,966,000 followed by 0 raises the offset by 10,000,000.
                            timeOffsetUs += clipEndUs - clipStartUs;
                            Logger.warn(TAG2, "handleVideoOutputBuffer loop video nTimeOffset " + timeOffsetUs);
                        }
                        // lastPtsUs keeps the clip-relative value, before the offset is added.
                        lastPtsUs = info.presentationTimeUs;
                        // 加上时间偏移量，并按播放速度换算时间戳
                        info.presentationTimeUs += timeOffsetUs;
                        // Source to timeline time: 7,500,000 µs at speed 1.5 becomes 5,000,000 µs.
                        info.presentationTimeUs /= speed;
                        // The buffer is kept until onPrepareVideoFrame chooses to render or drop
                        // it.
                        pendingOutputs.add(new OutputFrame(index, info)); // 将该帧加入等待输出帧队列
                        // 标记解码器已就绪
                        signalCodecReady();
                        //seek 完成，刷新状态
                        if (seekTargetMs != -1) {
                            // The video seek ends with the first kept frame after the drop point.
                            Logger.warn(TAG2, "video seek done");
                            seekTargetMs = -1;
                            handleSeekDone();
                        }
                        // 准备等待输出的视频帧
                        if (pendingPrepareMs != -1) {
                            // A request that had no frame earlier is retried now that a new frame
                            // is queued.
                            if (onPrepareVideoFrame(pendingPrepareMs)) {
                                pendingPrepareMs = -1;
                            }
                        }
                    } else {
                        // Empty buffers go straight back to the codec.
                        codec.releaseOutputBuffer(index, false);// 释放空的输出缓冲区
                    }
                    // 如果该缓冲区带有流结束标志，标记输出结束
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // End of stream also ends a seek and marks the codec ready, so
                        // onPrepareVideoFrame can keep showing the last frame.
                        outputEnded = true;
                        Logger.warn(TAG2, "Video decode end");
                        // 如果正处于seek状态中，则将seek目标设为无效值，并通知seek已经完成
                        if (seekTargetMs != -1) {
                            seekTargetMs = -1;
                            handleSeekDone();
                        }
                        // 标记解码器已就绪
                        signalCodecReady();
                    }
                }finally{
                    decoderLock.unlock();
                }
            }
            /**
             * 输入缓冲区可用时，从提取器读取数据送入解码器
             *
             * @param codec 要使用的视频解码器实例
             * @param index 输入缓冲区的索引
             */
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // Feeds one sample per input buffer, rewinds to the trim start when looping, or
                // sends end of stream.
                Logger.info(TAG2, "onInputBufferAvailable Video index " + index);

                // Nothing is queued while flushing, after input ended or after an error.
                if (flushing || inputEnded || errorState) return;

                try {
                    ByteBuffer inputBuffer = codec.getInputBuffer(index);

                    // 如果读取到了样本，且未超过截取终点，则将其送入解码器
                    int nSize=extractor.readSampleData(inputBuffer, 0);
                    // Video samples are fed only while their time is strictly before the trim end,
                    // or always when no end is set (-1).
                    if (nSize >= 0 && (endTimeMs == -1 || extractor.getSampleTime() < endTimeMs * 1000L)) {
                        // 如果当前样本带有结束标志位，则在没有循环播放的情况下标记输入结束
                        if ((extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // Without looping, a sample flagged end of stream also ends input.
                            Logger.warn(TAG2, "video track read end! clip end time reached");
                            if(!looping2) {
                                inputEnded = true;
                            }
                        }
                        // 将样本的相关信息送入解码器
                        Logger.info(TAG2, "queueInputBuffer video pts " + extractor.getSampleTime() + " size " + nSize + " nStartTimeMs " + startTimeMs + " nEndTimeMs " + endTimeMs);
                        // Source timestamps are passed unchanged; the output callback maps them to
                        // the timeline.
                        codec.queueInputBuffer(index, 0, nSize, extractor.getSampleTime(), extractor.getSampleFlags());
                        // Tracks the largest queued time, which the output callback uses for its
                        // "latest frame" exception.
                        latestFramePtsUs = Math.max(latestFramePtsUs, extractor.getSampleTime());
                        extractor.advance();
                    } else if (looping2) {
                        // 如果需要循环播放，则从截取起点重新读取样本
                        Logger.warn(TAG2, "bVideoLoop is true, loop the video's video decoder, and seek the extractor!");
                        // Looping rewinds to the sync sample before the trim start and queues it
                        // right away. The timestamp jump back is what the output side counts as a
                        // wrap.
                        long clipStartUs = startTimeMs>0?startTimeMs*1000L:0;
                        extractor.seekTo(clipStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        int loopSampleSize=extractor.readSampleData(inputBuffer, 0);
                        Logger.info(TAG2, "bVideoLoop true queueInputBuffer video pts " + extractor.getSampleTime() + " size " + loopSampleSize);
                        codec.queueInputBuffer(index, 0, loopSampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                        latestFramePtsUs = Math.max(latestFramePtsUs, extractor.getSampleTime());
                        extractor.advance();
                    } else {
                        Logger.warn(TAG2, "video track read end!");
                        // 既没有可用样本，也不需要循环播放，则送入结束标志并标记输入结束
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        // The empty end-of-stream buffer makes the codec output its own
                        // end-of-stream flag.
                        inputEnded = true;
                    }
                    // Marks that a later flush actually has data to discard.
                    bBufferQueued = true;

                } catch (IllegalStateException e) {
                    // The error state stops further feeding, and the error message stops the
                    // thread and releases the decoder.
                    errorState = true;
                    handler.sendMessage(handler.obtainMessage(EVENT_ERROR, ErrorCode.UNSUPPORT_VIDEIO_PROFILE.getValue(), 0));
                    Logger.fatal(TAG2, "onInputBufferAvailable video decoder error");
                    e.printStackTrace();
                }
            }
            /**
             * 当发生错误时调用
             *
             * @param codec 视频解码器
             * @param e     错误信息
             */
            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // The codec's error code is mapped to a reported value: matching
                // Constants2.DEFAULT_FLAGS reports an unsupported video profile; anything else
                // reports a decode error.
                int errorCode = e.getErrorCode();
                Logger.fatal(TAG2, "onError " + Integer.toHexString(errorCode));
                e.printStackTrace();
                ErrorCode reportedError = ErrorCode.CODEC_DECODE;

                if (Constants2.DEFAULT_FLAGS == errorCode) {
                    reportedError = ErrorCode.UNSUPPORT_VIDEIO_PROFILE;
                }

                errorState = true;
                // codecError lets renderFrame return its placeholder once the decoder has been
                // released.
                codecError = true;
                // Fails prepare unless a result was already reported, and then queues the stop.
                notifyPreloadFail(reportedError.getValue());
                handler.sendMessage(handler.obtainMessage(EVENT_ERROR, reportedError.getValue(), 0));
            }
        }
        // 音频解码回调类
        class AudioCodecCallback extends MediaCodec.Callback {
            /**
             * 当输入缓冲区可用时被调用
             *
             * @param codec 音频解码器
             * @param index 缓冲区索引
             */
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // Same feeding scheme as the video callback, for the audio track.
                Logger.info(TAG2, "onInputBufferAvailable Audio index " + index);

                // Nothing is queued while flushing, after input ended or after an error.
                if (flushing || inputEnded || errorState) return;

                try {
                    ByteBuffer inputBuffer = codec.getInputBuffer(index);

                    // 如果音频提取器中读取到了样本，且未超过截取终点，则将其送入解码器
                    int nSize=extractor.readSampleData(inputBuffer, 0);
                    // Unlike video, audio samples exactly at the trim end are still fed (≤ instead
                    // of <).
                    if (nSize >= 0 && (endTimeMs == -1 || extractor.getSampleTime() <= endTimeMs*1000L)) {
                        // 如果当前样本带有结束标志位，则在没有循环播放的情况下标记输入结束
                        if ((extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Logger.warn(TAG2, "audio track read end! clip end time reached");
                            if(!looping2) {
                                inputEnded = true;
                            }
                        }

                        Logger.info(TAG2, "queueInputBuffer audio pts " + extractor.getSampleTime()
                                + " size " + nSize + " nStartTimeMs " + startTimeMs + " nEndTimeMs " + endTimeMs);
                        // 将样本的相关信息送入解码器
                        codec.queueInputBuffer(index, 0, nSize, extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    } else if (looping2) {
                        // 如果需要循环播放，则从截取起点重新读取样本
                        Logger.warn(TAG2, "bVideoLoop is true, loop the video's audio decoder, and seek the extractor!");
                        // Looping rewinds to the trim start; the output callback detects the
                        // backward timestamp.
                        long clipStartUs = startTimeMs > 0? ((long) startTimeMs *1000):0;
                        extractor.seekTo(clipStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                        int loopSampleSize=extractor.readSampleData(inputBuffer, 0);
                        Logger.info(TAG2, "bVideoLoop true queueInputBuffer audio pts " + extractor.getSampleTime() + " size " + loopSampleSize);
                        codec.queueInputBuffer(index, 0, loopSampleSize, extractor.getSampleTime(), extractor.getSampleFlags());
                        extractor.advance();
                    } else {
                        Logger.warn(TAG2, "audio track read end!");
                        // 既没有可用样本，也不需要循环播放，则送入结束标志并标记输入结束
                        codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEnded = true;
                    }
                    // Marks that a later flush actually has data to discard.
                    bBufferQueued = true;
                } catch (Exception e) {
                    // Any exception here is reported as an unsupported audio codec.
                    ErrorCode errorCode = ErrorCode.UNSUPPORT_AUDIO_CODEC;
                    errorState = true;
                    handler.sendMessage(handler.obtainMessage(EVENT_ERROR, errorCode.getValue(), 0));
                    Logger.fatal(TAG2, "onInputBufferAvailable audio decoder error");
                    e.printStackTrace();
                }
            }
            /**
             * 当音频解码器的输出缓冲区可用时被调用
             *
             * @param codec 音频解码器
             * @param index 音频解码器输出缓冲区的索引
             * @param info  描述音频解码器输出缓冲区的元数据
             */
            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                Logger.info(TAG2, "handleAudioOutputBuffer size " + info.size + " pts " + info.presentationTimeUs + " index " + index + " flags " + info.flags + " nTimeOffset " + timeOffsetUs);
                // Result of AudioQueue.enqueue. When true, the output buffer is held instead of
                // released, which pauses decoding.
                boolean bEnqueue = false;
                try {
                    decoderLock.lock();
                    // 检查一些状态标志，如flushing和errorState，来确定是否需要处理缓冲区
                    if (flushing || errorState) return;

                    // Empty buffers skip the processing and only take part in the end-of-stream
                    // and release steps.
                    if (info.size > 0) {
                        // 计算片段起止时间以及需要丢弃的时间点
                        long clipStartTimeUs = (startTimeMs>0?startTimeMs : 0)*1000L;
                        long clipEndTimeUs = (endTimeMs>0?endTimeMs : durationMs)*1000L;

                        long dropTimeStartUs = clipStartTimeUs;
                        // Only a positive seek target moves the drop point past the trim start;
                        // when looping, the seek offset is taken modulo the loop length.
                        if (seekTargetMs > 0) {
                            if (looping2) {
                                dropTimeStartUs += (seekTargetMs*speed*1000 % (clipEndTimeUs - clipStartTimeUs));
                            } else {
                                dropTimeStartUs += seekTargetMs*speed*1000;
                            }
                        }
                        // 当前音频帧的时长，单位微秒
                        long frameDurationUs = (long) (info.size*1000000L / (audioChannels * (bitsPerSample/8) *(audioSampleRate*speed)));
                        // 如果当前帧的结束时间早于需要跳过的时间点，则跳过该帧
                        boolean dropFrame = (dropTimeStartUs > 0 && (info.presentationTimeUs + frameDurationUs) < dropTimeStartUs);
                        // 当前帧是否超过截取终点
                        boolean endReached = (endTimeMs > 0 && (info.presentationTimeUs + frameDurationUs) > endTimeMs*1000L);

                        // frameDurationUs = size × 1e6 / (channels × bytes per sample × rate ×
                        // speed); 4096 bytes of 2-channel 16-bit 44100 Hz at speed 1 is about
                        // 23,219 µs. A frame is dropped only if it ends before the drop point, and
                        // counts as past the end if it ends after the trim end.
                        if (dropFrame) {
                            Logger.info(TAG2, "start seek drop audio frame frame pts "
                                    + info.presentationTimeUs + " nStartTimeMs " + startTimeMs
                                    + " seek time " + seekTargetMs);
                        } else if (endReached) {
                            // Audio past the trim end is discarded. Without looping, the
                            // end-of-stream flag is added so the steps below end the stream.
                            Logger.info(TAG2, "drop end audio");
                            if (!looping2) {
                                info.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            }
                        } else {
                            // 将时间戳转化为相对时间戳
                            info.presentationTimeUs -= clipStartTimeUs;
                            // Timestamp is now clip-relative, before loop offset and speed are
                            // applied.
                            Logger.info(TAG2, "handleAudioFrame size " + info.size + " pts " + info.presentationTimeUs + " index " + index + " flags " + info.flags + " nTimeOffset " + timeOffsetUs);

                            // Same loop-wrap detection as for video: outside a seek, a backward
                            // timestamp adds one loop length.
                            if (looping2 && seekTargetMs < 0 && (info.presentationTimeUs < lastPtsUs)) {
                                timeOffsetUs += clipEndTimeUs - clipStartTimeUs;
                                Logger.warn(TAG2, "handleAudioOutputBuffer loop audio nTimeOffset " + timeOffsetUs);
                            }

                            // lastPtsUs keeps the clip-relative value, before the offset is added.
                            lastPtsUs = info.presentationTimeUs;
                            // 加上时间偏移量，并按播放速度换算时间戳
                            info.presentationTimeUs += timeOffsetUs;
                            // Divided by speed so audio timestamps match the video timeline.
                            info.presentationTimeUs /= speed;
                            // Marks the codec ready after this seek or flush.
                            signalCodecReady();

                            //seek 完成，刷新状态
                            if (seekTargetMs != -1) {
                                // The audio seek ends with the first frame that is neither dropped
                                // nor past the end.
                                seekTargetMs = -1;
                                Logger.warn(TAG2, "audio seek done");
                                handleSeekDone();
                            }

                            // The decoded PCM is read straight from the codec's output buffer.
                            ByteBuffer audioBuffer = codec.getOutputBuffer(index);
                            // Per-channel sample count: 4096 bytes / 2 bytes / 2 channels = 1024.
                            // The rate is scaled by speed like the declared source format.
                            int sampleRate = (int)(audioSampleRate*speed);
                            int sampleCount = info.size/(bitsPerSample/8)/audioChannels;

                            // 将音频数据转换为目标格式
                            audioBuffer = audioEditor.processBuffer(audioBuffer, info.size, sampleRate, sampleCount);

                            // 音频缓冲区不为空，则将其放入队列中
                            if (audioBuffer != null) {
                                // The converted buffer becomes a sample carrying the timeline
                                // timestamp and the codec flags.
                                MediaSample frame = new MediaSample(audioBuffer, MediaSample.SampleType.AudioPCM);
                                frame.setBufferInfo(0, audioBuffer.remaining(), info.presentationTimeUs, info.flags);
                                // The target format comes from the AudioEditor's settings.
                                frame.setAudioFormat(audioEditor.getTargetSampleRate(), audioEditor.getTargetChannels(), audioEditor.getTargetBitDepth());

                                // 如果当前帧处于片段开头或结尾的淡入淡出范围内，则对音频进行淡入或淡出处理
                                long nFramePts = frame.presentationTimeUs*outputSampleRate/1000000;
                                // The frame's start as an output sample index: 500,000 µs at 44100
                                // Hz is 22,050, which lies inside the 44,100-sample fade-in, so
                                // fade-in starts at that index.
                                final long nFadeSamples = (long)fadeDurationMs*outputSampleRate/1000;
                                if (fadeIn && !looping2) {
                                    if (nFramePts < nFadeSamples) {
                                        Logger.info(TAG2, "fadein index " + nFramePts + " pts " + frame.presentationTimeUs);
                                        // Byte length is sampleCount × 4, which is 2 channels of
                                        // 16-bit samples.
                                        AudioEditor.fadein(((ByteBuffer)frame.buffer).array(), frame.sampleCount*4, nFadeSamples, nFramePts);
                                    }
                                }

                                // For example, a 10,000 ms clip is 441,000 samples. A 1024-sample
                                // frame at 420,000 ends 19,976 samples before the end, which is
                                // under 44,100, so it fades out from index 44,100 − 21,000 =
                                // 23,100.
                                final long nDurationSamples = (long)duration*outputSampleRate/1000;
                                if (fadeOut && !looping2) {
                                    if (nDurationSamples - (nFramePts + (long)frame.sampleCount) < nFadeSamples) {
                                        long fadeOutIndex = (int)(nFadeSamples - (nDurationSamples - nFramePts));
                                        Logger.info(TAG2, "fadeout index " + fadeOutIndex + " pts " + frame.presentationTimeUs);
                                        AudioEditor.fadeout(((ByteBuffer)frame.buffer).array(), frame.sampleCount*4, nFadeSamples, fadeOutIndex);
                                    }
                                }
                                // Enqueue reports whether the queue is now over capacity and the
                                // decoder should pause.
                                bEnqueue = audioQueue.enqueue(frame);
                            }
                        }
                    } else {
                        // Empty buffers never request a pause, so they are released below.
                        bEnqueue = false;
                    }
                    // 如果当前帧为结束帧，则通知音频队列结束并刷新状态
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // End of stream ends any seek, queues the end marker for dequeueFrame and
                        // marks the codec ready.
                        Logger.warn(TAG2, "Audio decode end");
                        if (seekTargetMs != -1) {
                            seekTargetMs = -1;
                            handleSeekDone();
                        }
                        // A null enqueue sets the queue's end-of-stream flag, so readers drain
                        // what is left and then get an end-of-stream sample.
                        audioQueue.enqueue(null);

                        outputEnded = true;
                        signalCodecReady();
                    }
                    // 需要暂停时暂存输出缓冲区，否则释放
                    if (bEnqueue) {
                        // A held buffer cannot be reused by the codec until EVENT_RESUME releases
                        // it, which throttles decoding to the reader's pace.
                        pendingOutputs.add(new OutputFrame(index, info));
                    } else {
                        // Released buffers go straight back to the codec for decoding to continue.
                        codec.releaseOutputBuffer(index, false);
                    }
                } finally {
                    decoderLock.unlock();
                }
            }

            /**
             * 在解码错误时调用
             *
             * @param codec 音频解码器
             * @param e     错误信息
             */
            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                // Two EVENT_ERROR messages are queued: this one with arg1 0, and a second one
                // below with the mapped code.
                Logger.fatal(TAG2, "onError");
                e.printStackTrace();
                // 先发送不带错误码的错误事件
                handler.sendEmptyMessage(EVENT_ERROR);
                int errorCode = e.getErrorCode();
                Logger.fatal(TAG2, "onError " + Integer.toHexString(errorCode));
                e.printStackTrace();
                ErrorCode reportedError = ErrorCode.CODEC_DECODE;

                // Matching Constants2.DEFAULT_FLAGS reports an unsupported audio profile; anything
                // else reports a decode error.
                if (Constants2.DEFAULT_FLAGS == errorCode) {
                    reportedError = ErrorCode.UNSUPPORT_AUDIO_PROFILE;
                }

                // Unlike the video path, the audio error does not report a failed prepare.
                errorState = true;
                handler.sendMessage(handler.obtainMessage(EVENT_ERROR, reportedError.getValue(), 0));
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat newFormat) {
                // The AudioEditor is rebuilt only when the decoded rate or channel count differ
                // from the probed values. The new values also feed the frame-duration and
                // sample-count arithmetic; bitsPerSample is left as it was.
                Logger.info(TAG2, "onOutputFormatChanged audio");
                // 当音频源参数改变时，重新初始化音频编辑器
                int sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                int channels = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                if (audioSampleRate != sampleRate || channels != audioChannels) {
                    audioSampleRate = sampleRate;
                    audioChannels = channels;
                    // The old editor is released before a new one is built with the same
                    // speed-scaled source rate and the same target format.
                    if (audioEditor != null) {
                        audioEditor.release();
                        audioEditor = null;
                    }
                    audioEditor = new AudioEditor(EditorConfig.getSampleRate());
                    audioEditor.setSourceFormat((int)(audioSampleRate*speed), audioChannels, bitsPerSample);
                    audioEditor.setTargetFormat(outputSampleRate, outputChannels, 16);
                }
            }
        }

    }


}
