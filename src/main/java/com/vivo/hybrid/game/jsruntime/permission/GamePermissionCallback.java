/*
 * Final accept-or-reject outcome delivered to the code that requested game permissions.
 */
package com.vivo.hybrid.game.jsruntime.permission;

public interface GamePermissionCallback {
    void onPermissionAccept();

    void onPermissionReject();
}
