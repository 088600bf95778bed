package org.brivirel.bridge;

import android.app.Activity;

/** What a feature may do with the activity of its page: reach it, and listen to its events. */
public class NativeInterface {

    private final HybridManager hybridManager;

    public NativeInterface(HybridManager hybridManager) {
        this.hybridManager = hybridManager;
    }

    public Activity getActivity() {
        return hybridManager.getActivity();
    }

    public void addListener(ab listener) {
        hybridManager.a(listener);
    }

    public void removeListener(ab listener) {
        hybridManager.b(listener);
    }
}
