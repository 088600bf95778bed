/*
 * Permission result callback that also carries the runtime, the affected permissions and whether
 * dialogs were shown.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import com.vivo.hybrid.game.jsruntime.GameRuntime;

public interface GamePermissionCallbackAdapter {
    void onPermissionAccept(GameRuntime runtime, String[] permissions, boolean promptDialog);

    void onPermissionReject(GameRuntime runtime, String[] permissions);
}
