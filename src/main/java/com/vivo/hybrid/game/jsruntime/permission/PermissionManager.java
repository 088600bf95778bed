/*
 * Package-private request contract, implemented by GameRuntimePermissionManager, that reports
 * through GamePermissionCallbackAdapter.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import com.vivo.hybrid.game.jsruntime.GameRuntime;

interface PermissionManager {
    public void requestPermissions(GameRuntime context, String[] permissions,
                                   GamePermissionCallbackAdapter callback);
}
