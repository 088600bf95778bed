/*
 * Lightweight runtime application that, after the base onCreate, registers only the menu-bar
 * shortcut and media notification providers on the default ProviderManager.
 */
package com.vivo.hybrid.main.application;

import android.app.Application;

import com.vivo.hybrid.main.adapter.MediaNotificationProviderImpl;
import com.vivo.hybrid.main.adapter.MenubarShortcutProvider;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeApplication;

public class PluginApplication extends RuntimeApplication {

    private Application application;

    public PluginApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onCreate() {
        // Providers are added after super.onCreate, under the same keys MainApplication uses for
        // them.
        super.onCreate();

        // Provider
        ProviderManager.getDefault()
                .addProvider("sysop",
                        new MenubarShortcutProvider());
        ProviderManager.getDefault()
                .addProvider("media_notification",
                        new MediaNotificationProviderImpl());
    }

}
