/*
 * Declares the callbacks through which offscreen code reports runtime readiness, errors, preview
 * and package results, snapshots and refreshes, on top of the inherited game root view runtime
 * callbacks.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.graphics.Bitmap;

import com.vivo.hybrid.game.GameRootView;

class OffscreenListeners {
    interface Listener extends GameRootView.GameRuntimeListener {
        void onRuntimeReady();

        void onError(Exception e);

        void onPreviewInfo(String packageName, String gameName, String iconUrl,
                           String orientation);

        void onSnapshot(Bitmap snapshot);

        void onPackageReady(String packageName, String gameName, String iconUrl,
                            String orientation);

        void onPackageFailed(int errorCode, int installStatus);

        void onRuntimeRefresh();

    }

}
