/*
 * Keeps the editor's process-wide settings in static fields: frame rate, sample rate, bitrate,
 * asset locations, the viewport ratio and a weakly held Android Context. A caller that changes one
 * of them, such as through setViewPortRatio, changes it for every other user in the process.
 */
package com.vivo.videoeditorsdk.videoeditor;

import android.content.Context;
import android.content.res.Resources;

import com.vivo.videoeditorsdk.a.FaceDetector;
import com.vivo.videoeditorsdk.util.Logger;

import java.lang.ref.WeakReference;

public final class EditorConfig {
    static boolean frcSupported;
    public static String assetsPath = "file:///android_asset/";
    public static String assetsPrefix = "assets:/";
    static String themeDir = "theme";
    /**
     * The default equals 16:9 (16 / 9 = 1.7777…), which getViewPortRatio and getAspectRatio both
     * return until setViewPortRatio is called.
     */
    static float viewPortRatio = 1.7777778F;
    static int bitrate = 128000;
    static boolean cacheEnabled = true;
    /**
     * Held weakly: getContext returns null once the Context is collected, and getResources then
     * throws NullPointerException. contextRef must be assigned before either is called.
     */
    static WeakReference<Context> contextRef;
    public static int frameRate = 25;
    public static int sampleRate = 48000;
    private static String logTag = "VideoEditorConfig";
    private static int viewPortMode = 1;
    private static FaceDetector audioConfig;

    public static float getAspectRatio() {
        return getViewPortRatio();
    }

    public static Context getContext() {
        return contextRef.get();
    }

    public static int getSampleRate() {
        return sampleRate;
    }

    public static Resources getResources() {
        return contextRef.get().getResources();
    }

    /**
     * Besides storing the ratio, this switches viewPortMode to 8, and nothing in this class sets
     * it back to its initial 1.
     */
    public static void setViewPortRatio(float ratio) {
        viewPortRatio = ratio;
        viewPortMode = 8;
        Logger.warn(logTag, "setViewPortRatio " + ratio);
    }

    public static float getViewPortRatio() {
        return viewPortRatio;
    }

    public static int getBitrate() {
        return bitrate;
    }

    public static FaceDetector getAudioConfig() {
        return audioConfig;
    }
}
