package org.brivirel.smartprogram.shortcut;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import org.brivirel.common.utils.SignatureUtils;
import org.brivirel.runtime.Runtime;

/**
 * Who may add a quick app's desktop shortcut through InstallShortcutProvider. The default policy
 * serves hosts signed with the platform's own signature; a host that names itself as the source
 * may add the shortcut of any quick app; no other source is listed.
 */
public class ShortcutPolicy {
    private static final String TAG = "ShortcutPolicy";

    private static volatile ShortcutPolicy sDefault;

    public static ShortcutPolicy getDefault() {
        if (sDefault == null) {
            synchronized (ShortcutPolicy.class) {
                if (sDefault == null) {
                    sDefault = new ShortcutPolicy();
                }
            }
        }
        return sDefault;
    }

    /** Whether a host with the signature digest sign may call the provider. */
    public boolean isHostSignAllowed(String sign) {
        return !TextUtils.isEmpty(sign) && TextUtils.equals(sign, getPlatformSign());
    }

    /** Whether sourcePkg may have the shortcut of quickAppPkg added though it is not the caller. */
    public boolean isAllowed(String sourcePkg, String quickAppPkg) {
        return false;
    }

    /** Whether a caller that names itself as the source may add the shortcut of quickAppPkg. */
    public boolean isQuickAppAllowed(String quickAppPkg) {
        return !TextUtils.isEmpty(quickAppPkg);
    }

    private String getPlatformSign() {
        Context context = Runtime.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return info.signatures == null || info.signatures.length == 0 ? null
                    : SignatureUtils.getSignDigest(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no platform signature", e);
            return null;
        }
    }
}
