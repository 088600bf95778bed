package org.brivirel.bridge.c;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.PermissionPrompt;
import org.brivirel.bridge.RunningApp;
import org.brivirel.runtime.ProviderManager;

/**
 * The system permissions side of the bridge: getInstance() is the one instance; getLabel(context, permission)
 * the name the user knows a permission by; request(app, permissions, listener, mode) asks the
 * system for them in the app's activity; recordGranted(pkg, permissions) records them as granted to the app.
 */
public class SystemPermissions {
    private static final SystemPermissions INSTANCE = new SystemPermissions();

    public static SystemPermissions getInstance() {
        return INSTANCE;
    }

    /** The permission's label from the system, or its last name part when the system has none. */
    public String getLabel(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            if (!TextUtils.isEmpty(label) && !permission.contentEquals(label)) {
                return label.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not a permission the system declares
        }
        int dot = permission.lastIndexOf('.');
        return dot >= 0 ? permission.substring(dot + 1) : permission;
    }

    /**
     * Asks the system for permissions in app's activity (SystemPermissionRequests): listener.onAccepted(app, permissions, true)
     * when all are held, listener.onRefused(app, none) on a refusal or without an activity to ask in. The
     * system asks while a permission is not held, whatever the mode.
     */
    public void request(final RunningApp app, final String[] permissions, final AppPermissionListener listener, PermissionPrompt.Mode mode) {
        HybridManager hybridManager = app == null ? null : app.getHybridManager();
        if (hybridManager == null || hybridManager.getActivity() == null) {
            listener.onRefused(app, new String[0]);
            return;
        }
        SystemPermissionRequests.getInstance().request(hybridManager, permissions, new SystemPermissionCallback() {
            @Override
            public void onAllGranted() {
                listener.onAccepted(app, permissions, true);
            }

            @Override
            public void onDenied(int requestCode, boolean neverAsk) {
                listener.onRefused(app, new String[0]);
            }
        });
    }

    /** Records permissions as granted to the app pkg, in the platform's permission provider. */
    public void recordGranted(String pkg, String[] permissions) {
        AppPermissionProvider provider = ProviderManager.getDefault().getProvider("permission");
        if (provider != null && !TextUtils.isEmpty(pkg)) {
            provider.grantPermissions(pkg, permissions);
        }
    }
}
