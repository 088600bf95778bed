/*
 * Application entry point that hands its onCreate to the shared ApplicationDelegate after the
 * framework's own setup.
 */
package org.brivirel.vcard.runtime;

import android.app.Application;

public class RuntimeApplication extends Application {
    public RuntimeApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationDelegate.getInstance().onCreate(this);
    }
}
