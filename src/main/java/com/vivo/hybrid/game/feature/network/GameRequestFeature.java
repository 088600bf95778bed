/*
 * Serves the game.request bridge feature. invokeInner first returns an error while the runtime's
 * activity is missing, destroyed or finishing. An upload call is checked and retargeted to a fetch
 * request, which the inherited request handling then processes. A download call creates a
 * GameDownloadTask, registers it with GameWebInstanceManager to get an instance id, and starts it.
 * Later calls find that task again by the taskId in their params and forward to it. The task
 * reaches back through the WebCallbackContextListener methods to store, run, look up or remove
 * callback contexts that this feature keeps by action name.
 */
package com.vivo.hybrid.game.feature.network;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.AbstractRequest;
import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.feature.network.instance.GameDownloadTask;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameResLoadReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContextHolder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.logging.LogUtils;

import java.io.UnsupportedEncodingException;

import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the bridge feature and the listener that each GameDownloadTask receives, so the
 * task's callback contexts live in this feature's store.
 */
public class GameRequestFeature extends AbstractRequest implements WebCallbackContextListener {
    public static final String FEATURE_NAME = "game.request";

    public static final String PARAMS_KEY_DOWNLOAD_URL = "url";
    public static final String PARAMS_KEY_DOWNLOAD_FILE_PATH = "filePath";
    public static final String PARAMS_KEY_DOWNLOAD_HEADERS = "header";
    public static final String RESULT_KEY_DOWNLOAD_URI = "tempFilePath";
    public static final String RESULT_KEY_DOWNLOAD_STATUS_CODE = "statusCode";
    public static final String PARAMS_KEY_DOWNLOAD_MD5 = "md5";

    private static final String TAG = "GameRequestFeature";

