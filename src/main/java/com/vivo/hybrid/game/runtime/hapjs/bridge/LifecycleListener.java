package com.vivo.hybrid.game.runtime.hapjs.bridge;

import android.content.Intent;

/**
 * Receives the game activity's lifecycle from GameRuntime (and a page change from the features
 * that report one); every hook does nothing unless overridden.
 */
public abstract class LifecycleListener {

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

    public void onPageChange() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
    }
}
