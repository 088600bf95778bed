/*
 * Adapts the bridge's NativeInterface to the game runtime. Each override hands activity lookup,
 * lifecycle listener registration, activity starts for results and permission requests to the
 * GameRuntime singleton instead of an instance field.
 */
package com.vivo.hybrid.game.jsruntime;

import android.app.Activity;
import android.content.Intent;

import com.vivo.hybrid.game.runtime.hapjs.bridge.HybridManager;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;
import com.vivo.hybrid.game.runtime.hapjs.bridge.NativeInterface;

public class GameNativeInterface extends NativeInterface {

    /**
     * Public construction always gives NativeInterface a null HybridManager through the private
     * constructor.
     */
    public GameNativeInterface() {
        this(null);
    }

    private GameNativeInterface(HybridManager hybridManager) {
        super(hybridManager);
    }

    @Override
    public Activity getActivity() {
        return GameRuntime.getInstance().getActivity();
    }

    @Override
    public void addLifecycleListener(LifecycleListener callback) {
        GameRuntime.getInstance().addLifecycleListener(callback);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener callback) {
        GameRuntime.getInstance().removeLifecycleListener(callback);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        GameRuntime.getInstance().startActivityForResult(intent, requestCode);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode) {
        GameRuntime.getInstance().requestPermissions(permissions, requestCode);
    }
}
