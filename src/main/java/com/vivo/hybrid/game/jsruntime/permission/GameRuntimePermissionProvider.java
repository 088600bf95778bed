/*
 * Storage contract for per-game permission state: checkPermissions returns one MODE_* code per
 * permission, and getPermissionFlag returns bits tested against FLAG_SHOW_FORBIDDEN.
 */
package com.vivo.hybrid.game.jsruntime.permission;

public interface GameRuntimePermissionProvider {
    String NAME = "game_permission";

    int MODE_ACCEPT = 0;
    int MODE_PROMPT = 1;
    int MODE_REJECT = 2;

    int FLAG_SHOW_FORBIDDEN = 1;

    public int[] checkPermissions(String pkg, String[] permissions);

    public void grantPermissions(String pkg, String[] permissions);

    public void rejectPermissions(String pkg, String[] permissions, boolean forbidden);

    int getPermissionFlag(String name, String permission);
}
