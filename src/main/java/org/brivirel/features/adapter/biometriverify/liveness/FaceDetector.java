package org.brivirel.features.adapter.biometriverify.liveness;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;

import org.brivirel.features.adapter.biometriverify.liveness.callback.DetectCallback;
import org.brivirel.features.adapter.biometriverify.liveness.config.FaceConfig;
import org.brivirel.features.adapter.biometriverify.liveness.model.result.FaceResult;

/**
 * Stand-in for the device's silent-liveness face engine (a camera and a vendor model this build
 * does not have): a check started here ends at once with 1009, "device not support face detect"
 * (ErrorCodeMapper's code), and finds no face.
 */
public class FaceDetector {

    /** The engine is not on this device. */
    public static final int RESULT_NOT_SUPPORTED = 1009;

    private static final FaceDetector INSTANCE = new FaceDetector();

    public static FaceDetector getInstance() {
        return INSTANCE;
    }

    public void startDetect(Activity activity, SurfaceView preview,
                            final DetectCallback<FaceResult> callback, FaceConfig config) {
        Log.w("FaceDetector", "no face engine on this device");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDetectOver(RESULT_NOT_SUPPORTED, null);
            }
        });
    }
}
