package org.brivirel.bridge.c;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.PermissionPrompt;
import org.brivirel.bridge.RunningApp;
import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's permissions of an app (a "hap.permission." or a system permission the platform
 * asks for on the app's behalf). getInstance() is the one instance; request(hybridManager, permissions, listener,
 * mode) asks the user for them one by one in the permission provider's dialog, unless all were
 * accepted before (mode 0) and the mode asks only the first time; one refused for good (mode 2)
 * refuses the request unasked.
 */
public class PlatformPermissions {
    private static final PlatformPermissions INSTANCE = new PlatformPermissions();
    private static final String SYSTEM_PERMISSION_PREFIX = "android.permission.";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static PlatformPermissions getInstance() {
        return INSTANCE;
    }

    public void request(final HybridManager hybridManager, final String[] permissions, final AppPermissionListener listener,
                  final PermissionPrompt.Mode mode) {
        final RunningApp app = new RunningApp(hybridManager);
        final AppPermissionProvider provider = ProviderManager.getDefault().getProvider("permission");
        final String pkg = app.getInstalledAppContext() == null ? null : app.getInstalledAppContext().packageName();
        if (provider == null || pkg == null || hybridManager.getActivity() == null) {
            listener.onRefused(app, new String[0]);
            return;
        }
        int[] states = provider.getPermissionModes(pkg, permissions);
        String forbidden = forbidden(permissions, states);
        if (forbidden != null) {
            // refused for good (switched off in the settings): the request is refused unasked
            provider.onPermissionForbidden(hybridManager.getActivity(), forbidden);
            listener.onRefused(app, new String[0]);
            return;
        }
        if (mode != PermissionPrompt.Mode.EVERY_TIME && allAccepted(states)) {
            accepted(hybridManager, app, provider, pkg, permissions, listener);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ask(hybridManager, app, provider, pkg, permissions, 0, new ArrayList<String>(), listener);
            }
        });
    }

    private void ask(final HybridManager hybridManager, final RunningApp app, final AppPermissionProvider provider,
                     final String pkg, final String[] permissions, final int index,
                     final List<String> granted, final AppPermissionListener listener) {
        if (index >= permissions.length) {
            accepted(hybridManager, app, provider, pkg, permissions, listener);
            return;
        }
        Activity activity = hybridManager.getActivity();
        if (activity.isFinishing()) {
            listener.onRefused(app, granted.toArray(new String[0]));
            return;
        }
        final String permission = permissions[index];
        String label = SystemPermissions.getInstance().getLabel(activity, permission);
        String appName = appName(activity, pkg);
        provider.setDialogInfo(pkg, permission);
        Dialog dialog = provider.createPermissionDialog(activity, permission, appName, appName + ": " + label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            granted.add(permission);
                            ask(hybridManager, app, provider, pkg, permissions, index + 1, granted, listener);
                        } else {
                            provider.onPermissionsDenied(app, new String[] {permission});
                            listener.onRefused(app, granted.toArray(new String[0]));
                        }
                    }
                }, true);
        dialog.show();
    }

    private void accepted(HybridManager hybridManager, RunningApp app, AppPermissionProvider provider, String pkg,
                          String[] permissions, AppPermissionListener listener) {
        provider.grantPermissions(pkg, permissions);
        provider.onPermissionsGranted(app, permissions);
        boolean systemGranted = true;
        for (String permission : permissions) {
            if (permission.startsWith(SYSTEM_PERMISSION_PREFIX) && !hybridManager.isPermissionGranted(permission)) {
                systemGranted = false;
            }
        }
        listener.onAccepted(app, permissions, systemGranted);
    }

    private static boolean allAccepted(int[] states) {
        if (states == null) {
            return false;
        }
        for (int state : states) {
            if (state != 0) {
                return false;
            }
        }
        return true;
    }

    /** The first permission refused for good (mode 2), null when none is. */
    private static String forbidden(String[] permissions, int[] states) {
        for (int i = 0; states != null && i < states.length && i < permissions.length; i++) {
            if (states[i] == 2) {
                return permissions[i];
            }
        }
        return null;
    }

    private static String appName(Activity activity, String pkg) {
        CacheEntry entry = CacheManager2.getInstance(activity).getEntry(pkg);
        AppInfo info = entry == null ? null : entry.getAppInfo();
        return info == null || info.getName() == null ? pkg : info.getName();
    }
}
