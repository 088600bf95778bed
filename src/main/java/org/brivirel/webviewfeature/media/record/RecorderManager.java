/*
 * Exposes a recorder to page scripts as the feature "system.recordermanager", routing each
 * Request2 by its action to one MediaRecorderController. The control actions start, stop, pause or
 * resume the recorder. The on* actions hand the page's listeners to the controller, and
 * getRecorderManager returns the controller's script-side object. The controller runs on a
 * HandlerThread owned by this extension, and hiding the page releases the recorder.
 */
package org.brivirel.webviewfeature.media.record;

import android.os.HandlerThread;
import android.util.Log;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.extentions.ExtensionAction;
import org.brivirel.webviewapp.extentions.JsExtension;

@JsExtension(
        actions =
        @ExtensionAction(
                name = "getRecorderManager"))
public class RecorderManager extends WebFeatureExtension {
    private static final String GET_RECORDER_MANAGER = "getRecorderManager";
    private static final String START = "start";
    private static final String STOP = "stop";
    private static final String PAUSE = "pause";
    private static final String RESUME = "resume";
    private static final String ONSTART = "onStart";
    private static final String ONSTOP = "onStop";
    private static final String ONPAUSE = "onPause";
    private static final String ONRESUME = "onResume";
    private static final String ONERROR = "onError";
    private static final String TAG = "RecorderManager";
    private MediaRecorderController recorderHelper;
    /**
     * Created and started once per extension; its looper drives every call the controller handles.
     */
    private HandlerThread handlerThread = new HandlerThread("RecorderManager");

    public RecorderManager() {
        // The thread must be started before getLooper, which returns null for an unstarted thread
        // and would leave the controller without a looper.
        handlerThread.start();
        recorderHelper = new MediaRecorderController(handlerThread.getLooper());
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Log.d(TAG, "invokeInner action " + action);
        // Comparing from the constant side means a null action falls through to NO_ACTION instead
        // of throwing.
        if (GET_RECORDER_MANAGER.equals(action)) {
            return createRecorderResult();
        } else if (START.equals(action)) {
            // Only start passes the request on, so it alone carries parameters to the controller;
            // stop, pause and resume take none.
            recorderHelper.start(request);
            return Response2.SUCCESS;
        } else if (STOP.equals(action)) {
            recorderHelper.stop();
            return Response2.SUCCESS;
        } else if (PAUSE.equals(action)) {
            recorderHelper.pause();
            return Response2.SUCCESS;
        } else if (RESUME.equals(action)) {
            recorderHelper.resume();
            return Response2.SUCCESS;
        } else if (ONSTART.equals(action) || ONSTOP.equals(action) || ONPAUSE.equals(action)
                || ONRESUME.equals(action) || ONERROR.equals(action)) {
            // Event names do not act on the recorder; the whole request goes to the controller so
            // it can keep the listener.
            dispatchEvent(request);
            return Response2.SUCCESS;
        } else {
            // Unknown actions are answered with NO_ACTION rather than an exception.
            return Response2.NO_ACTION;
        }
    }


    @Override
    public String getFeatureName() {
        return "system.recordermanager";
    }

    private Response2 createRecorderResult() {
        Object object = recorderHelper.getRecorderObject();
        return new Response2(object);
    }

    private void dispatchEvent(Request2 request) {
        recorderHelper.registerEvent(request);
    }

    @Override
    public void onPageChanged(boolean hide) {
        if (hide) {
            // Only the recorder is released. Its thread keeps running, with the page's listeners,
            // so a recording can start again when the page is shown.
            recorderHelper.release();
        } else {
            Log.d(TAG, "do nothing when change page");
        }
    }
}
