/*
 * Answers the hybrid runtime's permission checks from PermissionStore combined with two in-memory
 * sets: permissions denied in this process and those marked forbidden. denyPermissions fills the
 * sets and stores the denial, and checkPermissions first drops from both sets anything the store
 * now holds with mode 0. onPermissionForbidden offers a forbidden permission a jump to a settings
 * screen. createPermissionDialog builds PermissionDialog instances, reports a trace when each one
 * shows, and hooks the page's destroy event once to clear the forbidden set. setDialogInfo
 * supplies the package and permission type used in those reports.
 */
package org.dornetor.vivo.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.brivirel.cache.CacheStorage;
import org.brivirel.cache.CacheEntry;
import org.dornetor.bridge.AppDataPaths;
import org.brivirel.bridge.HybridView;
import org.dornetor.bridge.LifecycleListener;
import org.dornetor.bridge.permission.PermissionDescriptions;
import org.brivirel.bridge.permission.PermissionProvider;
import org.dornetor.permission.PermissionStore;
import org.brivirel.runtime.RuntimeActivity;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.platform.adapter.R;

public class RuntimePermissionProvider implements PermissionProvider {

    private static final String[] EXCLUDED_MODELS = {"PD1415D"};

    /**
     * Set once a destroy listener is added for the current page, so later dialogs do not add
     * another; that listener resets it.
     */
    private boolean dialogShowing = false;
    private Context appContext;
    /**
     * Concurrent sets, so checks and updates from several threads need no extra locking.
     */
    private ConcurrentSkipListSet<String> forbiddenPermissions;
    private ConcurrentSkipListSet<String> deniedPermissions;

    public RuntimePermissionProvider(Context context) {
        // The application context is kept instead of the caller's, so the provider holds no
        // activity.
        this.appContext = context.getApplicationContext();
        forbiddenPermissions = new ConcurrentSkipListSet<>();
        deniedPermissions = new ConcurrentSkipListSet<>();
    }

    /**
     * Maps each runtime permission to the string resource that describes it. The three Bluetooth
     * permissions exist only from API level S, so they are registered only there, and they share
     * one description.
     */
    public void initPermissionDescriptions() {
        PermissionDescriptions.register(Manifest.permission.ACCESS_FINE_LOCATION, R.string.dornetor_permission_desc_precise_location);
        PermissionDescriptions.register(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.dornetor_permission_desc_approximate_location);
        PermissionDescriptions.register(Manifest.permission.GET_ACCOUNTS, R.string.dornetor_permission_desc_get_account);
        PermissionDescriptions.register(Manifest.permission.READ_SMS, R.string.dornetor_permission_desc_read_sms);
        PermissionDescriptions.register(Manifest.permission.RECORD_AUDIO, R.string.dornetor_permission_desc_microphone);
        PermissionDescriptions.register(Manifest.permission.READ_PHONE_STATE, R.string.dornetor_permission_desc_read_phone_state);
        PermissionDescriptions.register(Manifest.permission.WRITE_CALENDAR, R.string.dornetor_permission_desc_write_calendar);
        PermissionDescriptions.register(Manifest.permission.CAMERA, R.string.dornetor_permission_desc_camera);
        PermissionDescriptions.register(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.dornetor_permission_desc_read_storage);
        PermissionDescriptions.register(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.dornetor_permission_desc_write_storage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionDescriptions.register(Manifest.permission.BLUETOOTH_SCAN, R.string.dornetor_permission_desc_bluetooth);
            PermissionDescriptions.register(Manifest.permission.BLUETOOTH_CONNECT, R.string.dornetor_permission_desc_bluetooth);
            PermissionDescriptions.register(Manifest.permission.BLUETOOTH_ADVERTISE, R.string.dornetor_permission_desc_bluetooth);
        }
        SdkLogger.info("VivoRuntimePermissionProviderImpl","initPermissionDescription finish");
    }

    @Override
    public void denyPermissions(String pkg, String[] permissions, boolean forbidden) {
        // Every denied permission enters the denied set, and enters the forbidden set too when
        // forbidden is true. Both cases are written to the store with the value false.
        deniedPermissions.addAll(Arrays.asList(permissions));
        if (forbidden) {
            forbiddenPermissions.addAll(Arrays.asList(permissions));
        }
        PermissionStore.setPermissions(appContext, pkg, permissions, false);
    }

    @Override
    public void clearDeniedPermissions() {
        // Clears only the denied set; forbidden entries stay until a page is destroyed or the
        // store holds mode 0 for them.
        deniedPermissions.clear();
    }

    @Override
    public int[] checkPermissions(String pkg, String[] permissions) {
        // Runs first, so a permission the store now holds with mode 0 leaves both sets and is not
        // overridden below.
        syncPermissionModes(pkg);
        int[] result = PermissionStore.getPermissionModes(appContext, pkg, permissions);
        for (int i = 0; i < permissions.length; i++) {
            // The first denied or forbidden entry ends the loop. That index is set to 2 and the
            // other entries keep their stored modes. Without such entries the stored modes are returned.
            if (deniedPermissions.contains(permissions[i]) ||
                    forbiddenPermissions.contains(permissions[i])) {
                // E.g. checking [CAMERA, RECORD_AUDIO, READ_SMS] with stored modes [0, 1, 0] and
                // RECORD_AUDIO denied returns [0, 2, 0].
                result[i] = 2;
                return result;
            }
        }
        return result;
    }

