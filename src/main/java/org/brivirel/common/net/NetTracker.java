package org.brivirel.common.net;

import android.util.Log;

/** Logs each address the platform's own code reaches, with the caller or action that reaches it. */
public class NetTracker {
    private static final String TAG = "NetTracker";

    private static class Holder {
        private static final NetTracker INSTANCE = new NetTracker();
    }

    public static NetTracker getInstance() {
        return Holder.INSTANCE;
    }

    /** Records that the caller or action named by tag reaches url. */
    public void record(String tag, String url) {
        Log.i(TAG, tag + " request network: " + url);
    }
}
