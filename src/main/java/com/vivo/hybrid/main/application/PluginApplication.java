package com.vivo.hybrid.main.application;

import android.app.Application;

import org.dornetor.runtime.ProviderManager;
import org.dornetor.runtime.RuntimeApplication;
import org.dornetor.vivo.main.provider.MediaNotificationProviderImpl;
import org.dornetor.vivo.main.provider.SysOpProviderImpl;

/**
 * Lighter runtime for the plugin process that registers only the sysop and media_notification
 * providers.
 */
public class PluginApplication extends RuntimeApplication {

    private Application application;

    public PluginApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Provider
        ProviderManager.getDefault()
                .addProvider("sysop",
                        new SysOpProviderImpl());
        ProviderManager.getDefault()
                .addProvider("media_notification",
                        new MediaNotificationProviderImpl());
    }

}
