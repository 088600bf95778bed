/*
 * Contract for a bridge to an app runtime: install and load checks, attach, prepare and release
 * steps, code handling, app path lookup and expiry checks.
 */
package com.vivo.hybrid.common.callbacks;

import android.content.Context;

public interface AppRuntimeBridge {

    boolean isInstalled();

    boolean isLoading();

    void attach(Context context);

    void prepare();

    void release();

    boolean isReady();

    boolean handleCode(int code, String message);

    String resolveAppPath(Context context, String pkgName, String appver, boolean hap, int type);

    boolean checkExpired(Context context, long expiredTime);
}
