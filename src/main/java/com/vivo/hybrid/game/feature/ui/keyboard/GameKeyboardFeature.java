/*
 * Exposes the keyboard dialog to game scripts as the "game.keyboard" feature. Show and hide
 * requests are moved to the UI thread and answer through their own callback later, while
 * invokeInner returns at once. The three event actions each register a persistent callback
 * context; the single cached EditBoxDialog forwards its input, confirm and complete events to
 * those contexts, which wrap the text as {"value": text}. dispose() closes and drops the dialog so
 * the next show builds a new one.
 */
package com.vivo.hybrid.game.feature.ui.keyboard;

import android.app.Activity;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.GameCallbackContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.CallbackHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GameKeyboardFeature extends CallbackHybridFeature {
    protected static final String FEATURE_NAME = "game.keyboard";
    protected static final String ACTION_SHOW = "showKeyboard";
    protected static final String ACTION_HIDE = "hideKeyboard";
    protected static final String ACTION_INPUT = "onKeyboardInput";
    protected static final String ACTION_CONFIRM = "onKeyboardConfirm";
    protected static final String ACTION_COMPLETE = "onKeyboardComplete";

    private static final int CODE_ON_INPUT = 1;
    private static final int CODE_ON_CONFIRM = 2;
    private static final int CODE_ON_COMPLETE = 3;

    private static final String PARAM_KEY_VALUE = "value";

    /**
     * Created by the first showKeyboard and reused afterwards until dispose().
     */
    private EditBoxDialog mEditBox;

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // The SUCCESS returned below only means the request was accepted; show and hide send their
        // real result through the request callback from the UI thread.
        String action = request.getAction();
        Activity activity = GameRuntime.getInstance().getActivity();
        if (activity == null) {
            return Response.ERROR;
        }
        switch (action) {
            case ACTION_SHOW: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showKeyboard(request);
                        } catch (JSONException e) {
                            // Malformed params end up here, since the JSON is parsed inside
                            // showKeyboard.
                            request.getCallback().callback(getExceptionResponse(request, e));
                        }
                    }
                });
                break;
            }
            case ACTION_HIDE: {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard(request);
                    }
                });
                break;
            }
            case ACTION_INPUT:
            case ACTION_CONFIRM:
            // Subscribing shows nothing; it only keeps this request's callback for later events of
            // the same action.
            case ACTION_COMPLETE: {
                handleEventRequest(request);
                break;
            }
            default: {
                return Response.ERROR;
            }
        }
        return Response.SUCCESS;
    }

    private void hideKeyboard(Request request) {
        if (mEditBox != null && mEditBox.isShowing()) {
            mEditBox.dismiss();
        }
        // Answers success even when no dialog exists or it is already hidden.
        request.getCallback().callback(Response.SUCCESS);
    }

    private void handleEventRequest(Request request) {
        putCallbackContext(new SubscribeCallbackContext(request));
    }

    private void showKeyboard(Request request) throws JSONException {
        JSONObject jsonObject = new JSONObject(request.getRawParams());
        Activity activity = GameRuntime.getInstance().getActivity();
        // Reads the activity again on the UI thread, since it may have finished after invokeInner
        // checked it.
        if (activity == null || activity.isFinishing()) {
            request.getCallback().callback(Response.CANCEL);
            return;
        }

        EditBoxSetting editBoxSetting = EditBoxSetting.fromSettingItem(activity, jsonObject);
        // Closing an open dialog first fires its complete event with the old text, before the new
        // settings apply.
        if (mEditBox != null && mEditBox.isShowing()) {
            mEditBox.dismiss();
        }
        // cache the dialog if it's null, otherwise reset it with the new settings
        if (mEditBox == null) {
            // On the first call the dialog is built from these settings, wired to the event
            // contexts and shown; it is then showing, so the block below is skipped. On later
            // calls the dialog is hidden by this point, so it takes the new settings through
            // setContext() and is shown again.
            mEditBox = new EditBoxDialog(editBoxSetting);
            mEditBox.setKeyboardStatusListener(new EditBoxDialog.KeyboardStatusListener() {
                @Override
                public void onKeyboardInput(String content) {
                    // Each event passes its action name, a code and the current text to the
                    // context registered for that action.
                    runCallbackContext(ACTION_INPUT, CODE_ON_INPUT, content);
                }

                @Override
                public void onKeyboardConfirm(String content) {
                    runCallbackContext(ACTION_CONFIRM, CODE_ON_CONFIRM, content);
                }

                @Override
                public void onKeyboardComplete(String content) {
                    runCallbackContext(ACTION_COMPLETE, CODE_ON_COMPLETE, content);
                }
            });
            AbstractHybridFeature.setWindowAsSystemLevel(mEditBox.getWindow());
            mEditBox.show();
        }

        if (!mEditBox.isShowing()) {
            mEditBox.setContext(editBoxSetting);
            mEditBox.show();
        }
        request.getCallback().callback(Response.SUCCESS);
    }

    @Override
    public void dispose() {
        if (mEditBox != null) {
            if (mEditBox.isShowing()) {
                mEditBox.dismiss();
            }
            mEditBox = null;
        }
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }

    private class SubscribeCallbackContext extends GameCallbackContext {
        public SubscribeCallbackContext(Request request) {
            super(GameKeyboardFeature.this, request.getAction(), request, true);
        }

        @Override
        public void callback(int statusCode, Object callbackData) {
            // The status code is not used; the event text becomes the "value" of the response. A
            // JSON failure is rethrown unchecked.
            String content = (String) callbackData;
            try {
                JSONObject resultJsonObject = new JSONObject();
                resultJsonObject.put(PARAM_KEY_VALUE, content);
                Response response = new Response(resultJsonObject);
                getRequest().getCallback().callback(response);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
