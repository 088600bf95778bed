package com.vivo.hybrid.game.runtime.realname.login;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The params every request of the verify-code and password login carries.
 */
public class GameLoginVerifyCodeContants {
    public static final String KEY_PKG_NAME = "pkgName";

    /** The game that asks for the login. */
    public static Map<String, String> getRequestParams(Context context, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_PKG_NAME, appId == null ? "" : appId);
        return params;
    }
}
