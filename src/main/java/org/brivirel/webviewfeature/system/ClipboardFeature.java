package org.brivirel.webviewfeature.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.clipboard" feature: setClipboardData puts the text "data" on the system clipboard,
 * getClipboardData answers the clipboard's text as "data".
 */
public class ClipboardFeature extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.clipboard";
    protected static final String ACTION_SET = "setClipboardData";
    protected static final String ACTION_GET = "getClipboardData";
    protected static final String PARAM_DATA = "data";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        Context context = request.getSource().getContext();
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String action = request.getAction();
        if (ACTION_SET.equals(action)) {
            JSONObject params = request.getParams();
            if (!params.has(PARAM_DATA)) {
                return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "data is required");
            }
            clipboard.setPrimaryClip(ClipData.newPlainText(PARAM_DATA, params.getString(PARAM_DATA)));
            return Response2.SUCCESS;
        }
        if (ACTION_GET.equals(action)) {
            ClipData clip = clipboard.getPrimaryClip();
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null
                    : clip.getItemAt(0).coerceToText(context);
            JSONObject result = new JSONObject();
            result.put(PARAM_DATA, text == null ? "" : text.toString());
            return new Response2(result);
        }
        return super.invokeInner(request);
    }
}
