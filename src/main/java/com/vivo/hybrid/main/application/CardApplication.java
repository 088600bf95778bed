/*
 * Wraps a host Application passed in the constructor, and on creation hands that wrapped
 * application, not this instance, to the security SDK and crash SDK managers.
 */
package com.vivo.hybrid.main.application;

import android.app.Application;

import com.vivo.hybrid.common.data.SecuritySdkManager;
import com.vivo.hybrid.common.diagnostics.CrashSdkManager;

public class CardApplication extends Application {

    private Application application;

    public CardApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SecuritySdkManager.initAsync(application);
        CrashSdkManager.initAsync(application);
    }
}
