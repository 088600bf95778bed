package org.brivirel.bridge.c;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import org.brivirel.bridge.HybridManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The descriptions of system permissions, registered by the permission provider as it starts
 * (registerDescription(permission, resId)).
 */
public class SystemPermissionRequests {
    private static final Map<String, Integer> sDescriptions = new ConcurrentHashMap<>();

    public static void registerDescription(String permission, int descriptionRes) {
        sDescriptions.put(permission, descriptionRes);
    }

    /** The request code of the system permission dialog this manager opens. */
    public static final int REQUEST_CODE = 201;

    private static final SystemPermissionRequests INSTANCE = new SystemPermissionRequests();

    private final Map<Integer, SystemPermissionCallback> pending = new ConcurrentHashMap<>();
    private Activity requestActivity;

    public static SystemPermissionRequests getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for permissions in the activity of hybridManager: callback.onAllGranted() at once when all are
     * held, else after the system dialog grants them all (the activity hands its result to
     * onRequestPermissionsResult(requestCode, permissions, grantResults)); a refusal gives
     * callback.onDenied(REQUEST_CODE, neverAsk).
     */
    public void request(HybridManager hybridManager, String[] permissions, SystemPermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= hybridManager.isPermissionGranted(permission);
        }
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAllGranted();
            return;
        }
        // A request still open in a live activity keeps its dialog; one whose activity finished
        // gets no result and gives way.
        if (pending.containsKey(REQUEST_CODE) && requestActivity != null
                && !requestActivity.isFinishing()) {
            callback.onDenied(REQUEST_CODE, false);
            return;
        }
        requestActivity = hybridManager.getActivity();
        pending.put(REQUEST_CODE, callback);
        requestActivity.requestPermissions(permissions, REQUEST_CODE);
    }

    /** The system dialog's result, as the activity receives it. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SystemPermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            requestActivity = null;
            callback.onDenied(requestCode, false);
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                boolean neverAsk = requestActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !requestActivity.shouldShowRequestPermissionRationale(permissions[i]);
                requestActivity = null;
                callback.onDenied(requestCode, neverAsk);
                return;
            }
        }
        requestActivity = null;
        callback.onAllGranted();
    }
}
