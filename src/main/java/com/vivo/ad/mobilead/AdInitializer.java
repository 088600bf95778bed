package com.vivo.ad.mobilead;

import android.content.Context;

import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.DeviceInfoProvider;

/**
 * The SDK's start: the device-info reader gets the context, the material folders are made off the
 * caller's thread, and the ad strategy is asked for.
 */
public class AdInitializer {

    private static class InstanceHolder {
        private static final AdInitializer INSTANCE = new AdInitializer();
    }

    public static AdInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        if (context != null) {
            DeviceInfoProvider.getInstance().setContext(context.getApplicationContext());
        }
        TaskExecutor.execute(new SafeRunnable() {
            @Override
            public void safelyRun() {
                AdUtils2.ensureMaterialDirs();
            }
        });
        GlobalConfig2.getInstance().requestStrategy();
    }
}
