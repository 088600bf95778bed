// Stand-in for org.cocos2dx.lib.Cocos2dxRenderer of the Cocos game engine, which no registry serves.
// The engine is native code that does not run here ("not supported"): the render, surface, touch
// and lifecycle calls reach no engine and do nothing.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

    public static void nativeInit(int width, int height, String resourcePath) {
    }

    public static void nativeRender() {
    }

    public static void nativeOnSurfaceChanged(int width, int height) {
    }

    public static void nativeOnSurfaceSizeChange(int width, int height, float scaleX, float scaleY) {
    }

    public static void nativeOnGlSurfaceChange(boolean changed) {
    }

    public static void nativeRestart(int width, int height) {
    }

    public static void nativeRefresh() {
    }

    public static void nativeOnUIPause(boolean running) {
    }

    public static void nativeOnUIResume() {
    }

    public static void nativeOnSwitchMute() {
    }

    public static void nativeOnError(String location, String message, String stack) {
    }

    public static void nativeTouchesBegin(int id, float x, float y) {
    }

    public static void nativeTouchesEnd(int id, float x, float y) {
    }

    public static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) {
    }

    public static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
    }
}
