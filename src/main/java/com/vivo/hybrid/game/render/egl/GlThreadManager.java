/*
 * Serves as the single monitor for all GlThreads. onThreadExit marks a thread exited and wakes
 * waiters, and notifyStateChange needs its caller to hold this lock.
 */
package com.vivo.hybrid.game.render.egl;

import com.vivo.logging.LogUtils;

public class GlThreadManager {
    private static String TAG = "GLThread-GLThreadManager";

    public GlThreadManager() {
    }

    public synchronized void onThreadExit(GlThread gLThread) {
        LogUtils.logWarning("GLThread", "exiting tid=" + gLThread.getId());
        gLThread.exited = true;
        notifyAll();
    }

    public void notifyStateChange(GlThread gLThread) {
        notifyAll();
    }

}
