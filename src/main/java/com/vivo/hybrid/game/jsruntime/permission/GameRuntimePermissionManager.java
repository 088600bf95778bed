/*
 * Runs the per-game permission step: it asks a GameRuntimePermissionProvider which requested
 * permissions are already accepted, need a prompt or are refused, and shows one confirmation
 * dialog at a time for those still needed. requestPermissions does the check on the calling thread
 * and then moves to the UI thread. There, showPermissionPrompt chains dialogs by index until the
 * last one is confirmed or one is cancelled. Results go to a GamePermissionCallbackAdapter; the
 * provider stores refusals itself, while grants come back through grantPermissions. A static map
 * from permission name to string resource supplies the dialog text, falling back to the system
 * permission label.
 */
package com.vivo.hybrid.game.jsruntime.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.CheckBox;

import com.vivo.hybrid.game.dialog.AuthorityRequestDialog;
import com.vivo.hybrid.game.feature.GameLifecycleListener;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.AbstractHybridFeature;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.runtime.GameProviderManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.RuntimeStatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRuntimePermissionManager implements PermissionManager {
    /**
     * Keyed by permission name, with string resource ids as values. It is shared by every caller
     * and changed by addPermissionDescription.
     */
    private static final Map<String, Integer> sPermissionDescriptions = new HashMap<>();

    static {
        sPermissionDescriptions.put("android.permission.ACCESS_FINE_LOCATION", R.string.permission_desc_location);
        sPermissionDescriptions.put("android.permission.RECORD_AUDIO", R.string.permission_desc_record_audio);
        sPermissionDescriptions.put("android.permission.READ_PHONE_STATE", R.string.permission_desc_read_phone_state);
    }

    public static void addPermissionDescription(String name, int id) {
        sPermissionDescriptions.put(name, id);
    }

    private static final GameRuntimePermissionManager sInstance = new GameRuntimePermissionManager();

    /**
     * Looked up once at construction and may be null. In that case requests are accepted without
     * any check and grants are dropped.
     */
    private GameRuntimePermissionProvider mProvider;

    public static GameRuntimePermissionManager getDefault() {
        return sInstance;
    }

    private GameRuntimePermissionManager() {
        mProvider = (GameRuntimePermissionProvider) GameProviderManager.getDefault().getProvider(GameRuntimePermissionProvider.NAME);
    }

    @Override
    public void requestPermissions(final GameRuntime gameRuntime, final String[] permissions, final GamePermissionCallbackAdapter callback) {
        if (mProvider == null) {
            callback.onPermissionAccept(gameRuntime, null, false);
            return;
        }
        final String pkg = gameRuntime.getApplicationContext().getPackage();
        int[] result = mProvider.checkPermissions(pkg, permissions);
        // A single forbidden entry refuses the whole request before any dialog, with null as the
        // permission list.
        if (hasForbiddenPermission(result)) {
            callback.onPermissionReject(gameRuntime, null);
            return;
        }
        // Example: permissions [A, B, C] with results [0, 1, 0] leave only [B] to ask about.
        final String[] ungrantedPermissions = filterUngrantedPermissions(permissions, result);
        if (ungrantedPermissions == null || ungrantedPermissions.length == 0) {
            callback.onPermissionAccept(gameRuntime, null, false);
            return;
        }
        // Dialogs have to be created on the UI thread, while the check above ran on the caller's
        // thread.
        gameRuntime.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPermissionPrompt(gameRuntime, ungrantedPermissions, callback, 0);
            }
        });
    }

    /**
     * Skips the provider call when there is no provider or nothing to grant, so a null list from a
     * reject path has no effect.
     */
    public void grantPermissions(String pkg, String[] permissions) {
        if (mProvider != null && permissions != null && permissions.length != 0) {
            mProvider.grantPermissions(pkg, permissions);
        }
    }

    /**
     * Walks result, not permissions, so the two arrays are expected to match index by index. Any
     * non-zero code counts as ungranted. Returns null rather than an empty array when everything
     * is accepted.
     */
    private String[] filterUngrantedPermissions(String[] permissions, int[] result) {
        List<String> ungrantedPermissions = new ArrayList<>();
        for (int i = 0; i < result.length; i++) {
            if (result[i] != 0) {
                ungrantedPermissions.add(permissions[i]);
            }
        }
        if (ungrantedPermissions.isEmpty()) {
            return null;
        }
        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    /**
     * Shows the dialog for permissions[index] and, on confirm, calls itself for index + 1, so only
     * one dialog is open at a time. Example with [A, B, C]: confirming A, B and then C accepts all
     * three with promptDialog true. Confirming A and then cancelling B rejects B in the provider
     * and reports [A] as the earlier confirmations, and C is never asked.
     */
    private void showPermissionPrompt(final GameRuntime gameRuntime, final String[] permissions,
                                      final GamePermissionCallbackAdapter callback, final int index) {
        final Activity activity = gameRuntime.getActivity();
        // A finishing activity cannot host a dialog, so the whole request is refused with no list.
        if (activity.isFinishing()) {
            callback.onPermissionReject(gameRuntime, null);
            return;
        }
        final ApplicationContext appContext = gameRuntime.getApplicationContext();
        final String message = getPermissionDescription(activity, appContext.getName(), permissions[index]);
        final String pkg = appContext.getPackage();
        final String permission = permissions[index];
        // Only the FLAG_SHOW_FORBIDDEN bit is tested, and the result is passed to the dialog as
        // its third constructor argument.
        final int flags = mProvider.getPermissionFlag(pkg, permission);
        final AuthorityRequestDialog dialog = createPermissionDialog(activity, message,
                (flags & GameRuntimePermissionProvider.FLAG_SHOW_FORBIDDEN) == GameRuntimePermissionProvider.FLAG_SHOW_FORBIDDEN);
        dialog.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RuntimeStatisticsManager.getDefault().recordPermissionPrompt(pkg,
                        permission, true, true);
                if (index < permissions.length - 1) {
                    showPermissionPrompt(gameRuntime, permissions, callback, index + 1);
                } else {
                    callback.onPermissionAccept(gameRuntime, permissions, true);
                }
            }
        });
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state comes from Checkable if the dialog implements it, otherwise
                // from a CheckBox with android.R.id.checkbox in the wrapped Dialog, and is false
                // if neither is found.
                final boolean isStopFuturePrompt;
                if (dialog instanceof Checkable) {
                    isStopFuturePrompt = ((Checkable) dialog).isChecked();
                } else if (dialog.getDialog() instanceof Dialog) {
                    View view = dialog.getDialog().findViewById(android.R.id.checkbox);
                    if (view instanceof CheckBox) {
                        isStopFuturePrompt = ((CheckBox) view).isChecked();
                    } else {
                        isStopFuturePrompt = false;
                    }
                } else {
                    isStopFuturePrompt = false;
                }
                RuntimeStatisticsManager.getDefault().recordPermissionPrompt(pkg,
                        permission, false, isStopFuturePrompt);
                // Only the cancelled permission is rejected in the provider, with the forbidden
                // argument set to the checkbox state.
                mProvider.rejectPermissions(pkg, new String[]{permission}, isStopFuturePrompt);
                // Copies the permissions before index, which the user had already confirmed. For
                // index 0 this is an empty array.
                String[] rejectedPermissions = Arrays.copyOf(permissions, index);
                callback.onPermissionReject(gameRuntime, rejectedPermissions);
            }
        });
        dialog.show();

        // Keeps the dialog in step with the activity: it is hidden on pause, shown again on the
        // next focus gain after a resume unless it was dismissed, and dismissed on destroy.
        GameLifecycleListener lifecycleListener = new GameLifecycleListener() {
            // Starts false, is set by onResume and is cleared by onPause, so focus changes while
            // paused never show the dialog again.
            private boolean mIsResume;

            @Override
            public void onDestroy() {
                dialog.dismiss();
            }

            @Override
            public void onPause() {
                if (dialog.getDialog() != null) {
                    dialog.getDialog().hide();
                }
                mIsResume = false;
            }

            @Override
            public void onResume() {
                mIsResume = true;
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                if (activity.isFinishing()) {
                    return;
                }

                // Show the dialog if have focused and to be resumed
                if (!mIsResume) {
                    return;
                }

                if (dialog.getDialog() != null && !dialog.getDialog().isShowing()
                        && !dialog.isDismissed()) {
                    dialog.show();
                }
            }
        };
        // Each dialog in the chain registers its own listener, and the dismiss listener below
        // removes it once that dialog is dismissed.
        gameRuntime.addLifecycleListener(lifecycleListener);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gameRuntime.removeLifecycleListener(lifecycleListener);
            }
        });
    }

    private AuthorityRequestDialog createPermissionDialog(Activity activity,
                                                          String message, boolean isStopFuturePrompt) {
        if (AbstractHybridFeature.isHostContextApplication() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            return new AuthorityRequestDialog(activity, message, isStopFuturePrompt);
        } else {
            return new AuthorityRequestDialog(activity, message, isStopFuturePrompt);
        }
    }

    /**
     * Builds the full dialog message by putting the app name and the permission description into
     * game_permission_dialog_message.
     */
    public String getPermissionDescription(Context context, String name, String permission) {
        Integer id = sPermissionDescriptions.get(permission);
        String desc = (id == null) ? getDefaultPermissionDescription(context, permission)
                : context.getString(id);
        return context.getString(R.string.game_permission_dialog_message, name, desc);
    }

    /**
     * Same lookup as above, without the app-name wrapper.
     */
    public String getPermissionDescription(Context context, String permission) {
        Integer id = sPermissionDescriptions.get(permission);
        return (id == null) ? getDefaultPermissionDescription(context, permission)
                : context.getString(id);
    }

    /**
     * Uses the system label of the permission. If the permission is unknown or has no label, the
     * raw permission name is returned.
     */
    private String getDefaultPermissionDescription(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        try {
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
            CharSequence description = permissionInfo.loadLabel(pm);
            if (description != null) {
                return description.toString();
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return permission;
    }

    /**
     * 2 is the value of MODE_REJECT. A null result counts as nothing forbidden.
     */
    private boolean hasForbiddenPermission(int[] result) {
        if (result == null) {
            return false;
        }
        for (int aResult : result) {
            if (aResult == 2) {
                return true;
            }
        }
        return false;
    }
}
