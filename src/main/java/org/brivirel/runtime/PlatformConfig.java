package org.brivirel.runtime;

import android.content.Context;

/**
 * Which package is the platform the runtime belongs to: the one set with setPlatform, else the
 * package of the runtime's own context.
 */
public class PlatformConfig {
    private static final PlatformConfig INSTANCE = new PlatformConfig();

    private volatile String platform;

    public static PlatformConfig getInstance() {
        return INSTANCE;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        if (platform != null) {
            return platform;
        }
        Context context = Runtime.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }
}
