package org.brivirel.bridge.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.LifecycleListener;

/**
 * Asks the user for run-time permissions on behalf of a page host. The system's permission dialog
 * pauses the activity, so the answer is read when the host resumes.
 */
public class DialogHelper {
    private static final int REQUEST_CODE = 0x4d50;
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    public void requestPermissions(final HybridManager hybridManager, final String[] permissions,
                                   final PermissionActionListener listener) {
        final Activity activity = hybridManager.getActivity();
        if (firstDenied(activity, permissions) < 0) {
            listener.onGranted();
            return;
        }
        hybridManager.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onHostResume() {
                hybridManager.removeLifecycleListener(this);
                int denied = firstDenied(activity, permissions);
                if (denied < 0) {
                    listener.onGranted();
                } else {
                    listener.onDenied(denied, !activity.shouldShowRequestPermissionRationale(permissions[denied]));
                }
            }
        });
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    private static int firstDenied(Activity activity, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }
        return -1;
    }
}
