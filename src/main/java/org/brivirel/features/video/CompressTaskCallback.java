package org.brivirel.features.video;

import org.brivirel.bridge.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Told how a compressVideo task ends: onFinish(task, true) answers its request with the output's
 * uri, onFinish(task, false) ends it without output (an aborted task is answered as cancelled),
 * onError(task) drops the output of a task the converter failed.
 */
public class CompressTaskCallback {

    private final Video feature;

    CompressTaskCallback(Video feature) {
        this.feature = feature;
    }

    public void onFinish(CompressTask task, boolean success) {
        feature.onTaskEnd(task);
        if (success) {
            try {
                task.getRequest().callback().answer(new Response(new JSONObject().put("uri", task.getTargetUri())));
            } catch (JSONException e) {
                task.getRequest().callback().answer(Response.ERROR);
            }
        } else {
            new File(task.getTargetPath()).delete();
            if (task.aborted) {
                task.getRequest().callback().answer(new Response(Response.CODE_CANCEL, "cancel"));
            }
        }
    }

    public void onError(CompressTask task) {
        new File(task.getTargetPath()).delete();
    }
}
