package org.brivirel.features.video;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One compressVideo task: getRequest() its request, getSourceUri() the source video's uri,
 * getTargetPath() the output path, getWidth() / getHeight() the target width and height,
 * getBitRate() the bit rate, getFrameRate() the frame rate; notifyProgress(progress) tells the
 * page's onprogressupdate listener, when it has one.
 */
public class CompressTask {

    private final Video feature;
    private final Request request;
    private final String sourceUri;
    private final String targetPath;
    private final String targetUri;
    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    boolean aborted;

    CompressTask(Video feature, Request request, String sourceUri, File target, String targetUri, int width,
        int height, int bitRate, int frameRate) {
        this.feature = feature;
        this.request = request;
        this.sourceUri = sourceUri;
        this.targetPath = target.getPath();
        this.targetUri = targetUri;
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }

    public Request getRequest() {
        return request;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    /** The page's uri of the output, as the answer to the request gives it. */
    String getTargetUri() {
        return targetUri;
    }

    public void notifyProgress(int progress) {
        Request listener = feature.getProgressListener();
        if (listener == null || listener.callback() == null) {
            return;
        }
        try {
            listener.callback().answer(new Response(new JSONObject().put("progress", progress)));
        } catch (JSONException e) {
            // a plain int always goes into JSON
        }
    }
}
