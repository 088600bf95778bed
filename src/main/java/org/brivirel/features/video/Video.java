package org.brivirel.features.video;

import org.brivirel.bridge.ApplicationContext;
import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.json.JSONObject;

import java.io.File;

/**
 * The video feature (hap.io.Video): compressVideo transcodes a video of the app into the app's
 * cache and answers with the output's uri; abort stops the running task; __onprogressupdate
 * registers the page's progress listener. runCompressTask(task, callback) runs a task and
 * abortCompressTask() stops it: the platform's subclass transcodes with the video editor SDK on
 * Android M and later, the base has no transcoder and answers that transcoding is not supported.
 */
public class Video extends FeatureExtension {

    public static final String FEATURE_NAME = "hap.io.Video";
    protected static final String ACTION_COMPRESS_VIDEO = "compressVideo";
    protected static final String ACTION_ABORT = "abort";
    protected static final String EVENT_PROGRESS_UPDATE = "__onprogressupdate";

    private static final String CACHE_DIR = "video";

    private volatile Request progressListener;
    private volatile CompressTask runningTask;

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeRequest(Request request) throws Exception {
        String action = request.action();
        if (ACTION_COMPRESS_VIDEO.equals(action)) {
            return compressVideo(request);
        } else if (ACTION_ABORT.equals(action)) {
            CompressTask task = runningTask;
            if (task != null) {
                task.aborted = true;
                abortCompressTask();
            }
            return Response.SUCCESS;
        } else if (EVENT_PROGRESS_UPDATE.equals(action)) {
            progressListener = request;
            return null;
        }
        return super.invokeRequest(request);
    }

    private Response compressVideo(Request request) throws Exception {
        if (runningTask != null) {
            return new Response(Response.CODE_BUSY, "last request not finished");
        }
        JSONObject params = request.jsonParams();
        String uri = params == null ? null : params.optString("uri", null);
        int width = params == null ? 0 : params.optInt("width");
        int height = params == null ? 0 : params.optInt("height");
        int bitRate = params == null ? 0 : params.optInt("bitrate");
        int frameRate = params == null ? 0 : params.optInt("framerate");
        if (uri == null || width <= 0 || height <= 0 || bitRate <= 0 || frameRate <= 0) {
            return new Response(Response.CODE_ILLEGAL_ARGUMENT,
                    "uri, width, height, bitrate and framerate are required");
        }
        ApplicationContext appContext = request.getApplicationContext();
        android.net.Uri underlying = appContext.getUnderlyingUri(uri);
        File dir = new File(appContext.getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return new Response(Response.CODE_GENERIC_ERROR, "fail to make the output directory");
        }
        String name = "compress_" + System.currentTimeMillis() + ".mp4";
        CompressTask task = new CompressTask(this, request, underlying == null ? uri : underlying.toString(),
                new File(dir, name), "internal://cache/" + CACHE_DIR + "/" + name,
                width, height, bitRate, frameRate);
        runningTask = task;
        runCompressTask(task, new CompressTaskCallback(this));
        return null;
    }

    /** Runs task; the base has no transcoder. */
    protected void runCompressTask(CompressTask task, CompressTaskCallback callback) {
        task.getRequest().callback().answer(new Response(Response.CODE_GENERIC_ERROR, "transcoding is not supported"));
        callback.onFinish(task, false);
    }

    /** Stops the running task; the base runs none. */
    protected void abortCompressTask() {
    }

    Request getProgressListener() {
        return progressListener;
    }

    void onTaskEnd(CompressTask task) {
        if (runningTask == task) {
            runningTask = null;
        }
    }
}
