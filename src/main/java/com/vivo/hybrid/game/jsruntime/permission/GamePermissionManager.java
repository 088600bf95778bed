/*
 * Entry point for game permission requests: the system-level check runs first through
 * GameSystemPermissionManager, and its result decides whether the runtime's own per-game check and
 * dialogs follow. Callers see only a plain GamePermissionCallback. PermissionCallbackAdapterImpl
 * turns the richer adapter results into those two calls and records in
 * GameRuntimePermissionManager the permissions the user confirmed in dialogs. Both managers share
 * the static description table of GameRuntimePermissionManager.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import android.os.AsyncTask;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.GameCardUtils;

public class GamePermissionManager {
    private static final GamePermissionManager sInstance = new GamePermissionManager();

    public static GamePermissionManager getDefault() {
        return sInstance;
    }

    /**
     * Overwrites any earlier description for the same permission, so the last call wins.
     */
    public static void addPermissionDescription(String permission, int description) {
        GameRuntimePermissionManager.addPermissionDescription(permission, description);
    }

    public void requestPermissions(final GameRuntime context, final String[] permissions, final GamePermissionCallback callback) {
        GameSystemPermissionManager.getDefault().requestPermissions(context, permissions, new PermissionCallbackAdapterImpl(callback) {
            @Override
            public void onPermissionAccept(final GameRuntime runtime, String[] grantedPermissions, boolean promptDialog) {
                // Game cards stop after the system step. Other games go on to the runtime step
                // unless dialogs were already shown.
                if (GameCardUtils.isGameCard(runtime.getAppId())) {
                    if (promptDialog) {
                        super.onPermissionAccept(runtime, grantedPermissions, promptDialog);
                    } else {
                        // No dialog was shown, so nothing is recorded as granted. The callback
                        // runs on a pool thread, not the caller's thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPermissionAccept();
                            }
                        });
                    }

                } else {
                    if (promptDialog) {
                        super.onPermissionAccept(runtime, grantedPermissions, promptDialog);
                    } else {
                        // to show runtime permission dialog
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the original request, not grantedPermissions, so the
                                // runtime step checks every requested permission again.
                                GameRuntimePermissionManager.getDefault().requestPermissions(runtime, permissions,
                                        new PermissionCallbackAdapterImpl(callback));
                            }
                        });
                    }
                }
            }
        });
    }

    private static class PermissionCallbackAdapterImpl implements GamePermissionCallbackAdapter {
        private GamePermissionCallback callback;

        public PermissionCallbackAdapterImpl(GamePermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onPermissionAccept(GameRuntime context, String[] permissions, boolean promptDialog) {
            // Grants are stored only when promptDialog is true, that is, after the user confirmed
            // the dialogs. An accept without dialogs stores nothing.
            if (promptDialog) {
                grantPermissions(context, permissions);
            }
            callback.onPermissionAccept();
        }

        @Override
        public void onPermissionReject(GameRuntime context, String[] permissions) {
            // From GameRuntimePermissionManager this array holds the permissions confirmed before
            // a refusal, or null. grantPermissions skips null and empty arrays, so only those
            // earlier confirmations are stored.
            grantPermissions(context, permissions);
            callback.onPermissionReject();
        }

        private void grantPermissions(GameRuntime context, String[] permissions) {
            String packageName = context.getApplicationContext().getPackage();
            GameRuntimePermissionManager.getDefault().grantPermissions(packageName, permissions);
        }
    }
}
