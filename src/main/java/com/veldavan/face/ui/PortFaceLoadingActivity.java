package com.veldavan.face.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Plain stand-in for the face SDK's loading screen, which opens the camera for a liveness check.
 * The face scan is a device this host does not have: the screen closes at once, and the SDK's
 * front (ZIMFacade, a stand-in too) answers that face detection is not supported.
 */
public class PortFaceLoadingActivity extends Activity {
    private static final String TAG = "PortFaceLoadingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "face scan not supported on this device");
        setResult(RESULT_CANCELED);
        finish();
    }
}
