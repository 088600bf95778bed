package org.brivirel.bridge;

import android.app.Activity;

/** The activity side of a HybridManager as features see it: the activity and its result listeners. */
public class ActivityHost {

    private final HybridManager hybridManager;

    public ActivityHost(HybridManager hybridManager) {
        this.hybridManager = hybridManager;
    }

    public Activity getActivity() {
        return hybridManager.getActivity();
    }

    public HybridManager getHybridManager() {
        return hybridManager;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        hybridManager.register(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        hybridManager.unregister(listener);
    }

    /** The context of the app the manager runs, null before one is set. */
    public ApplicationContext2 getApplicationContext() {
        return hybridManager.getApplicationContext();
    }
}
