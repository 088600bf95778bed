/*
 * Writes and reads plain text on the system clipboard for game.clipboard calls. The first request
 * fetches the ClipboardManager on the UI thread and then runs invokeInner again with the same
 * request, which now dispatches it. Later requests dispatch directly on the calling thread.
 * Results go to the request's callback, and the returned SUCCESS only means the request was taken.
 */
package com.vivo.hybrid.game.feature.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统剪切板管理<br>
 * 首次调用时在UI线程获取剪切板服务，然后重新执行请求。
 */
public class GameClipboardFeature extends AbstractHybridFeature {

    protected static final String FEATURE_NAME = "game.clipboard";
    protected static final String ACTION_SET = "setClipboardData";
    protected static final String ACTION_GET = "getClipboardData";
    protected static final String PARAM_KEY_TEXT = "text";
    protected static final String PARAM_KEY_DATA = "data";
    private ClipboardManager mClipboard;

    /**
     * Any action other than setClipboardData is treated as a read. Without an activity the first
     * call returns ERROR and fetches nothing. A failure inside the re-run on the UI thread, such
     * as bad JSON params, becomes an exception response.
     */
    @Override
    protected Response invokeInner(final Request request) throws Exception {
        if (mClipboard == null) {
            Activity activity = GameRuntime.getInstance().getActivity();
            if (activity == null) {
                return Response.ERROR;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        invokeInner(request);
                    } catch (Exception e) {
                        request.getCallback().callback(getExceptionResponse(request, e));
                    }
                }
            });
        } else {
            if (ACTION_SET.equals(request.getAction())) {
                set(request);
            } else {
                get(request);
            }
        }
        return Response.SUCCESS;
    }

    /**
     * The clip is labelled with the fixed string text. Its value comes from the text key, or from
     * data when the condition on text holds.
     */
    private void set(Request request) throws JSONException {
        JSONObject params = new JSONObject(request.getRawParams());
        String text = params.optString(PARAM_KEY_TEXT);
        if (z.a(text)) {
            text = params.optString(PARAM_KEY_DATA);
        }
        ClipData clip = ClipData.newPlainText(PARAM_KEY_TEXT, text);
        mClipboard.setPrimaryClip(clip);
        request.getCallback().callback(Response.SUCCESS);
    }

    /**
     * Only the first clip item is read. When there is no clip, the item is null, or the item has
     * no text, text stays null; putting null into the JSONObject removes the key, so the result is
     * then empty. Otherwise the same string is returned under both text and data.
     */
    private void get(Request request) throws JSONException {
        ClipData clipData = mClipboard.getPrimaryClip();
        String text = null;
        if (clipData != null) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                CharSequence sequence = item.getText();
                if (sequence != null) {
                    text = sequence.toString();
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put(PARAM_KEY_TEXT, text);
        result.put(PARAM_KEY_DATA, text);
        request.getCallback().callback(new Response(result));
    }

    @Override
    public String getName() {
        return FEATURE_NAME;
    }
}
