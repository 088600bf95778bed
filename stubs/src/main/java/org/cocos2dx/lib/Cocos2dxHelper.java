// Stand-in for org.cocos2dx.lib.Cocos2dxHelper of the Cocos game engine. The native engine does not
// run here ("not supported"): the context cannot be handed to it (nativeSetContext answers false)
// and the engine never counts as initialised. Set up for a game screen, it reports the engine as
// not supported through the game runtime's dialog of an engine that cannot run (type 7).
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;

public class Cocos2dxHelper {

    public static String sFileDirectory;
    private static volatile boolean sIsCocosInited;

    public static boolean nativeSetContext(Context context, AssetManager assets) {
        return false;
    }

    public static void nativeSetApkPath(String path) {
    }

    public static void nativeSetAudioDeviceInfo(boolean effectSupported, int sampleRate, int bufferSize) {
    }

    /** The engine is not there to set up: it stays not initialised, and a game screen is told so. */
    public static void initCocosEnvironment(Context context, String appId, Object appInfo) {
        sIsCocosInited = false;
        if (context instanceof Activity) {
            GameRuntime.showExceptionDialog((Activity) context, 7,
                    "game engine not supported: its native libraries are not present (" + appId + ")");
        }
    }

    public static boolean getIsCocosInited() {
        return sIsCocosInited;
    }

    public static void setIsCocosInited(boolean inited) {
        sIsCocosInited = inited;
    }
}