    /**
     * Action names handled by invokeInner. Only download and uploadFile start work; the others
     * need an existing task.
     */
    public static final String ACTION_ON_PROGRESS = "onProgressUpdate";
    protected static final String ACTION_DOWNLOAD = "download";
    protected static final String ACTION_UPLOAD = "uploadFile";
    public static final String ACTION_ON_COMPLETE = "onComplete";
    protected static final String ACTION_ABORT = "abort";
    protected static final String ACTION_OFF_PROGRESS_UPDATE = "offProgressUpdate";
    /**
     * Key naming the task in a follow-up call's params. When it is absent, optLong yields -1,
     * which is treated as no task.
     */
    protected static final String PARAMS_KEY_TASK_ID = "taskId";
    /**
     * Key of the instance id in the JSONObject that GameWebInstanceManager.createInstance returns;
     * the new task is executed with that id.
     */
    protected static final String INST_ID = "instId";
    public static final String PARAMS_KEY_DOWNLOAD_CURRENT = "totalBytesWritten";
    public static final String PARAMS_KEY_DOWNLOAD_MAX = "totalBytesExpectedToWrite";
    public static final String PARAMS_KEY_DOWNLOAD_PROGRESS = "progress";
    public static final String PARAMS_KEY_PROGRESS_ID = "progressId";


    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeInner(Request request) throws JSONException, UnsupportedEncodingException {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "action " + action);
        Activity activity = GameRuntime.getInstance().getActivity();
        // Without a live activity nothing is started or looked up. The error is returned without
        // calling the request's callback.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return Response.ERROR;
        }
        GameDownloadTask task = null;
        // Upload creates no task: uploadFile checks the request and retargets it, and the
        // inherited invokeInner handles it. A null from uploadFile means an error was already sent
        // through the callback, so null is returned instead of a second response.
        if (ACTION_UPLOAD.equals(action)) {
            try {
                Request uploadRequest = uploadFile(request);
                return uploadRequest == null ? null : super.invokeInner(uploadRequest);
            } catch (SerializeException e) {
                e.printStackTrace();
            }
            return Response.ERROR;
        }

        if (ACTION_DOWNLOAD.equals(action)) {
            // The task is registered before execute because createInstance supplies the id under
            // instId; optLong gives 0 if that key is missing.
            task = new GameDownloadTask(request, this);
            return task.execute(GameWebInstanceManager.getInstance().createInstance(task).optLong(INST_ID));
        }
        // Every other action addresses an existing task. For example, params {"taskId":5} look up
        // instance 5 and cast it to GameDownloadTask, while params without taskId give -1 and skip
        // the lookup.
        String param = request.getRawParams();
        long taskId = new JSONObject(param).optLong(PARAMS_KEY_TASK_ID, -1);
        if (taskId != -1) {
            task = (GameDownloadTask) GameWebInstanceManager.getInstance().getInstance(taskId);
        }
        // The lookup runs before the action is checked, so an unknown action with no matching task
        // also gets the "find no task" callback.
        if (task == null) {
            LogUtils.logInfo(TAG, "task is null");
            request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "find no task"));
            return Response.ERROR;
        }
        // onComplete, onProgressUpdate and offProgressUpdate pass the whole request to the task,
        // while abort needs none. An unmatched action returns ERROR without calling back.
        switch (action) {
            case ACTION_ABORT:
                task.abort();
                break;
            case ACTION_ON_COMPLETE:
                task.onDownloadComplete(request);
                break;
            case ACTION_ON_PROGRESS:
                task.onDownloadProgress(request);
                break;
            case ACTION_OFF_PROGRESS_UPDATE:
                task.offProgressUpdate(request);
                break;
            default:
                return Response.ERROR;
        }
        return Response.SUCCESS;
    }

    /**
     * Returns the same request retargeted to fetch, or null after sending an illegal-argument
     * response. A missing or empty method defaults to POST, which is written back into the raw
     * params. Otherwise the uppercased method must be one that OkHttp's
     * HttpMethod.requiresRequestBody accepts, so "put" passes and "GET" is rejected.
     */
    private Request uploadFile(Request request) throws JSONException {
        String methodType;
        String param = request.getRawParams();
        JSONObject jsonObject = new JSONObject(param);
        methodType = jsonObject.optString("method").toUpperCase();
        if (TextUtils.isEmpty(methodType)) {
            jsonObject.put("method", "POST");
            request.setRawParams(jsonObject.toString());
        } else {
            if (!HttpMethod.requiresRequestBody(methodType)) {
                Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "unsupported method: method");
                request.getCallback().callback(response);
                return null;
            }
        }
        // Only the presence of files is checked; its content is not inspected here.
        if (!jsonObject.has("files")) {
            Response response = new Response(Response.CODE_ILLEGAL_ARGUMENT, "no param: files");
            request.getCallback().callback(response);
            return null;
        }
        // The caller hands this request, now with action fetch, to the inherited invokeInner.
        request.setAction("fetch");
        return request;
    }

    /**
     * Wraps the request in a ProgressCallback stored under the request's action, so
     * runCallbackContext with that action reaches the request's JS callback.
     */
    @Override
    public void onPutProgressCallback(Request mRequest) {
        putCallbackContext(new ProgressCallback(this, mRequest));
    }

    /**
     * Same as above with a CompleteCallback, whose construction also adds one pending download to
     * GameResLoadReportHelper.
     */
    @Override
    public void onPutCompleteCallback(Request mRequest) {
        putCallbackContext(new CompleteCallback(this, mRequest));
    }

    /**
     * The remaining listener methods give the task access, by action name, to this feature's
     * callback-context store.
     */
    @Override
    public void onPutCallbackContext(CallbackContext callbackContext) {
        putCallbackContext(callbackContext);
    }

    @Override
    public void onRemoveCallbackContext(String action) {
        removeCallbackContext(action);
    }

    @Override
    public void onRunCallbackContext(String action, int code, Object msg) {
        runCallbackContext(action, code, msg);
    }

    @Override
    public CallbackContext onGetCallbackContext(String action) {
        return getCallbackContext(action);
    }


    /**
     * Delivers the completion result to the JS callback of the request it wraps. Each instance
     * adds one to the report helper's download-task count when built and removes one per callback.
     */
    private class CompleteCallback extends CallbackContext {
        public CompleteCallback(CallbackContextHolder holder, Request mRequest) {
            super(holder, mRequest.getAction(), mRequest, false);
            GameResLoadReportHelper.getInstance().addDownTask();
        }

        /**
         * Called when the asynchronous callback is completed.
         *
         * @param data Data which will be returned to the native API to call back to JavaScript.
         */
        @Override
        public void callback(int code, Object data) {
            // The code argument is not used. data must be a Response, which is passed through
            // unchanged; any other type becomes a response with code 202.
            try {
                Response mResponse = (Response) data;
                getRequest().getCallback().callback(mResponse);
            } catch (ClassCastException e) {
                getRequest().getCallback().callback(new Response(
                        202, "complete response error "));
            }
            // Runs after either branch, so the count drops even when the result had the wrong
            // type.
            GameResLoadReportHelper.getInstance().reduceDownTask();
        }
    }

    /**
     * Forwards progress responses to the wrapped request's JS callback and, unlike
     * CompleteCallback, leaves the download-task count alone.
     */
    private class ProgressCallback extends CallbackContext {
        public ProgressCallback(CallbackContextHolder holder, Request mRequest) {
            super(holder, mRequest.getAction(), mRequest, false);
        }

        /**
         * Called when the asynchronous callback is completed.
         *
         * @param data Data which will be returned to the native API to call back to JavaScript.
         */
        @Override
        public void callback(int code, Object data) {
            try {
                Response mResponse = (Response) data;
                getRequest().getCallback().callback(mResponse);
            } catch (ClassCastException e) {
                getRequest().getCallback().callback(new Response(
                        202, "process response error "));
            }
        }
    }
}
