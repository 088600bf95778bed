/*
 * Detects whether an installed upslide package advertises hybrid support, persists that flag in
 * the default MMKV, and posts content-URI change notifications. initUpslideSupport does the
 * detection on the MMKV worker thread. isUpslideSupported reads only the persisted flag, so it
 * returns the last stored value (or false) until detection finishes. notifyRecents sends
 * notifications only while that stored flag is true.
 */
package com.vivo.hybrid.game.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.logging.LogUtils;

public class GameUpslideUtil {

    private static final String TAG = "GameUpslideUtil";

    private static boolean upslideChecked = false;
    private static boolean supportHybrid = false;

    public static boolean isUpslideSupported() {
        // This reads the persisted value, not the supportHybrid field. A value stored by an
        // earlier run of the process is therefore visible immediately.
        return MMKVUtils.getDefaultMMKV().decodeBool("support_upslide", false);
    }

    public static void initUpslideSupport(Application application) {
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
               try {
                   // If the package is not installed, createPackageContext throws. Nothing is
                   // encoded in that case, so any previously stored flag stays as it was.
                   Context anotherAPkgContext = application.createPackageContext("com.vivo.upslide", Context.CONTEXT_IGNORE_SECURITY);
                   Resources resources = anotherAPkgContext.getResources();
                   int resId = resources.getIdentifier("support_hybrid", "string", "com.vivo.upslide");
                   // getIdentifier returns 0 for a missing resource. Only the exact string "true"
                   // turns support on.
                   supportHybrid = resId > 0 && "true".equals(resources.getString(resId));
                   MMKVUtils.getDefaultMMKV().encode("support_upslide", supportHybrid);
               }catch (Exception e) {
                   LogUtils.logWtf(TAG, "support_hybrid:" + e);
                   e.printStackTrace();
               }
                // After a failure, this logs whatever supportHybrid already held, which is false
                // unless an earlier run set it.
                LogUtils.logWarning(TAG, "support_hybrid init:" + supportHybrid);
            }
        });
    }

    public static void initUpslide(Application application) {

    }

    public static void notifyRecents(final String className, final String appId, final Context context) {
        // Every condition must hold, including that className contains the case-sensitive
        // substring "hybrid". Otherwise the call does nothing.
        if (isUpslideSupported() && !TextUtils.isEmpty(appId) && context != null && !TextUtils.isEmpty(className) && className.contains("hybrid")) {
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.logInfo(TAG, "notifyRecents className:" + className + " appId:" + appId);
                        // className and appId are concatenated without escaping, so a "/" in
                        // either adds extra path segments to the URI.
                        Uri u = Uri.parse("content://com.vivo.hybrid.hybridData/appIdChange/" + className + "/" + appId);
                        context.getContentResolver().notifyChange(u, null);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "notifyRecents failed.", e);
                    }
                }
            });
        }
    }
}
