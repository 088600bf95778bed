package com.vivo.hybrid.game.runtime.hapjs.runtime;

import androidx.activity.ComponentActivity;
import android.content.Intent;
import android.content.res.Configuration;

import com.vivo.hybrid.game.runtime.ActivityHookManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity a game runs in: the game's dialogs register here to hear of configuration changes
 * (night mode, size) the activity handles itself. It owns a lifecycle its launcher reads.
 */
public class RuntimeActivity extends ComponentActivity {

    private final List<IConfigChangeCallBack> mConfigChangeCallBacks = new CopyOnWriteArrayList<>();

    public void registerConfigChangeCallBack(IConfigChangeCallBack callBack) {
        if (callBack != null && !mConfigChangeCallBacks.contains(callBack)) {
            mConfigChangeCallBacks.add(callBack);
        }
    }

    public void unregisterConfigChangeCallBack(IConfigChangeCallBack callBack) {
        if (callBack != null) {
            mConfigChangeCallBacks.remove(callBack);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IConfigChangeCallBack callBack : mConfigChangeCallBacks) {
            callBack.callBack(newConfig);
        }
    }

    /** The runtime's activity hooks see each start first (an ad screen goes to its slot's wrapper). */
    @Override
    public void startActivity(Intent intent) {
        if (!ActivityHookManager.onStartActivity(this, intent)) {
            super.startActivity(intent);
        }
    }
}
