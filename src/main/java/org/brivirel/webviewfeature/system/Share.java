package org.brivirel.webviewfeature.system;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.share" feature: share hands the text "data" (with its "title" as the subject) to
 * the system's share chooser.
 */
public class Share extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.share";
    protected static final String ACTION_SHARE = "share";
    protected static final String PARAM_TITLE = "title";
    protected static final String PARAM_DATA = "data";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (!ACTION_SHARE.equals(request.getAction())) {
            return super.invokeInner(request);
        }
        JSONObject params = request.getParams();
        String data = params.optString(PARAM_DATA);
        if (TextUtils.isEmpty(data)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "data is required");
        }
        String title = params.optString(PARAM_TITLE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, data);
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Activity activity = request.getHybridManager().getActivity();
        activity.startActivity(Intent.createChooser(send, title));
        return Response2.SUCCESS;
    }
}
