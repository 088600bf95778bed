// Stand-in for org.cocos2dx.lib.Cocos2dxHelper of the Cocos game engine. The native engine does not
// run here ("not supported"): the context cannot be handed to it (nativeSetContext answers false)
// and the engine never counts as initialised.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetManager;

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

    /** The engine is not there to set up: it stays not initialised. */
    public static void initCocosEnvironment(Context context, String appId, Object appInfo) {
        sIsCocosInited = false;
    }

    public static boolean getIsCocosInited() {
        return sIsCocosInited;
    }

    public static void setIsCocosInited(boolean inited) {
        sIsCocosInited = inited;
    }
}
