package com.veldavan.face.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Plain stand-in for the face SDK's scan screen (the camera preview of the liveness check). The
 * face scan is a device this host does not have: the screen closes at once with no result.
 */
public class ToygerPortActivity extends Activity {
    private static final String TAG = "ToygerPortActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "face scan not supported on this device");
        setResult(RESULT_CANCELED);
        finish();
    }
}
