/*
 * Serves the game.upload bridge feature, refusing calls with an error while the runtime's activity
 * is missing, destroyed or finishing. An upload call creates a GameUploadTask, registers it with
 * GameWebInstanceManager to obtain an instance id, and starts it with that id. Follow-up calls
 * find the task by the taskId in their params. Their action is mapped to an integer type, which
 * selects abort, completion, progress or progress-off handling on the task. The task calls back
 * through the WebCallbackContextListener methods, which manage callback contexts this feature
 * keeps under action names.
 */
package com.vivo.hybrid.game.feature.network;

import android.app.Activity;

import com.vivo.hybrid.game.feature.AbstractRequest;
import com.vivo.hybrid.game.feature.network.bridge.GameWebInstanceManager;
import com.vivo.hybrid.game.feature.network.instance.GameUploadTask;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackContextHolder;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.render.jsruntime.serialize.SerializeException;
import com.vivo.logging.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUploadFeature extends AbstractRequest implements WebCallbackContextListener {
    public static final String FEATURE_NAME = "game.upload";

    public static final String PARAMS_KEY_URL = "url";
    public static final String PARAMS_KEY_FILE_PATH = "filePath";
    public static final String PARAMS_KEY_NAME = "name";
    public static final String PARAMS_KEY_HEADER = "header";
    public static final String PARAMS_KEY_FORM_DATA = "formData";
    public static final String RESULT_KEY_TOTAL_BYTES_SENT = "totalBytesSent";
    public static final String RESULT_KEY_TOTAL_BYTES_EXPECTED_TO_SEND = "totalBytesExpectedToSend";

    private static final String TAG = "GameUploadFeature";

    public static final String ACTION_ON_PROGRESS = "onProgressUpdate";

    /**
     * The starting action here is named upload, not uploadFile as in game.request.
     */
    protected static final String ACTION_UPLOAD = "upload";
    public static final String ACTION_ON_COMPLETE = "onComplete";
    protected static final String ACTION_UPLOAD_ABORT = "abort";
    protected static final String ACTION_OFF_PROGRESS_UPDATE = "offProgressUpdate";

    /**
     * Task key in a follow-up call's params; when absent it reads as -1 and no lookup happens.
     */
    protected static final String PARAMS_KEY_TASK_ID = "taskId";
    /**
     * Key of the id in the object returned by createInstance.
     */
    protected static final String INST_ID = "instId";
    public static final String PARAMS_KEY_PROGRESS_ID = "progressId";
    public static final String RESULT_KEY_PROGRESS = "progress";


    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response invokeInner(Request request) throws SerializeException, JSONException {
        String action = request.getAction();
        LogUtils.logInfo(TAG, "action " + action);
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return Response.ERROR;
        }
        // Registering the task first gives the instance id it runs with; optLong returns 0 if
        // instId is missing.
        if (ACTION_UPLOAD.equals(action)) {
            GameUploadTask task = new GameUploadTask(request, this);
            return task.execute(GameWebInstanceManager.getInstance().createInstance(task).optLong(INST_ID));
        } else {
            String param = request.getRawParams();
            long taskId = new JSONObject(param).optLong(PARAMS_KEY_TASK_ID, -1);
            // For example, {"taskId":3} looks up instance 3 as a GameUploadTask, while no taskId
            // gives -1 and a null task.
            GameUploadTask task = taskId == -1 ? null : (GameUploadTask) GameWebInstanceManager.getInstance().getInstance(taskId);
            // This is checked before the action, so an unknown action without a task gets the
            // "find no task" callback, not the unsupported-action path.
            if (task == null) {
                LogUtils.logInfo(TAG, "task is null");
                request.getCallback().callback(new Response(Response.CODE_GENERIC_ERROR, "find no task"));
                return Response.ERROR;
            }
            // Two-step dispatch: the action string becomes 0 for abort, 1 for onComplete, 2 for
            // onProgressUpdate and 3 for offProgressUpdate. Any other action keeps -1.
            int type = -1;
            switch (action) {
                case ACTION_UPLOAD_ABORT:
                    type = 0;
                    break;
                case ACTION_ON_COMPLETE:
                    type = 1;
                    break;
                case ACTION_ON_PROGRESS:
                    type = 2;
                    break;
                case ACTION_OFF_PROGRESS_UPDATE:
                    // With no break, this falls into the empty default, which leaves type at 3.
                    type = 3;
                default:
                    break;
            }
            switch (type) {
                case 0:
                    task.abort();
                    break;
                case 1:
                    task.onUploadComplete(request);
                    break;
                case 2:
                    task.onUploadProgress(request);
                    break;
                case 3:
                    task.offProgressUpdate(request);
                    break;
                // Type -1 logs and returns ERROR without calling the request's callback.
                default:
                    LogUtils.logInfo(TAG, "unsupport action");
                    return Response.ERROR;
            }
            return Response.SUCCESS;
        }
    }

    /**
     * Stores a ProgressCallback for the request under its action, so runCallbackContext with that
     * action reaches the request's JS callback.
     */
    @Override
    public void onPutProgressCallback(Request mRequest) {
        putCallbackContext(new ProgressCallback(this, mRequest));
    }

    /**
     * This CompleteCallback keeps no download-task count, unlike the one in game.request.
     */
    @Override
    public void onPutCompleteCallback(Request mRequest) {
        putCallbackContext(new CompleteCallback(this, mRequest));
    }

    /**
     * The remaining methods expose this feature's callback-context store to the task by action
     * name.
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
     * Sends the completion result to the wrapped request's JS callback.
     */
    private class CompleteCallback extends CallbackContext {
        public CompleteCallback(CallbackContextHolder holder, Request mRequest) {
            super(holder, mRequest.getAction(), mRequest, false);
        }

        /**
         * Called when the asynchronous callback is completed.
         *
         * @param data Data which will be returned to the native API to call back to JavaScript.
         */
        @Override
        public void callback(int code, Object data) {
            // The code argument is ignored. data must be a Response; any other type is replaced by
            // an error response with code 202.
            try {
                Response mResponse = (Response) data;
                getRequest().getCallback().callback(mResponse);
            } catch (ClassCastException e) {
                getRequest().getCallback().callback(new Response(
                        202, "complete response error "));
            }
        }
    }

    /**
     * Same forwarding for progress updates, with its own message when data has the wrong type.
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
