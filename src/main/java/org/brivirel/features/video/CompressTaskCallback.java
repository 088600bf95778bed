package org.brivirel.features.video;

import org.brivirel.bridge.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Told how a compressVideo task ends: a(task, true) answers its request with the output's uri,
 * a(task, false) ends it without output (an aborted task is answered as cancelled), a(task) drops
 * the output of a task the converter failed.
 */
public class a_2 {

    private final Video feature;

    a_2(Video feature) {
        this.feature = feature;
    }

    public void a(b_2 task, boolean success) {
        feature.onTaskEnd(task);
        if (success) {
            try {
                task.f().callback().answer(new Response(new JSONObject().put("uri", task.getTargetUri())));
            } catch (JSONException e) {
                task.f().callback().answer(Response.c);
            }
        } else {
            new File(task.g()).delete();
            if (task.aborted) {
                task.f().callback().answer(new Response(Response.CODE_CANCEL, "cancel"));
            }
        }
    }

    public void a(b_2 task) {
        new File(task.g()).delete();
    }
}
