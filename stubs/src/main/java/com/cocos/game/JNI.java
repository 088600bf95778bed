// Stand-in for com.cocos.game.JNI, the native bridge of the Cocos game engine. The native engine
// does not run here ("not supported"): scripts, callbacks and settings handed to it go nowhere,
// no image is loaded (nativeLoadImageData answers false), no log is kept (nativeGetLogs answers an
// empty array) and no text is measured (the line height answers 0).
package com.cocos.game;

import com.vivo.hybrid.game.jsruntime.ParamsObject;

public class JNI {

    public static void nativeSetAppEnv(String[] params) {
    }

    public static String[] nativeGetLogs() {
        return new String[0];
    }

    public static void nativeExit() {
    }

    public static boolean nativeLoadImageData(String file, String imgKey, boolean scaleOpen) {
        return false;
    }

    public static void nativeHandleJavaObjectCallBack(int javaObjectId, ParamsObject params,
            boolean keep) {
    }

    public static void executeVoidScript(String script) {
    }

    public static void executeVoidScriptWithPath(String path) {
    }

    public static void executeVoidFunction(String function, String[] args) {
    }

    public static void executeVoidObjectFunction(String function, ParamsObject params) {
    }

    public static void enableJsExceptionShow() {
    }

    public static float _onJniGetTextLineHeight(String fontStyle, String fontWeight, int fontSize,
            String fontFamily, String text) {
        return 0f;
    }

    public static void setGlVersion(int glVersion) {
    }

    public static void setVaoEnable(boolean enable) {
    }

    public static void setUnityEnable(boolean enable) {
    }

    public static void setIsFirstFrame(boolean isFirstFrame) {
    }

    public static void setTexImage2dCall(boolean call) {
    }

    public static void onExecuteAudioEngineStreamCallback(int audioId, int state) {
    }

    public static void onExecuteAudioEngineStreamPraparedCallback(int preloadIndex,
            boolean prepared, boolean shouldPlay, float duration, int errorCode, String errorMsg) {
    }

    public static void onExecuteAudioEngineStreamErrorCallback(int audioId, int preloadIndex,
            int errorCode, String errorMsg) {
    }

    public static void onAudioInterrupted() {
    }

    public static void onAudioInterruptedEnd() {
    }

    public static void onLoadSubpackageComplete(String root, String error) {
    }

    public static void onLoadSubpackageProgressUpdate(long progress, long total) {
    }
}
