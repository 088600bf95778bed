package com.vivo.hybrid.qgame.launcher.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vivo.hybrid.game.runtime.LauncherManager;
import com.vivo.logging.LogUtils;

/**
 * Answers launches of the landscape game activities ("...GameLauncherActivity$GameLand<n>");
 * the portrait ones go through LauncherActivity's client.
 */
public class QuickGameLauncherClient implements LauncherManager.LauncherClient {
    private static final String TAG = "QuickGameLauncherClient";
    private static final String GAME_LAND_CLASS = "com.vivo.hybrid.qgame.GameLauncherActivity$GameLand";
    private static final QuickGameLauncherClient INSTANCE = new QuickGameLauncherClient();

    public static QuickGameLauncherClient getInstance() {
        return INSTANCE;
    }

    @Override
    public String getPackage(Intent intent) {
        return intent.getStringExtra("EXTRA_APP");
    }

    @Override
    public boolean respond(Intent intent) {
        ComponentName comp = intent.getComponent();
        String cls = comp == null ? null : comp.getClassName();
        return cls != null && cls.startsWith(GAME_LAND_CLASS);
    }

    @Override
    public void launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError(TAG, "launch landscape game activity error", e);
        }
    }

    @Override
    public String getClassName(int launcherNum) {
        return GAME_LAND_CLASS + launcherNum;
    }
}
