package org.brivirel.webviewfeature.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The "system.navigation" feature: navigateToQuickapp opens the quick app "pkgName" at its page
 * "path" through the platform's own link (hap://app/pkg/path), navigateBackQuickapp closes the
 * web-view app's screen, back to the app that opened it.
 */
public class Navigation extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.navigation";
    protected static final String PARAM_PKG_NAME = "pkgName";
    protected static final String PARAM_PATH = "path";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        final Activity activity = request.getHybridManager().getActivity();
        switch (request.getAction()) {
            case "navigateToQuickapp": {
                String pkg = request.getParams().optString(PARAM_PKG_NAME);
                if (TextUtils.isEmpty(pkg)) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "pkgName is required");
                }
                String path = request.getParams().optString(PARAM_PATH);
                Uri uri = Uri.parse("hap://app/" + pkg + (TextUtils.isEmpty(path) ? ""
                        : (path.startsWith("/") ? path : "/" + path)));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(activity.getPackageName());
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return new Response2(Response2.CODE_GENERIC_ERROR, "no quick app launcher");
                }
                return Response2.SUCCESS;
            }
            case "navigateBackQuickapp":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
                return Response2.SUCCESS;
            default:
                return super.invokeInner(request);
        }
    }
}