    @Override
    public void onPermissionForbidden(final Activity activity, String permission) {
        // Only permissions in the forbidden set get the prompt; any other permission is logged and
        // ignored.
        if (!forbiddenPermissions.contains(permission)) {
            SdkLogger.info("VivoRuntimePermissionProviderImpl","permission is not forbidden");
            return;
        }
        // The cast requires the activity to be a RuntimeActivity; any other type throws
        // ClassCastException.
        final HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
        if (hybridView == null || hybridView.getHybridManager() == null) {
            SdkLogger.error("VivoRuntimePermissionProviderImpl","get no HybridView or HybridManager");
            return;
        }
        // The paths are read now, on the calling thread, and supply the package and name sent to
        // the settings screen.
        final AppDataPaths paths = hybridView.getHybridManager().getAppDataPaths();
        if (paths == null) {
            SdkLogger.error("VivoRuntimePermissionProviderImpl","applicationContext is null");
            return;
        }

        // Dialog work moves to the UI thread, where a destroyed or finishing activity is skipped,
        // since a dialog cannot be shown on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    SdkLogger.error("VivoRuntimePermissionProviderImpl","activity is destroyed or finishing");
                    return;
                }
                String message = appContext.getResources().getString(
                        R.string.dornetor_permission_forbidden_snackbar_content, "");
                Dialog dialog = RuntimePermissionProvider.this.createPermissionDialog(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            try {
                                Intent intent = new Intent();
                                // Starts the host package's settings activity as a new task, which
                                // starting from the application context requires; any failure,
                                // such as a missing activity, is logged.
                                ComponentName component = new ComponentName("com.vivo.hybrid", "com.vivo.hybrid.main.activity.QuickAppSettingActivity");
                                intent.putExtra("pkg", paths.getPackage());
                                intent.putExtra("pkgName", paths.getName());
                                intent.setComponent(component);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            } catch (Exception e) {
                                SdkLogger.error("VivoRuntimePermissionProviderImpl","jump to PermissionManagementActivity error", e);
                            }
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                }, true);
                dialog.show();
            }
        });
    }

    @Override
    public void removePermissions(String pkg, String[] permissions) {
        PermissionStore.removePermissions(appContext, pkg, permissions);
    }

    /**
     * setDialogInfo sets these, and they are read when a dialog shows and when a new dialog takes
     * its report info; every dialog this provider creates shares them.
     */
    public String packageName;
    public String permissionType;
    @Override
    public int setDialogInfo(String packageName, String permissionType) {
        this.packageName = packageName;
        this.permissionType = permissionType;
        return 1;
    }

    @Override
    public Dialog createPermissionDialog(final Activity activity, String message, DialogInterface.OnClickListener onClickListener, boolean showNoRemind) {
        PermissionDialog dialog = new PermissionDialog(activity);
        // Not cancelable, so the back key and outside taps do not close it.
        dialog.setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The fields are read when the dialog appears; the report is skipped when no
                // package is set or that package is not cached.
                if (packageName != null) {
                    CacheEntry cardPackage = CacheStorage.getInstance(activity).getCache(packageName);
                    if (cardPackage != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("rpk_package", cardPackage.getPackageName());
                        params.put("rpk_package_version", String.valueOf(cardPackage.getAppInfo().getVersionCode()));
                        params.put("permission_type", permissionType);
                        StatisticsReporter.reportTrace(activity, 5, "002|000|02|022", params, true);
                    }
                }
            }
        });

        // Adds at most one destroy listener per page; when it fires, it empties the forbidden set,
        // removes itself and lets the next dialog register again. If no manager is found, the flag
        // stays false and the next call tries again.
        if (!dialogShowing) {
            HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
            if (hybridView != null && hybridView.getHybridManager() != null) {
                dialogShowing = true;
                hybridView.getHybridManager().addLifecycleListener(new LifecycleListener() {
                    @Override
                    public void onDestroy() {
                        forbiddenPermissions.clear();
                        hybridView.getHybridManager().removeLifecycleListener(this);
                        dialogShowing = false;
                    }
                });
            } else {
                SdkLogger.error("VivoRuntimePermissionProviderImpl","get no HybridView or HybridManager");
            }
        }
        // Report info is copied into the dialog now, so later setDialogInfo calls do not change
        // what its button clicks report.
        dialog.setPermissionInfo(packageName, permissionType);
        dialog.setMessage(message);
        dialog.setHint(getDialogHint());
        // One listener serves both buttons and tells them apart by the which argument.
        dialog.setButtonListener(DialogInterface.BUTTON_POSITIVE, null, onClickListener);
        dialog.setButtonListener(DialogInterface.BUTTON_NEGATIVE, null, onClickListener);
        if (!showNoRemind) {
            dialog.hideNoRemindCheckBox();
        }
        return dialog;
    }

    // 已存储权限模式为0的权限，从禁止和拒绝集合中移除
    private void syncPermissionModes(String pkg) {
        // Mode 0 in the store clears a permission from both sets; any other mode leaves the sets
        // unchanged. E.g. stored {CAMERA: 0, READ_SMS: 2} with both in the denied set leaves only
        // READ_SMS there.
        Map<String, Integer> permissionModes = PermissionStore.queryPermissions(appContext, pkg);
        Iterator<Map.Entry<String, Integer>> iterator = permissionModes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() == 0 && forbiddenPermissions.contains(entry.getKey())) {
                forbiddenPermissions.remove(entry.getKey());
            }
            if (entry.getValue() == 0 && deniedPermissions.contains(entry.getKey())) {
                deniedPermissions.remove(entry.getKey());
            }
        }
    }

    private String getDialogHint(){
        String hint;
        // Picks the hint text by OS version: above 4.5 uses the first string, and 4.5 or below
        // uses the second, so 4.5 itself takes the else branch.
        if (SystemPropertiesUtils.getOsVersion() > 4.5) {
            hint = appContext.getResources().getString(R.string.dornetor_permission_dialog_hint);
        } else {
            hint = appContext.getResources().getString(R.string.dornetor_permission_dialog_hint_under_rom_4_5);
        }
        return hint;
    }
}
