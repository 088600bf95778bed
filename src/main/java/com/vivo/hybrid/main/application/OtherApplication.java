package com.vivo.hybrid.main.application;

import android.app.Application;

import com.vivo.hybrid.common.diagnostics.CrashSdkManager;
import com.vivo.hybrid.log.Logger;

/**
 * The application of the helper processes that run no runtime (services, providers): only crash
 * collection, set up with the wrapped application passed to the constructor.
 */
public class OtherApplication extends Application {
    private static final String TAG = "OtherApplication";

    private Application application;

    public OtherApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        CrashSdkManager.initAsync(application);
    }
}
