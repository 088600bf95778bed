/*
 * Process-wide singleton that starts the portrait or landscape EmptyActivity and relays its result
 * string to the registered Callback. After relaying, it drops itself so the next getInstance
 * starts fresh.
 */
package com.vivo.hybrid.game.feature.privately.vtouch;

import com.cocos.loopj.android.http.z;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

public class VTouchManagerProxy {

    private static VTouchManagerProxy sPayManagerProxy;

    private Callback mCallback;

    public static synchronized VTouchManagerProxy getInstance() {
        if (sPayManagerProxy == null) {
            sPayManagerProxy = new VTouchManagerProxy();
        }
        return sPayManagerProxy;
    }

    private VTouchManagerProxy() {

    }

    public VTouchManagerProxy launchActivity(String orientation) {
        // Landscape is used only when z.a(orientation) is false and the value equals "landscape"
        // ignoring case; every other case opens portrait.
        if (!z.a(orientation) && orientation.equalsIgnoreCase("landscape")) {
            EmptyActivity.launchLandscapeActivity(RuntimeApplicationDelegate.getInstance().getContext());
        } else {
            EmptyActivity.launchPortraitActivity(RuntimeApplicationDelegate.getInstance().getContext());
        }
        return this;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void callback(String result) {
        if (mCallback != null) {
            mCallback.vTouchCallback(result);
        }
        // Clearing the singleton also forgets mCallback, so setCallback is needed again before the
        // next launch.
        sPayManagerProxy = null;
    }
}
