package org.brivirel.features.video;

import org.brivirel.bridge.Request;
import org.brivirel.bridge.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One compressVideo task: f() its request, n() the source video's uri, g() the output path,
 * j() / k() the target width and height, h() the bit rate, i() the frame rate; a(progress) tells
 * the page's onprogressupdate listener, when it has one.
 */
public class b_2 {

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

    b_2(Video feature, Request request, String sourceUri, File target, String targetUri, int width,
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

    public Request f() {
        return request;
    }

    public String g() {
        return targetPath;
    }

    public int h() {
        return bitRate;
    }

    public int i() {
        return frameRate;
    }

    public int j() {
        return width;
    }

    public int k() {
        return height;
    }

    public String n() {
        return sourceUri;
    }

    /** The page's uri of the output, as the answer to the request gives it. */
    String getTargetUri() {
        return targetUri;
    }

    public void a(int progress) {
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
