/*
 * Thin static wrapper over the RecognizeManager singleton, in which each method logs a line and
 * then delegates one call. It keeps no state of its own: binding, recognition and release all act
 * on the shared singleton. It always hands the SDK the application context rather than the given
 * context.
 */
package com.vivo.hybrid.game.feature.privately.jovi;

import android.content.Context;

import com.vivo.aivoice.recognizesdk.RecognizeListener;
import com.vivo.aivoice.recognizesdk.RecognizeManager;
import com.vivo.logging.LogUtils;

/**
 * 平台侧封装jovi API
 */
public class GameJoviStatusManager {
    private static final String TAG = "GameJoviStatusManager";

    public static boolean isSupport(Context context) {
        log("jovi isSupport");
        return RecognizeManager.getInstance().isAgentAvailable(context.getApplicationContext());
    }

    public static void init(Context context, String appId, RecognizeListener listener) {
        log("jovi init");
        RecognizeManager.getInstance().bindService(context.getApplicationContext(), appId, listener);
    }

    public static void start() {
        log("jovi start");
        RecognizeManager.getInstance().startRecognize();
    }

    public static void stop() {
        log("jovi stop");
        RecognizeManager.getInstance().stopRecognize();
    }

    public static boolean release() {
        log("jovi release");
        RecognizeManager.getInstance().unbindService();
        // Returns true whatever the unbind did, since unbindService's outcome is not checked.
        return true;
    }

    public static boolean release(String name) {
        // The name is logged as the message itself before the normal release.
        GameJoviStatusManager.log(name);
        return release();
    }

    public static void request(String command, boolean isLocal) {
        log("jovi request");
        // isLocal comes from the request's "isFloat" flag.
        RecognizeManager.getInstance().requestJovi(command, isLocal);
    }

    /**
     * 打印log
     */
    public static void log(String log) {
        LogUtils.logInfo(TAG, log);
    }
}
