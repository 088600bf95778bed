/*
 * Re-encodes a single media file into a new file through the editing engine and checks the result.
 * A caller sets the source (setSourcePath must return 0), the target path and the encode
 * parameters, registers listeners, then calls start. start wraps the clip in a one-clip
 * VideoProject and hands it to a VideoFactory for export. The anonymous EngineListener receives
 * the engine's callbacks, and on a successful finish it reads the output back with
 * MediaMetadataRetriever to confirm size and duration before reporting completion. stop sets a
 * shared flag that mutes later completion and progress callbacks, and releases the encoder.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.vivo.videoeditorsdk.clip.Clip;
import com.vivo.videoeditorsdk.clip.MediaClip;
import com.vivo.videoeditorsdk.clip.MediaInfoUtil;
import com.vivo.videoeditorsdk.util.Logger;

import java.io.IOException;

public class VideoConverter {
    static String logTag = "VideoConverter";
    VideoFactory encoder;
    String sourcePath;
    Clip clip = null;
    String targetPath;
    VideoProject project;
    int targetWidth;
    int targetHeight;
    int bitrate;
    int frameRate;
    /**
     * Both stay -1 until start records startTime as wall-clock milliseconds after the export call
     * is issued; endTime is not written in this class.
     */
    long startTime = -1L;
    long endTime = -1L;
    int lastPts = 0;
    /**
     * Set by stop and never cleared, so once stopped this converter delivers no further completion
     * or progress callbacks, even if start is called again.
     */
    boolean stopped = false;
    /**
     * keepVideo goes to MediaClip.setEnabled, keepAudio and enableAudio go to setFadeEffects, and
     * frcEnabled goes to setStaticFrc and to the QP setup in start.
     */
    boolean keepVideo = false;
    boolean keepAudio = true;
    boolean enableAudio = true;
    boolean frcEnabled = false;
    int sourceWidth;
    /**
     * Source clip duration, the reference for the 500 tolerance in the output duration check.
     */
    int sourceDuration;
    String mimeType = "video/avc";
    VideoConverter.ErrorListener errorListener;
    VideoConverter.ProgressListener progressListener;
    VideoConverter.EncodingDoneListener encodingDoneListener;
    EngineListener engineListener = new EngineListener() {
        @Override
        public void onStateChange(int oldState, int newState) {
            Logger.info(VideoConverter.logTag, "onStateChange oldState " + oldState + " newState " + newState);
            // Only the 0 to 1 transition is noticed, and only to log readiness when an encoder
            // exists; no state is changed here.
            if(oldState == 0 && newState == 1) {
                if(VideoConverter.this.encoder == null) {
                    return;
                }

                Logger.info(VideoConverter.logTag, "VideoFactory Prepared");
            }

        }

        @Override
        public void onTimeChange(int currentTime) {
            Logger.info(VideoConverter.logTag, "onTimeChange currentTime " + currentTime);
        }

        @Override
        public void onSeekComplete(int nSeekTarget) {
            Logger.info(VideoConverter.logTag, "onSeekComplete nSeekTarget " + nSeekTarget);
        }

        @Override
        public void onEncodingDone(boolean isError, int result) {
            Logger.warn(VideoConverter.logTag, "onEncodingDone iserror " + isError + " result " + result + " bStoped " + VideoConverter.this.stopped);
            // After stop the result is dropped silently, so neither listener fires for a cancelled
            // export.
            if(VideoConverter.this.stopped) {
                return;
            }

            if(!isError) {
                // A success from the engine counts only if the output file reads back with the
                // target size and a matching duration; a failed check is reported with the
                // EXPORT_NOT_ENOUGHT_DISK_SPACE code instead of the engine's result.
                if(!VideoConverter.this.isResultValid()) {
                    Logger.fatal(VideoConverter.logTag, "file damaged!");
                    if(VideoConverter.this.errorListener != null) {
                        VideoConverter.this.errorListener.onError(ErrorCode.EXPORT_NOT_ENOUGHT_DISK_SPACE.getValue());
                    }

                    return;
                }

                if(VideoConverter.this.encodingDoneListener != null) {
                    VideoConverter.this.encodingDoneListener.onEncodingDone(VideoConverter.this);
                }
            } else if(VideoConverter.this.errorListener != null) {
                VideoConverter.this.errorListener.onError(result);
            }

        }

        @Override
        public void onPlayEnd() {
            Logger.info(VideoConverter.logTag, "onPlayEnd");
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onClipError(int errorCode, int clipIndex) {
            // Clip errors are forwarded even after stop, because this callback does not check the
            // stopped flag.
            Logger.fatal(VideoConverter.logTag, "clip error " + errorCode + " index " + clipIndex);
            if(VideoConverter.this.errorListener != null) {
                VideoConverter.this.errorListener.onError(errorCode);
            }

        }

        @Override
        public void onEncodingProgress(int ratio, int pts) {
            Logger.warn(VideoConverter.logTag, "onEncodingProgress " + ratio + " pts " + pts);
            // Recorded before the stopped check, so lastPts keeps following the engine after stop
            // while the progress listener stops hearing from it.
            VideoConverter.this.lastPts = pts;
            if(VideoConverter.this.stopped) {
                return;
            }

            if(VideoConverter.this.progressListener != null) {
                VideoConverter.this.progressListener.onProgress(ratio, pts);
            }

        }
    };

    public VideoConverter() {
    }

    /**
     * Returns 0 only when the path yields a MediaClip whose video is ready, capturing values from
     * the clip including its duration; otherwise clip is cleared, -1 is returned and a later start
     * throws.
     */
    public int setSourcePath(String path) {
        this.sourcePath = path;
        this.clip = Clip.createClip(path);
        if(this.clip != null && this.clip instanceof MediaClip && this.clip.isVideoReady()) {
            this.sourceWidth = this.clip.getTrackIndex();
            this.targetHeight = this.clip.getLayerIndex();
            this.sourceDuration = this.clip.getDuration();
            Logger.warn(logTag, "setSourcePath: " + path + " resolution: " + this.sourceWidth + "x" + this.targetHeight + " duration " + this.sourceDuration);
            return 0;
        } else {
            this.clip = null;
            return -1;
        }
    }

    public void setTargetPath(String path) {
        this.targetPath = path;
    }

    /**
     * Defaults the codec MIME type to video/avc (H.264).
     */
    public void setEncodeParams(int width, int height, int bitrate, int frameRate) {
        this.setEncodeParams(width, height, bitrate, frameRate, "video/avc");
    }

    public void setEncodeParams(int width, int height, int bitrate, int frameRate, String mime) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.mimeType = mime;
    }

    /**
     * Throws RuntimeException when no usable clip was set. Each call builds a fresh VideoProject
     * and VideoFactory and replaces the encoder field.
     */
    public void start() {
        if(this.clip == null) {
            throw new RuntimeException("no supported clip!");
        } else {
            if(this.clip instanceof MediaClip) {
                ((MediaClip)this.clip).setEnabled(this.keepVideo);
                ((MediaClip)this.clip).setFadeEffects(this.keepAudio, this.enableAudio);
                ((MediaClip)this.clip).setStaticFrc(this.frcEnabled);
            }

            Logger.warn(logTag, "start convert target path: " + this.targetPath + " resolution: " + this.targetWidth + "x" + this.targetHeight + " bitrate: " + this.bitrate);
            this.project = new VideoProject();
            this.project.addClip(this.clip);
            // Sets the process-wide viewport ratio from the target size, so 1280x720 gives 1280 /
            // 720 = 1.7777778. Because this is float division, a zero height yields Infinity or
            // NaN rather than an exception.
            EditorConfig.setViewPortRatio((float)this.targetWidth / (float)this.targetHeight);
            this.encoder = new VideoFactory();
            this.encoder.setPlaybackListener(this.engineListener);
            this.encoder.setTimeline(this.project);
            this.encoder.setVideoFrameRate(this.frameRate);
            this.encoder.setVideoMimeType(this.mimeType);
            if(this.frcEnabled) {
                // cap the encoder QP for I and P frames when converting FRC video
                Offset3D offset = new Offset3D();
                // With FRC enabled, the values 26, 30 and 30 go into an Offset3D; the log shows
                // sizeX as the I-frame cap and sizeY as the P-frame cap.
                offset.sizeX = 26;
                offset.sizeY = 30;
                offset.sizeZ = 30;
                Logger.warn(logTag, "FRC video convert, setup QP MAX I " + offset.sizeX + " P " + offset.sizeY);
                this.encoder.setExportListener(offset);
            }

            // The 9223372036854775807L argument equals Long.MAX_VALUE; the audio sample rate comes
            // from EditorConfig and is 48000 unless changed.
            this.encoder.exportToFile(this.targetPath, this.targetWidth, this.targetHeight, this.bitrate, 9223372036854775807L, 0, EditorConfig.getSampleRate());
            this.startTime = System.currentTimeMillis();
        }
    }

    /**
     * The flag is set before release, so any completion or progress callback arriving during or
     * after release is ignored; nulling encoder makes a repeated stop a no-op.
     */
    public void stop() {
        Logger.warn(logTag, "stop");
        this.stopped = true;
        if(this.encoder != null) {
            this.encoder.release();
            this.encoder = null;
        }

    }

    public void setEncodingDoneListener(VideoConverter.EncodingDoneListener listener) {
        this.encodingDoneListener = listener;
    }

    public void setProgressListener(VideoConverter.ProgressListener l) {
        this.progressListener = l;
    }

    public void setErrorListener(VideoConverter.ErrorListener l) {
        this.errorListener = l;
    }

    /**
     * Opens the file with MediaExtractor and returns false if it cannot be read. The file is
     * accepted only if it has at most one video and one audio track and each present kind has a
     * supported codec with a decoder. A file that fails the video-file check is only logged, not
     * rejected, and a file with no tracks passes. Example: one H.264 track plus two audio tracks
     * returns false at the track-count check.
     */
    public static boolean isSupportConvert(String path) {
        if(!MediaInfoUtil.isVideoFile(path)) {
            Logger.warn(logTag, "isSupportConvert not a video file " + path);
        }

        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
            extractor.release();
            return false;
        }

        int nTracks = extractor.getTrackCount();
        Logger.info(logTag, "track number " + nTracks);
        int videoNum = 0;
        int audioNum = 0;
        boolean videoSupport = false;
        boolean audioSupport = false;

        // One decodable track of a kind is enough to mark that kind supported, but the later count
        // check rejects any file with two tracks of the same kind.
        for(int i = 0; i < nTracks; ++i) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            String mime = fmt.getString("mime");
            Logger.info(logTag, "track format " + mime);
            if(mime.startsWith("video/")) {
                ++videoNum;
                // MediaCodecList(1) is MediaCodecList.ALL_CODECS, so decoders outside the regular
                // set are accepted too; findDecoderForFormat returns null when none fits.
                if(MediaInfoUtil.isSupportedVideoCodec(mime) && (new MediaCodecList(1)).findDecoderForFormat(fmt) != null) {
                    videoSupport = true;
                }
            } else if(mime.startsWith("audio/")) {
                ++audioNum;
                if(MediaInfoUtil.isSupportedAudioCodec(mime) && (new MediaCodecList(1)).findDecoderForFormat(fmt) != null) {
                    audioSupport = true;
                }
            }
        }

        extractor.release();

        if(videoNum <= 1 && audioNum <= 1) {
            if(videoNum > 0 && !videoSupport) {
                Logger.warn(logTag, "video not support " + path);
                return false;
            } else if(audioNum > 0 && !audioSupport) {
                Logger.warn(logTag, "audio not support " + path);
                return false;
            } else {
                return true;
            }
        } else {
            Logger.warn(logTag, "this file have multiple video or audio track " + path);
            return false;
        }
    }

    /**
     * Wraps the check so the retriever is always released, and ignores any exception from release
     * so it cannot replace the check's result.
     */
    boolean isResultValid() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            return isResultValid(retriever);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean isResultValid(MediaMetadataRetriever retriever) {
        try {
            retriever.setDataSource(this.targetPath);
        } catch (Exception e) {
            Logger.fatal(logTag, "validResultFile failed " + this.targetPath);
            Logger.fatal(logTag, "validResultFile " + e);
            return false;
        }

        // Keys 18, 19 and 9 are MediaMetadataRetriever's video width, video height and duration in
        // milliseconds. A missing value fails the check, and a non-numeric one makes parseInt
        // throw NumberFormatException out of the check.
        String valueStr = retriever.extractMetadata(18);
        if(valueStr == null) {
            Logger.fatal(logTag, "no width data");
            return false;
        } else {
            int width = Integer.parseInt(valueStr);
            valueStr = retriever.extractMetadata(19);
            if(valueStr == null) {
                Logger.fatal(logTag, "no height data");
                return false;
            } else {
                int height = Integer.parseInt(valueStr);
                if(width == this.targetWidth && height == this.targetHeight) {
                    valueStr = retriever.extractMetadata(9);
                    if(valueStr == null) {
                        Logger.fatal(logTag, "no duration");
                        return false;
                    } else {
                        int duration = Integer.parseInt(valueStr);
                        // Example: a sourceDuration of 10000 accepts an output of 9500 to 10500,
                        // while 10600 or 0 fails.
                        if(duration > 0 && Math.abs(duration - this.sourceDuration) <= 500) {
                            return true;
                        } else {
                            Logger.fatal(logTag, "duration check failed " + duration + " VS " + this.sourceDuration);
                            return false;
                        }
                    }
                } else {
                    Logger.fatal(logTag, "error size: " + width + "x" + height);
                    return false;
                }
            }
        }
    }

    /**
     * Receives either the engine's own error result or ErrorCode values from this class.
     */
    public interface ErrorListener {
        void onError(int errorCode);
    }

    /**
     * Called with this converter once the output file has passed isResultValid.
     */
    public interface EncodingDoneListener {
        void onEncodingDone(VideoConverter converter);
    }

    /**
     * Gets ratio and pts exactly as the engine reports them, until stop is called.
     */
    public interface ProgressListener {
        void onProgress(int ratio, int pts);
    }
}
