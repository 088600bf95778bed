package org.brivirel.webviewapp.a;

import android.os.SystemClock;
import android.util.Log;

/**
 * The web app engine's start record: c() when its init begins, a(error) for each engine error met
 * on the way (the web kernel failing to load), b() when the init ends; the end logs the time taken
 * and the errors met.
 */
public class a_2 {
    private static final String TAG = "WebAppEngineInit";
    private static final a_2 INSTANCE = new a_2();

    private long mBeginTime;
    private Throwable mError;

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void c() {
        mBeginTime = SystemClock.elapsedRealtime();
        mError = null;
    }

    public synchronized void a(Throwable error) {
        Log.e(TAG, "web app engine error", error);
        if (mError == null) {
            mError = error;
        } else {
            mError.addSuppressed(error);
        }
    }

    public synchronized void b() {
        long cost = SystemClock.elapsedRealtime() - mBeginTime;
        if (mError == null) {
            Log.i(TAG, "web app engine inited, cost " + cost + "ms");
        } else {
            Log.w(TAG, "web app engine inited with error, cost " + cost + "ms: " + mError);
        }
    }
}
