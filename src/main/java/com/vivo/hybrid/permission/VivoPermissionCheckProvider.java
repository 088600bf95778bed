/*
 * Decides, for the runtime's PermissionCheckProvider, whether the current Binder caller may
 * proceed, judging by its uid; one shared instance is exposed through getInstance.
 */
package com.vivo.hybrid.permission;

import android.content.Context;
import android.os.Binder;

import com.vivo.hybrid.log.Logger;

import org.brivirel.runtime.PermissionCheckProvider;

/**
 * The host's own uid always passes. Any other uid must make isPlatformSigned(context, uid) return true and must
 * not belong to com.android.shell. A null context or any exception yields false.
 */
public class VivoPermissionCheckProvider extends PermissionCheckProvider {
    /**
     * The uid of this process, captured when the single instance is built.
     */
    private int hostUid = android.os.Process.myUid();

    public static VivoPermissionCheckProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean isCallerAllowed(Context context) {
        if(context != null) {
            try {
                // Outside an incoming Binder transaction this returns the process's own uid, which
                // matches hostUid.
                int callingUid = Binder.getCallingUid();
                if (this.hostUid == callingUid) {
                    return true;
                }

                // The shell check runs only after the signature check passes.
                if (isPlatformSigned(context, callingUid)
                        && !isCalledByShell(context, callingUid)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.d("VivoPermissionCheckProviderImpl", "verifyContentProvider failed.",  e);
            }
        }
            return false;
    }

    // 调用方 uid 是否属于 com.android.shell
    private boolean isCalledByShell(Context context, int callingUid) {
        if (context == null) {
            return false;
        }
        // A shared uid can map to several packages. If any of them is com.android.shell the caller
        // is rejected, and a null or empty result counts as not shell.
        String[] pkgs = context.getPackageManager().getPackagesForUid(callingUid);
        if (pkgs != null && pkgs.length != 0) {
            for (String pkg : pkgs) {
                if ("com.android.shell".equals(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class SingletonHolder {
        private static final VivoPermissionCheckProvider INSTANCE = new VivoPermissionCheckProvider();

        private SingletonHolder() {
        }
    }
}
