package org.brivirel.webviewfeature.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The system.sharecontext feature behind a page's share button: buttonshare hands the title,
 * summary and page path the page gives to the system's share sheet.
 */
public class ShareExtension extends WebFeatureExtension {
    private static final String ACTION_BUTTON_SHARE = "buttonshare";

    @Override
    public String getFeatureName() {
        return "system.sharecontext";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (!ACTION_BUTTON_SHARE.equals(request.getAction())) {
            return Response2.NO_ACTION;
        }
        JSONObject params = request.getParams();
        String title = params.optString("title");
        if (TextUtils.isEmpty(title)) {
            title = request.getApplicationContext().getName();
        }
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        for (String key : new String[] {"summary", "path"}) {
            String value = params.optString(key);
            if (!TextUtils.isEmpty(value)) {
                text.append('\n').append(value);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Activity activity = request.getNativeInterface().getActivity();
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            return new Response2(Response2.CODE_GENERIC_ERROR, "no app to share with");
        }
        return Response2.SUCCESS;
    }
}
