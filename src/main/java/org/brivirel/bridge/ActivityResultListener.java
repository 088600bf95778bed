package org.brivirel.bridge;

import android.content.Intent;

/**
 * LifecycleListener under the readable names the web-view features override: each host event
 * reaches the matching on... method, which does nothing unless overridden.
 */
public abstract class ActivityResultListener extends LifecycleListener {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onHostResume() {
        onResume();
    }

    @Override
    public final void onHostPause() {
        onPause();
    }

    @Override
    public final void onHostDestroy() {
        onDestroy();
    }

    @Override
    public final void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** A page of the app was visited (the page navigation of the app's engine tells it). */
    public void onPageVisited() {
    }

    /** The page that registered the listener was left for another page of the app. */
    public void onPageChange() {
    }
}
