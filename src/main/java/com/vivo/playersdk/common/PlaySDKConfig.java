package com.vivo.playersdk.common;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.util.Util;

/**
 * Process-wide settings of the player SDK, set up once with the application context.
 */
public class PlaySDKConfig {
    private static final String SDK_NAME = "PlayerSDK";
    private static volatile PlaySDKConfig instance;
    private Context context;
    private boolean debug = false;
    private boolean clearSurface = false;

    public static PlaySDKConfig getInstance() {
        if (instance == null) {
            synchronized (PlaySDKConfig.class) {
                if (instance == null) {
                    instance = new PlaySDKConfig();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Whether a player drops its surface on reset when the playback does not say.
     */
    public boolean shouldClearSurface() {
        return clearSurface;
    }

    public String getUserAgent() {
        return getDefaultUserAgent(SDK_NAME);
    }

    /**
     * "appId/versionName (Linux;Android x) ExoPlayerLib/..." once init has run; before that the
     * version is left out.
     */
    public String getDefaultUserAgent(String appId) {
        String name = appId == null || appId.isEmpty() ? SDK_NAME : appId;
        if (context != null) {
            return Util.getUserAgent(context, name);
        }
        return name + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
