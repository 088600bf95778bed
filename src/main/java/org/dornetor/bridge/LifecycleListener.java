package org.dornetor.bridge;

import android.content.Intent;

/**
 * A listener of the page host's lifecycle under the names the features of this bridge override.
 * It is an org.brivirel.bridge.LifecycleListener, so the host drives it: resume, pause, destroy
 * and activity results arrive through the core's hooks.
 */
public abstract class LifecycleListener extends org.brivirel.bridge.LifecycleListener {

    @Override
    public final void onHostResume() {
        onResume();
    }

    @Override
    public final void onHostPause() {
        onPause();
    }

    @Override
    public final void onHostStop() {
        onStop();
    }

    @Override
    public final void onHostDestroy() {
        onDestroy();
    }

    @Override
    public final void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onTrimMemory(int level) {
    }

    public void onPageChange() {
    }

    public void onRequest() {
    }
}
