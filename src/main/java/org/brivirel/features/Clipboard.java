package org.brivirel.features;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system.clipboard feature: set puts the params' text on the clipboard, get answers
 * {"text": the clipboard's text}; each answers through the request's callback and is reported
 * (reportClipboardEvent, which the platform's adapter fills).
 */
public class Clipboard extends FeatureExtension {

    public static final String FEATURE_NAME = "system.clipboard";
    protected static final String ACTION_SET = "set";
    protected static final String ACTION_GET = "get";
    protected static final String PARAM_TEXT = "text";

    @Override
    public String featureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        if (ACTION_SET.equals(action)) {
            set(request);
            return null;
        } else if (ACTION_GET.equals(action)) {
            get(request);
            return null;
        }
        return super.invokeInner(request);
    }

    protected void set(Request2 request) throws JSONException {
        String text = request.getJSONParams() == null ? ""
                : request.getJSONParams().optString(PARAM_TEXT);
        ClipboardManager manager = getClipboardManager(request);
        manager.setPrimaryClip(ClipData.newPlainText(PARAM_TEXT, text));
        reportClipboardEvent(request);
        request.getCallback().callback(Response2.SUCCESS);
    }

    protected void get(Request2 request) throws JSONException {
        ClipboardManager manager = getClipboardManager(request);
        ClipData clip = manager.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null
                : clip.getItemAt(0).coerceToText(request.getSource().getContext());
        JSONObject result = new JSONObject();
        result.put(PARAM_TEXT, text == null ? "" : text.toString());
        reportClipboardEvent(request);
        request.getCallback().callback(new Response2(result));
    }

    /** Tells the platform that the app used the clipboard; the base reports nothing. */
    protected void reportClipboardEvent(Request2 request) {
    }

    private static ClipboardManager getClipboardManager(Request2 request) {
        return (ClipboardManager) request.getSource().getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
