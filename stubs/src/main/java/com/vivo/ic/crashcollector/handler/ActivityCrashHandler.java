// Stand-in for com.vivo.ic.crashcollector.handler.ActivityCrashHandler of the vendor crash collector
// SDK: told which activity lifecycle message of the main thread failed (the caller rethrows).
package com.vivo.ic.crashcollector.handler;

import android.os.Message;
import android.util.Log;

public abstract class ActivityCrashHandler {

    private static final String TAG = "ActivityCrashHandler";

    protected void onError(String stage, Message msg) {
        Log.e(TAG, getClass().getSimpleName() + ": " + stage + " failed, what=" + msg.what + " obj=" + msg.obj);
    }

    public void onLaunchActivityError(Message msg) {
        onError("launch", msg);
    }

    public void onPauseActivityError(Message msg) {
        onError("pause", msg);
    }

    public void onStopActivityError(Message msg) {
        onError("stop", msg);
    }

    public void onResumeActivityError(Message msg) {
        onError("resume", msg);
    }
}
