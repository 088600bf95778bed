/*
 * Compresses a video with VideoConverter on Android 6.0 (API 23) and above, and hands older
 * systems to the base class. runCompressTask resolves the source file, checks that it can be
 * converted and swaps the target width and height for rotated videos. It then starts the converter
 * with a TranscodeListener that reports progress, success and errors back to the task's
 * CompressTaskCallback. The current converter, task and callback live in fields that
 * runCompressTask overwrites and that abortCompressTask and the listener read.
 */
package com.vivo.hybrid;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.videoeditorsdk.videoeditor.VideoConverter;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.brivirel.common.utils.UriFilePaths;
import org.brivirel.statistics.RuntimeStatistics;
import com.vivo.hybrid.log.Logger;

import java.io.IOException;

public class Video extends org.brivirel.features.video.Video {
    private final String tag = "Video";
    VideoConverter transcoder;
    org.brivirel.features.video.CompressTask source;
    org.brivirel.features.video.CompressTaskCallback callback;


    @Override
    protected void runCompressTask(org.brivirel.features.video.CompressTask source, final org.brivirel.features.video.CompressTaskCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stored before any check, because reportError calls callback.onFinish even on the
            // early failure paths.
            this.callback = callback;
            transcoder = new VideoConverter();
            Request request = source.getRequest();
            int targetWidth = source.getWidth();
            int targetHeight = source.getHeight();
            int bitRate = source.getBitRate();
            int frameRate = source.getFrameRate();
            // An empty path ends the task with code 1001, and the converter is never started.
            String srcPath = UriFilePaths.getFilePath(request.hybridManager().getActivity(), source.getSourceUri());
            if (TextUtils.isEmpty(srcPath)) {
                Logger.error(tag, "getFileFromContentUri error" + source.getSourceUri());
                reportError(source, request, 1001, "fail to find file", "getFileFromContentUri" + source.getSourceUri());
                return;
            }
            // Files the converter cannot handle are answered with code 200.
            if (!VideoConverter.isSupportConvert(srcPath)) {
                reportError(source, request, 200, "transcoding is not supported ", "transcoding is not supported");
                return;
            }

            String destPath = source.getTargetPath();
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(srcPath);
                String rotation = media.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // A missing rotation tag counts as 0. Example: a 1280x720 target with rotation
                // "90" becomes 720x1280.
                int rotate = rotation != null ? Integer.parseInt(rotation) : 0;
                // The dimensions are swapped when the video is rotated by 90 or 270 degrees
                if (rotate == 90 || rotate == 270) {
                    int temp = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = temp;
                }
            } catch (Exception e) {
                Logger.exception(tag, "retriever exception :", e);
                reportError(source, request, 1001, "video file invalid", "retriever.setDataSource");
                return;
            } finally {
                try {
                    // release() runs on every path; it is wrapped because it declares IOException,
                    // which is only logged.
                    media.release();
                } catch (IOException e) {
                    Logger.exception(tag, "retriever release exception :", e);
                }
            }
            // Set only after validation; the listener and abortCompressTask() read it.
            this.source = source;
            transcoder.setSourcePath(srcPath);
            transcoder.setTargetPath(destPath);
            // One listener object receives done, progress and error events for this run.
            TranscodeListener transcodeListener = new TranscodeListener();
            transcoder.setEncodingDoneListener(transcodeListener);
            transcoder.setProgressListener(transcodeListener);
            transcoder.setErrorListener(transcodeListener);
            transcoder.setEncodeParams(targetWidth, targetHeight, bitRate, frameRate);
            transcoder.start();
        } else {
            super.runCompressTask(source, callback);
        }
    }

    /**
     * Answers the request with the code and message, records a statistics event under the code as
     * a string, and marks the task finished as failed.
     */
    private void reportError(org.brivirel.features.video.CompressTask source, Request request, int code, String msg, String analyzeMsg) {
        Response response = new Response(code, msg);
        request.callback().answer(response);
        RuntimeStatistics.getInstance().recordBridgeKeyEvent(request, Integer.toString(code), analyzeMsg);
        callback.onFinish(source, false);
    }

    @Override
    protected void abortCompressTask() {
        // The converter is stopped and cleared before the failure callback, so a second abort
        // skips the stop; the callback still fires whenever a callback is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (transcoder != null) {
                transcoder.stop();
                transcoder = null;
            }
            if (callback != null) {
                callback.onFinish(source, false);
            }
        } else {
            super.abortCompressTask();
        }
    }


    class TranscodeListener
            implements VideoConverter.EncodingDoneListener,
            VideoConverter.ErrorListener,
            VideoConverter.ProgressListener {
        @Override
        public void onEncodingDone(VideoConverter videoConverter) {
            // The task is reported finished before the final progress of 100 is sent.
            callback.onFinish(source, true);
            source.notifyProgress(100);
        }

        @Override
        public void onProgress(int encodedFrames, int totalFrames) {
            // Forwards the raw encoded-frame count as the progress value.
            source.notifyProgress(encodedFrames);
        }

        @Override
        public void onError(int errorNum) {
            // An error reaches callback twice: callback.onError(source) here and
            // callback.onFinish(source, false) inside reportError.
            callback.onError(source);
            source.notifyProgress(0);
            Logger.error(tag, "sdk error :" + errorNum);
            reportError(source, source.getRequest(), 200, "transcode error", "sdk:" + errorNum);
        }
    }
}
