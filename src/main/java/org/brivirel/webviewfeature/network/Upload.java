/*
 * Runs file uploads in the background and routes follow-up actions to them. An uploadFile call
 * builds an UploadTask from the request, registers it in the shared FeatureRegistry for an integer
 * id, submits it to a lazily created TaskExecutor and returns that id. Every other action uses the
 * request's instance id to find the registered task, then aborts it or switches its progress
 * reporting on or off.
 */
package org.brivirel.webviewfeature.network;

import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.render.jsruntime.serialize.JsException;
import org.brivirel.render.jsruntime.serialize.JsResult;
import org.brivirel.webviewapp.bridge.FeatureRegistry;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;
import org.brivirel.webviewfeature.network.task.UploadTask;
import org.brivirel.webviewfeature.network.threading.TaskExecutor;

@Extensions(
        value = {
                @Extension2(
                        name = "uploadFile",
                        permissions = {"data", "statusCode"},
                        results = {
                                @Parameter(name = "url"),
                                @Parameter(name = "filePath"),
                                @Parameter(name = "name"),
                                @Parameter(name = "header"),
                                @Parameter(name = "formData")
                        })
        })
public class Upload extends WebFeatureExtension {

    private static final String ACTION_UPLOAD_FILE = "uploadFile";
    private static final String ACTION_ABORT = "abort";
    // Progress actions address an existing task by instance id, like abort; onProgressUpdate
    // passes the whole request to the task.
    private static final String ACTION_ON_PROGRESS_UPDATE = "onProgressUpdate";
    private static final String ACTION_OFF_PROGRESS_UPDATE = "offProgressUpdate";
    private static final String TAG = "Upload";
    private volatile TaskExecutor executor;

    @Override
    protected Response2 invokeInner(Request2 request) throws JsException {
        String action = request.getAction();
        Log.d(TAG, "invokeInner action=" + action);
        if (ACTION_UPLOAD_FILE.equals(action)) {
            final UploadTask task = new UploadTask(request);
            // The id is taken before submission, so it is returned even when the executor rejects
            // the task.
            int result = FeatureRegistry.getInstance().register(task);
            Log.d(TAG, "enqueue Task");
            try {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                    }
                });
            } catch (RejectedExecutionException re) {
                // A rejected submission is reported through the callback with a generic error
                // code, while the synchronous return still carries the id.
                Log.d(TAG, "reject task because : " + re.getMessage());
                // we should reject the task
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "too many upload task, reject"));
            }

            return new Response2(result);
        } else {
            // Every non-upload action, including an unknown one, first needs a registered task for
            // this id.
            int taskId = request.getInstanceId();
            UploadTask task = (UploadTask) FeatureRegistry.getInstance().get(taskId);
            if (task == null) {
                Log.d(TAG, "task is null");
                // A missing task is reported twice: once through the callback and once as the
                // ERROR return value.
                request.getCallback().callback(new Response2(Response2.CODE_GENERIC_ERROR, "find no task"));
                return Response2.ERROR;
            }
            if (ACTION_ABORT.equals(action)) {
                task.abort();
            } else if (ACTION_ON_PROGRESS_UPDATE.equals(action)) {
                task.onProgressUpdate(request);
            } else if (ACTION_OFF_PROGRESS_UPDATE.equals(action)) {
                task.offProgressUpdate();
            } else {
                Log.d(TAG, "unsupport action");
                // A known task with an unknown action returns ERROR but, unlike the missing-task
                // case, makes no callback.
                return Response2.ERROR;
            }
            return Response2.SUCCESS;
        }
    }

    private TaskExecutor getExecutor() {
        // Double-checked locking; the volatile field lets the unlocked read see a fully
        // constructed executor, and the locked check stops a second executor being built.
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
        return "system.upload";
    }
}
