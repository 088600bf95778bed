package org.brivirel.webviewfeature.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The "system.phone" feature: makePhoneCall opens the dialer with "phoneNumber" filled in; the
 * user places the call.
 */
public class PhoneFeature extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.phone";
    protected static final String ACTION_MAKE_PHONE_CALL = "makePhoneCall";
    protected static final String PARAM_PHONE_NUMBER = "phoneNumber";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        if (!ACTION_MAKE_PHONE_CALL.equals(request.getAction())) {
            return super.invokeInner(request);
        }
        String number = request.getParams().optString(PARAM_PHONE_NUMBER);
        if (TextUtils.isEmpty(number)) {
            return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "phoneNumber is required");
        }
        Activity activity = request.getHybridManager().getActivity();
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
        } catch (ActivityNotFoundException e) {
            return Response2.NOT_SUPPORTED;
        }
        return Response2.SUCCESS;
    }
}
