// Stand-in for com.alipay.face.api.ZIMFacade of the ZIM face verification SDK, which no registry
// serves. Face scanning needs the SDK's camera and liveness engine, which are not here ("not
// supported"): there is no meta info, and every verification is answered, on the main thread, with
// code CODE_NOT_SUPPORTED.
package com.alipay.face.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class ZIMFacade {

    public static final int CODE_NOT_SUPPORTED = 1001;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void install(Context context) {
    }

    /** The device meta info the server needs; none here. */
    public static String getMetaInfos(Context context) {
        return null;
    }

    public void verify(String certifyId, boolean useVideo, Map<String, String> extParams, ZIMCallback callback) {
        if (callback == null) {
            return;
        }
        sHandler.post(() -> {
            ZIMResponse response = new ZIMResponse();
            response.code = CODE_NOT_SUPPORTED;
            response.reason = "face verification is not supported";
            callback.response(response);
        });
    }
}
