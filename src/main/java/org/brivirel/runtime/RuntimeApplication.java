package org.brivirel.runtime;

import android.app.Application;

/**
 * Application of the runtime processes: once the framework's own setup is done, it hands itself to
 * the process-wide Runtime as the context the platform runs in. Subclasses set the runtime's flags
 * (lazy load) before calling super.onCreate().
 */
public class RuntimeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Runtime.getInstance().onCreate(this);
    }
}
