package org.brivirel.webviewfeature;

import android.content.Context;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The "system.vibrate" feature: vibrateShort vibrates for 15 ms, vibrateLong for 400 ms, as the
 * game's vibrator feature does.
 */
public class Vibrator extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.vibrate";
    protected static final String ACTION_VIBRATE_SHORT = "vibrateShort";
    protected static final String ACTION_VIBRATE_LONG = "vibrateLong";

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        long duration;
        if (ACTION_VIBRATE_SHORT.equals(action)) {
            duration = 15;
        } else if (ACTION_VIBRATE_LONG.equals(action)) {
            duration = 400;
        } else {
            return super.invokeInner(request);
        }
        android.os.Vibrator vibrator = (android.os.Vibrator) request.getSource().getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return Response2.NOT_SUPPORTED;
        }
        vibrator.vibrate(duration);
        return Response2.SUCCESS;
    }
}
