package org.brivirel.webviewapp.a;

import android.os.SystemClock;
import android.util.Log;

/**
 * The web app engine's start record: onInitStart() when its init begins, onError(error) for each
 * engine error met on the way (the web kernel failing to load), onInitEnd() when the init ends;
 * the end logs the time taken and the errors met.
 */
public class WebAppEngineInitLog {
    private static final String TAG = "WebAppEngineInit";
    private static final WebAppEngineInitLog INSTANCE = new WebAppEngineInitLog();

    private long mBeginTime;
    private Throwable mError;

    public static WebAppEngineInitLog getInstance() {
        return INSTANCE;
    }

    public synchronized void onInitStart() {
        mBeginTime = SystemClock.elapsedRealtime();
        mError = null;
    }

    public synchronized void onError(Throwable error) {
        Log.e(TAG, "web app engine error", error);
        if (mError == null) {
            mError = error;
        } else {
            mError.addSuppressed(error);
        }
    }

    public synchronized void onInitEnd() {
        long cost = SystemClock.elapsedRealtime() - mBeginTime;
        if (mError == null) {
            Log.i(TAG, "web app engine inited, cost " + cost + "ms");
        } else {
            Log.w(TAG, "web app engine inited with error, cost " + cost + "ms: " + mError);
        }
    }
}
