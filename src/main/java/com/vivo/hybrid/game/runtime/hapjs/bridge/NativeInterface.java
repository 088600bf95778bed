package com.vivo.hybrid.game.runtime.hapjs.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * What a feature may ask of the activity that runs it: the activity itself, its lifecycle, results
 * and permissions. The game runtime's GameNativeInterface answers each; this base has no activity.
 */
public class NativeInterface {
    protected final HybridManager mHybridManager;

    public NativeInterface(HybridManager hybridManager) {
        mHybridManager = hybridManager;
    }

    public Activity getActivity() {
        return null;
    }

    public void addLifecycleListener(LifecycleListener callback) {
    }

    public void removeLifecycleListener(LifecycleListener callback) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
    }

    public void requestPermissions(String[] permissions, int requestCode) {
    }
}
