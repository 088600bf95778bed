/*
 * Runs HTTP requests in the background for JavaScript callers. A request call wraps the bridge
 * request in a RequestTask, registers it with the shared FeatureRegistry to get an integer id, and
 * submits it to a lazily created TaskExecutor. The id is returned at once, and a later abort call
 * passes it as the instance id to find the same task in the registry. Results of the request
 * itself reach the caller through the request's callback.
 */
package org.brivirel.webviewfeature.network;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.serialize.JsResult;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewfeature.network.task.RequestTask;
import org.brivirel.webviewfeature.network.threading.TaskExecutor;

@Extensions(
        value = {
                @Extension2(
                        name = "request",
                        permissions = {"data", "statusCode", "header"},
                        results = {
                                @Parameter(name = "url"),
                                @Parameter(name = "data"),
                                @Parameter(name = "header"),
                                @Parameter(
                                        name = "method",
                                        values = {"OPTIONS", "GET", "HEAD", "POST", "PUT", "DELETE",
                                                "TRACE", "CONNECT"}),
                                @Parameter(name = "dataType"),
                                @Parameter(name = "responseType", values = {"text", "arraybuffer"}),
                        })
        })
public class Fetch extends WebFeatureExtension {
    // Holds the same eight verbs as the allowed values of the method parameter above, wrapped
    // read-only so the shared static set cannot be changed.
    public static final Set<String> HTTP_METHODS =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    "OPTIONS", "GET", "HEAD", "POST", "PUT", "DELETE", "TRACE",
                                    "CONNECT")));
    private static final String ACTION_REQUEST = "request";
    private static final String ACTION_ABORT = "abort";
    private static final String TAG = "Fetch";
    // Created on first use by getExecutor; volatile so a thread that skips the lock still sees a
    // fully built executor.
    private volatile TaskExecutor executor;

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Log.d(TAG, "invokeInner action=" + action);
        if (ACTION_REQUEST.equals(action)) {
            Log.d(TAG, "invokeInner enqueueTask");
            final RequestTask task = new RequestTask(request);
            // Registration happens before submission, so the id exists even if the executor
            // refuses the task.
            int result = FeatureRegistry.getInstance().register(task);
            try {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            } catch (RejectedExecutionException re) {
                // A refused task is reported to JavaScript through the callback, while the
                // registry id below is still returned as the synchronous result.
                Log.d(TAG, "reject task because : " + re.getMessage());
                // we should reject the task
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "too many request task, reject"));
            }
            return new Response2(result);
        } else if (ACTION_ABORT.equals(request.getAction())) {
            // For abort, the instance id carries the id that the request action returned.
            int taskId = request.getInstanceId();
            RequestTask task = (RequestTask) FeatureRegistry.getInstance().get(taskId);
            if (task != null) {
                task.abort();
                return Response2.SUCCESS;
            } else {
                Log.e(TAG, "task is null");
                // An id with no registered task yields ERROR and makes no callback.
                return Response2.ERROR;
            }
        }
        // Any action other than request or abort gets a null response.
        return null;
    }

    private TaskExecutor getExecutor() {
        // Double-checked locking: the unlocked check keeps the common path free of the lock, and
        // the locked check stops two threads from each building an executor.
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = new TaskExecutor();
                }
            }
        }
        return executor;
    }

    @Override
    public String getFeatureName() {
        return "system.fetch";
    }
}
