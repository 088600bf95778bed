package org.brivirel.bridge;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the lifecycle of the page host it is registered with (HybridManager.register / unregister). Each hook
 * does nothing unless overridden: onStart on start, onHostResume on resume, onHostPause on pause,
 * onHostStop on stop, onHostDestroy on destroy, onHostActivityResult on an activity result, onNewIntent on a new intent, onRequest on a new request to
 * the running app, onRequestPermissionsResult and onConfigurationChanged as the activity gets them.
 */
public abstract class HostLifecycleListener {

    public void onStart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onHostResume() {
    }

    public void onHostPause() {
    }

    public void onHostDestroy() {
    }

    public void onHostStop() {
    }

    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequest() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
