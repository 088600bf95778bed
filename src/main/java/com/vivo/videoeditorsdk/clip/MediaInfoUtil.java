/*
 * Sorts media paths by file extension and probes a file with MediaExtractor to decide whether it
 * has a usable track. The extension checks are case-insensitive suffix matches against the three
 * extension arrays. isMediaValid walks every track's MIME type and uses the codec lists to judge
 * video tracks. Each supported-codec check logs a warning when a MIME type is not in its list.
 */
package com.vivo.videoeditorsdk.clip;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.vivo.videoeditorsdk.util.Logger;

public class MediaInfoUtil {
    static String logTag = "MediaInfo";
    // 常见媒体文件扩展名
    public static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp"};
    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".3gpp", ".mov", ".k3g", ".acc", ".avi", ".wmv", ".ts", ".mkv", ".flv", ".webm", ".f4v"};
    public static final String[] AUDIO_EXTENSIONS = {".aac", ".mp3", ".m4a", ".flac"};


    // 常见视频编码MIME类型
    public static final String[] VIDEO_CODECS = {
            "video/avc",           // H.264
            "video/mp4v-es",       // MPEG-4 Visual
            "video/hevc",          // H.265
            "video/x-vnd.on2.vp8",  // VP8
            "video/x-vnd.on2.vp9"  // VP9
    };

    // 常见音频编码MIME类型
    public static final String[] AUDIO_CODECS = {
            "audio/mpeg",          // MP3
            "audio/mp4a-latm",     // AAC
            "audio/raw",           // 未压缩PCM
            "audio/pcm",           // 未压缩PCM
            "audio/flac"           // FLAC
    };

    /**
     * 检查路径是否为视频文件
     *
     * @param path 文件路径
     */
    public static boolean isVideoFile(String path) {
        // Lower-casing first lets ".MP4" match ".mp4". Only the suffix is tested, not the file's
        // content, and a null path throws NullPointerException here.
        String lowerPath = path.toLowerCase();
        for (String ext : VIDEO_EXTENSIONS) {
            if (lowerPath.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查路径是否为图片文件
     *
     * @param path 文件路径
     */
    public static boolean isImageFile(String path) {
        // Same suffix rule as isVideoFile, applied to IMAGE_EXTENSIONS.
        String lowerPath = path.toLowerCase();
        for (String ext : IMAGE_EXTENSIONS) {
            if (lowerPath.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查路径是否为音频文件
     *
     * @param path 文件路径
     */
    public static boolean isAudioFile(String path) {
        // Same suffix rule as isVideoFile, applied to AUDIO_EXTENSIONS.
        String lowerPath = path.toLowerCase();
        for (String ext : AUDIO_EXTENSIONS) {
            if (lowerPath.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查媒体文件的轨道格式信息
     *
     * @param videoPath 视频文件路径
     * @return 文件是否可用
     */
    public static boolean isMediaValid(String videoPath) {
        // Created outside the try so that both the normal path and the catch block can release it.
        MediaExtractor extractor = new MediaExtractor();
        boolean hasVideo = false;
        boolean hasAudio = false;

        try {
            // 设置数据源
            extractor.setDataSource(videoPath);

            // 获取轨道数量
            int trackCount = extractor.getTrackCount();

            // 检查各轨道信息
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String trackingMime = format.getString(MediaFormat.KEY_MIME);
                Logger.info(logTag, "track format " + trackingMime);
                // 检测视频轨道，需为支持的编码格式
                if (trackingMime.startsWith("video/") && isSupportedVideoCodec(trackingMime)) {
                    hasVideo = true;
                }
                // 检测音频轨道
                else if (trackingMime.startsWith("audio/") || isSupportedAudioCodec(trackingMime)) {
                    hasAudio = true;
                }
            }

            extractor.release();

            // 至少需要一个有效的视频或音频轨道
            if (!hasVideo && !hasAudio) {
                Logger.info(logTag, "hasVideo " + hasVideo + " hasAudio " + hasAudio); {
                    return false;
                }
            }
            Logger.info(logTag, "checkFormatInfo success");
            return true;

        } catch (Exception e) {
            Logger.fatal(logTag, "checkFormatInfo exception");
            e.printStackTrace();
            extractor.release();
            return false;
        }
    }

    /**
     * 检查是否为支持的视频编码格式
     */
    public static boolean isSupportedVideoCodec(String mime) {
        // Exact, case-sensitive comparison against the list.
        for (String supportedCodec : VIDEO_CODECS) {
            if (supportedCodec.equals(mime)) {
                return true;
            }
        }
        Logger.warn(logTag, "not supported video codec " + mime);
        return false;
    }

    /**
     * 检查是否为支持的音频编码格式
     */
    public static boolean isSupportedAudioCodec(String mime) {
        for (String supportedCodec : AUDIO_CODECS) {
            if (supportedCodec.equals(mime)) {
                return true;
            }
        }
        Logger.warn(logTag, "not supported audio codec " + mime);
        return false;
    }

}
