/*
 * Passes its onCreate to the shared RuntimeApplicationDelegate after the framework's own setup.
 */
package com.vivo.hybrid.game.runtime;

import android.app.Application;

/**
 * Default implement for Quick App Application.
 */
public class RuntimeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeApplicationDelegate.getInstance().onCreate(RuntimeApplication.this);
    }
}
