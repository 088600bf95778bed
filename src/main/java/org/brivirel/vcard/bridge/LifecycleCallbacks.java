package org.brivirel.vcard.bridge;

import android.content.Intent;

/**
 * Listen to the lifecycle callback of the card.
 */
public abstract class LifecycleCallbacks {
    /**
     * Every callback is an empty default, so a subclass overrides only the events it needs.
     * Register it with HostProxy.addLifecycleListener and remove it with removeLifecycleListener.
     */
    public LifecycleCallbacks() {
    }

    /**
     * Get the callback when onPause() is called.
     */
    public void onPause() {
    }

    /**
     * Get the callback when onResume() is called.
     */
    public void onResume() {
    }

    /**
     * Get the callback when onStart() is called.
     */
    public void onStart() {
    }

    /**
     * Get the callback when onStop() is called.
     */
    public void onStop() {
    }

    /**
     * Get the callback when onDestroy() is called.
     */
    public void onDestroy() {
    }

    /**
     * Get the callback when onActivityResult() is called.
     * @param requestCode Request code
     * @param resultCode  Result code
     * @param data        Result data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Get the callback when onNewIntent() is called.
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * Get the callback when the page changes.
     */
    public void onPageChange() {
    }

    /**
     * Get the callback when onRequestPermissionsResult() is called.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
