/*
 * Recognises virtual mini-game package names by a fixed prefix or suffix, through a lazily created
 * singleton whose creation is guarded by a synchronized getInstance.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;

public class GameVirtualPkgManager {
    private static final String TAG = "GameVirtualPkgManager";

    private Context mContext;
    private static GameVirtualPkgManager sAppManager;

    public static synchronized GameVirtualPkgManager getInstance(){
        if (sAppManager == null) {
            sAppManager = new GameVirtualPkgManager();
        }
        return sAppManager;
    }

    private GameVirtualPkgManager(){
        mContext = RuntimeApplicationDelegate.getInstance().getContext();
    }

    /**
     * Returns false for null or empty input. Example: "com.demo.minigame" matches by suffix, while
     * "com.demo.game" matches neither rule.
     */
    public boolean isVirtualPkg(String packageName){
        if(TextUtils.isEmpty(packageName)){
            return false;
        }

        return packageName.startsWith("yinhe") || packageName.endsWith(".minigame");
    }

    private static final String MINI_GAME_START_FLAG = "yinhe";
    private static final String MINI_GAME_END_FLAG = ".minigame";
}
