/*
 * Provider that forwards every storage call to GamePermission together with its current context.
 * mEnableForbidden decides whether the show-forbidden flag comes from GamePermission or is always
 * set. initActivityContext switches to the given context, turns that choice off and registers
 * dialog descriptions.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import android.Manifest;
import android.content.Context;

import com.vivo.hybrid.game.runtime.R;

public class GameRuntimePermissionProviderImpl implements GameRuntimePermissionProvider {
    protected Context mContext;
    protected boolean mEnableForbidden;

    /**
     * Until initActivityContext runs, calls use the application context of the context passed
     * here.
     */
    public GameRuntimePermissionProviderImpl(Context context, boolean enableForbidden) {
        mContext = context.getApplicationContext();
        mEnableForbidden = enableForbidden;
    }

    /**
     * Later calls on this provider use this context as passed, without taking its application
     * context, and getPermissionFlag then always returns FLAG_SHOW_FORBIDDEN. The description
     * table is static, so entries added here apply to every later dialog.
     */
    public void initActivityContext(Context context) {
        mContext = context;
        mEnableForbidden = false;

        // These descriptions replace those of GameRuntimePermissionManager's table for the
        // permissions named here.
        GamePermissionManager.addPermissionDescription(Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.permission_desc_location);
        // For example, RECORD_AUDIO moves from permission_desc_record_audio to
        // permission_desc_microphone.
        GamePermissionManager.addPermissionDescription(Manifest.permission.RECORD_AUDIO,
                R.string.permission_desc_microphone);
        GamePermissionManager.addPermissionDescription(Manifest.permission.READ_PHONE_STATE,
                R.string.permission_desc_read_phone_state);
        GamePermissionManager.addPermissionDescription(Manifest.permission.WRITE_CALENDAR,
                R.string.permission_desc_write_calendar);
        GamePermissionManager.addPermissionDescription(Manifest.permission.CAMERA,
                R.string.permission_desc_camera);
        GamePermissionManager.addPermissionDescription(Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.permission_desc_storage);
        // Both storage permissions share one description.
        GamePermissionManager.addPermissionDescription(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_desc_storage);
    }

    @Override
    public int[] checkPermissions(String pkg, String[] permissions) {
        return GamePermission.checkPermissions(mContext, pkg, permissions);
    }

    @Override
    public void grantPermissions(String pkg, String[] permissions) {
        GamePermission.grantPermissions(mContext, pkg, permissions);
    }

    @Override
    public void rejectPermissions(String pkg, String[] permissions, boolean forbidden) {
        GamePermission.rejectPermissions(mContext, pkg, permissions, forbidden);
    }

    @Override
    public int getPermissionFlag(String name, String permission) {
        // With forbidden support on, the flag depends on GamePermission.shouldShowForbidden for
        // this package and permission. Otherwise the flag is always set.
        if (mEnableForbidden) {
            return GamePermission.shouldShowForbidden(mContext, name, permission)
                    ? GameRuntimePermissionProvider.FLAG_SHOW_FORBIDDEN : 0;
        }
        return GameRuntimePermissionProvider.FLAG_SHOW_FORBIDDEN;
    }
}
