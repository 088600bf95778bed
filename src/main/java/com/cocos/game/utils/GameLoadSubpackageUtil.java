/*
 * Passes the results of a subpackage download to native code through JNI, tagged with the root
 * given to setRoot. Every callback is dropped once the runtime is finishing. Success reports an
 * empty error string to native and then tells the runtime the subpackage name.
 */
package com.cocos.game.utils;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.JNI;
import com.vivo.hybrid.game.jsruntime.GameRuntime;

public class GameLoadSubpackageUtil implements CocosGameHandle.GameLoadSubpackageHandle {
    private String mRoot = "";
    private String mName = "";

    public void setRoot(String root, String name) {
        mRoot = root;
        mName = name;
    }

    @Override
    public void failure(String error) {
        if (GameRuntime.getInstance().isFinishing())
            return;
        JNI.onLoadSubpackageComplete(mRoot, error);
    }

    @Override
    public void success() {
        if (GameRuntime.getInstance().isFinishing())
            return;
        JNI.onLoadSubpackageComplete(mRoot, "");
        GameRuntime.getInstance().onLoadSubpackageComplete(mName);
    }

    @Override
    public void progress(long progress, long total) {
        if (GameRuntime.getInstance().isFinishing())
            return;
        // During a restart, only the final progress (progress equal to total) gets through.
        // Progress is also suppressed while the game is not in the foreground.
        if (GameRuntime.getInstance().getGameRootView() != null
                && GameRuntime.getInstance().getGameRootView().isRestart()
                && progress != total)
            return;
        if (!GameRuntime.getInstance().isGameFrontRunning())
                return;
        JNI.onLoadSubpackageProgressUpdate(progress, total);
    }
}
