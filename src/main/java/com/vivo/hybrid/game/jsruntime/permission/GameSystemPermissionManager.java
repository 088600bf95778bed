package com.vivo.hybrid.game.jsruntime.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.bridge.LifecycleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The system's (Android's) side of a game's permission request: what the platform app already
 * holds is accepted at once; the rest is asked of the user through the game's activity, whose
 * answer arrives in onRequestPermissionsResult.
 */
public class GameSystemPermissionManager implements PermissionManager {

    private static final GameSystemPermissionManager sInstance = new GameSystemPermissionManager();
    /** Request codes of this manager, one per request, so that answers are not mixed up. */
    private static final AtomicInteger sRequestCode = new AtomicInteger(0x6000);

    public static GameSystemPermissionManager getDefault() {
        return sInstance;
    }

    @Override
    public void requestPermissions(final GameRuntime runtime, final String[] permissions,
            final GamePermissionCallbackAdapter callback) {
        Activity activity = runtime.getActivity();
        if (activity == null || permissions == null || permissions.length == 0) {
            callback.onPermissionAccept(runtime, null, false);
            return;
        }
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionAccept(runtime, null, false);
            return;
        }
        final int requestCode = sRequestCode.incrementAndGet();
        runtime.addLifecycleListener(new LifecycleListener() {
            @Override
            public void onRequestPermissionsResult(int code, String[] requested, int[] grantResults) {
                if (code != requestCode) {
                    return;
                }
                runtime.removeLifecycleListener(this);
                List<String> rejected = new ArrayList<>();
                for (int i = 0; i < requested.length; i++) {
                    if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        rejected.add(requested[i]);
                    }
                }
                if (rejected.isEmpty() && requested.length > 0) {
                    callback.onPermissionAccept(runtime, requested, true);
                } else {
                    callback.onPermissionReject(runtime, rejected.toArray(new String[0]));
                }
            }
        });
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }
}
