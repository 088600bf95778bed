/*
 * Keeps per-app runtime permission state in memory, backed by AppPermissionStore, and supplies the
 * prompts around it. getPermissionModes answers queries from the requested and granted caches, or
 * else from the store. It also saves each queried batch so onPermissionsGranted can fall back to
 * it, and grant and deny outcomes are logged through PermissionUsageModel. onPermissionForbidden
 * shows a throttled snackbar that links to a settings screen. createPermissionDialog builds the
 * request dialog and loads the app icon in the background, so setDialogInfo should run first to
 * set currentPackage. A host-destroy listener, registered once, resets the snackbar and most
 * caches.
 */
package com.vivo.hybrid.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torviria.widget.dialog.VAlertDialog;
import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.DeviceInfo;
import com.vivo.hybrid.common.util.FontUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.view.HybridSnackbar;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.storage.PermissionUsageModel;
import com.vivo.hybrid.platform.adapter.R;
import com.vivo.hybrid.util.SnackbarUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

import org.brivirel.bridge.HybridView;
import org.brivirel.bridge.RunningApp;
import org.brivirel.bridge.SimpleHostLifecycleListener;
import org.brivirel.bridge.InstalledAppContext;
import org.brivirel.bridge.c.SystemPermissionRequests;
import org.brivirel.bridge.c.SystemPermissions;
import org.brivirel.bridge.c.AppPermissionProvider;
import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.runtime.RuntimeActivity;
import org.brivirel.runtime.ConfigurationListeners;
import org.brivirel.runtime.NightModeChange;

public class RuntimePermissionProviderImpl implements org.brivirel.bridge.b.SettingsPermissionProvider, org.brivirel.bridge.permission.PermissionProvider {
    /**
     * Permissions already asked for. Any hit here makes getPermissionModes return 2 at once.
     * syncGrantedPermissions drops entries the store reports as 0, and clearRequestedPermissions
     * empties the set; host destroy does not clear it.
     */
    private ConcurrentSkipListSet<String> requestedPermissions;
    /**
     * Filled only by rejectPermissions when hasGranted is true. It is trimmed by
     * syncGrantedPermissions and cleared on host destroy.
     */
    private ConcurrentSkipListSet<String> grantedPermissions;
    /**
     * Holds the batch from the most recent getPermissionModes call, which onPermissionsGranted
     * falls back to.
     */
    private ConcurrentSkipListSet<String> pendingPermissions;
    /**
     * One snackbar is reused across forbidden-permission notices until the host is destroyed, when
     * both lifecycle listeners set it back to null.
     */
    private HybridSnackbar snackbar;
    /**
     * Static, so the 6 second throttle in onPermissionForbidden is shared by every instance, not
     * kept per app.
     */
    private static long lastSnackbarTime;
    /**
     * Permissions whose snackbar has actually been shown, so each appears at most once until host
     * destroy clears the set.
     */
    private ConcurrentSkipListSet<String> shownPermissions;
    /**
     * Package the dialog and icon loader work for. setDialogInfo writes it and the dialog's onShow
     * may overwrite it.
     */
    public String currentPackage;
    /**
     * Icon view of the most recently created dialog. The icon loader writes into whatever view
     * this holds when it finishes.
     */
    public ImageView rpkIconView;
    public HybridPermission permissionInfo;
    private Context appContext;
    /**
     * Guards registerHybridManagerCallback so its host-destroy listener is added once; the
     * listener resets the flag.
     */
    private boolean listenerRegistered = false;
    // 不展示Snackbar点击按钮的机型前缀
    private static final String[] excludedProductPrefixes = { "PD1415D" };

    /**
     * Keeps the application context rather than the passed one, so the long-lived provider holds
     * no activity.
     */
    public RuntimePermissionProviderImpl(Context context) {
        appContext = context.getApplicationContext();
        grantedPermissions = new ConcurrentSkipListSet<String>();
        // 避免重复申请
        requestedPermissions = new ConcurrentSkipListSet<String>();
        shownPermissions = new ConcurrentSkipListSet<String>();
        // 暂存需要申请的权限
        pendingPermissions = new ConcurrentSkipListSet<String>();
    }

    /**
     * Maps each platform permission to the string resource shown when it is requested. Tablets get
     * their own storage texts. The three Bluetooth permissions share one text and are registered
     * only on API level S and above, where they exist.
     */
    public void initPermissionDescriptions() {
        SystemPermissionRequests.registerDescription(Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.permission_desc_precise_location);
        SystemPermissionRequests.registerDescription(Manifest.permission.ACCESS_COARSE_LOCATION,
                R.string.permission_desc_approximate_location);
        SystemPermissionRequests.registerDescription(Manifest.permission.GET_ACCOUNTS, R.string.permission_desc_get_account);
        SystemPermissionRequests.registerDescription(Manifest.permission.READ_SMS, R.string.permission_desc_read_sms);
        SystemPermissionRequests.registerDescription(Manifest.permission.RECORD_AUDIO, R.string.permission_desc_microphone);
        SystemPermissionRequests.registerDescription(Manifest.permission.READ_PHONE_STATE, R.string.permission_desc_read_phone_state);
        SystemPermissionRequests.registerDescription(Manifest.permission.WRITE_CALENDAR, R.string.permission_desc_write_calendar);
        SystemPermissionRequests.registerDescription(Manifest.permission.CAMERA, R.string.permission_desc_camera);
        if (SystemPropertiesUtils.isTablet()) {
            SystemPermissionRequests.registerDescription(Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.permission_desc_read_storage_pad);
            SystemPermissionRequests.registerDescription(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_desc_write_storage_pad);
        } else {
            SystemPermissionRequests.registerDescription(Manifest.permission.READ_EXTERNAL_STORAGE,
                    R.string.permission_desc_read_storage);
            SystemPermissionRequests.registerDescription(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_desc_write_storage);
        }
        // Android 12 起添加蓝牙权限的描述
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SystemPermissionRequests.registerDescription(Manifest.permission.BLUETOOTH_SCAN,
                    R.string.permission_desc_bluetooth);
            SystemPermissionRequests.registerDescription(Manifest.permission.BLUETOOTH_CONNECT,
                    R.string.permission_desc_bluetooth);
            SystemPermissionRequests.registerDescription(Manifest.permission.BLUETOOTH_ADVERTISE,
                    R.string.permission_desc_bluetooth);
        }
        Logger.info("VivoRuntimePermissionProviderImpl", "initPermissionDescription finish");
    }

    // 记录已申请的权限
    @Override
    public void rejectPermissions(String pkg, String[] permissions, boolean hasGranted) {
        // Marks every permission as requested, so the next getPermissionModes for any of them
        // returns 2 without asking the store. The batch is then persisted through the store and
        // logged as not granted.
        requestedPermissions.addAll(Arrays.asList(permissions));
        if (hasGranted) {
            grantedPermissions.addAll(Arrays.asList(permissions));
        }
        org.brivirel.g.AppPermissionStore.reject(appContext, pkg, permissions, true);
        PermissionUsageModel.insertPermissionRecords(appContext, pkg, permissions, false);
    }

    // 清理申请缓存
    @Override
    public void clearRequestedPermissions() {
        requestedPermissions.clear();
    }

    /**
     * When any permission is in the requested or granted cache, the loop returns at once. Only
     * that index holds 2 and earlier and later slots stay 0. For example, with [CAMERA,
     * RECORD_AUDIO] where only RECORD_AUDIO is cached, the result is [0, 2].
     */
    @Override
    public int[] getPermissionModes(String pkg, String[] permissions) {
        // The pending set is replaced on every query, so it only holds the latest batch.
        // onPermissionsGranted uses it when a caller reports a grant without passing permissions.
        pendingPermissions.clear();
        pendingPermissions.addAll(Arrays.asList(permissions));
        int[] results = new int[permissions.length];
        // Syncs first, so a permission the store now reports as 0 leaves the caches and is
        // answered by the store instead of 2.
        syncGrantedPermissions(pkg);
        for (int index = 0; index < permissions.length; index++) {
            // 权限已申请过或已授权
            if (requestedPermissions.contains(permissions[index])
                    || grantedPermissions.contains(permissions[index])) {
                results[index] = 2;
                return results;
            }
        }
        // Only reached when nothing in the batch is cached; the store then decides every mode.
        return org.brivirel.g.AppPermissionStore.getModes(appContext, pkg, permissions);
    }

    /**
     * The activity must be a RuntimeActivity, since it is cast without a check. Without a
     * HybridManager or app context, nothing is shown or recorded.
     */
    @Override
    public void onPermissionForbidden(Activity activity, final String permission) {
        HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
        if(hybridView == null || hybridView.getHybridManager() == null) {
            Logger.warn("VivoRuntimePermissionProviderImpl", "get no HybridView or HybridManager");
            return;
        }
        final InstalledAppContext applicationContext = hybridView.getHybridManager().getHapContext();
        if(applicationContext == null) {
            Logger.warn("VivoRuntimePermissionProviderImpl", "applicationContext is null");
            return;
        }
        // Captured before posting, so the UI runnable and the usage record below use the same
        // package.
        final String pkg = applicationContext.packageName();

        // Snackbar work runs on the UI thread. The usage record after this block is written at
        // once, whether or not a snackbar ends up shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after the activity is gone, so views must not be built for a
                // finishing or destroyed activity.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    Logger.warn("VivoRuntimePermissionProviderImpl",
                            "activity is destroyed or finishing");
                    return;
                }
                // Registers the cache-reset listener here too, so state is cleared on host destroy
                // even when no dialog was ever created.
                registerHybridManagerCallback(activity);
                // Skips permissions already shown, so each appears at most once per host lifetime.
                if (shownPermissions.contains(permission)) {
                    Logger.warn("VivoRuntimePermissionProviderImpl", "showed");
                    return;
                }
                String permissionName = SystemPermissions.getInstance().getLabel(appContext, permission);
                String snackbarText = appContext.getResources().getString(
                    R.string.permission_forbidden_snackbar_content,
                    permissionName);
                // If another snackbar for this package is already visible, SnackbarUtils is handed
                // the permission instead. This instance's snackbar stays null, so the next call
                // checks again.
                if (snackbar == null) {
                    // 已存在Snackbar
                    if (SnackbarUtils.isSnackbarShowing(activity, pkg)) {
                        SnackbarUtils.showSnackbar(activity, permission);
                        return;
                    }
                    snackbar = HybridSnackbar.make(appContext,
                            ((RuntimeActivity) activity).getContentView(), snackbarText);
                    // Drops the reference when the host goes away, so a later host never reuses a
                    // snackbar tied to an old content view.
                    hybridView.getHybridManager().register(new SimpleHostLifecycleListener() {
                            @Override
                            public void onHostDestroy() {
                                hybridView.getHybridManager().unregister(this);
                                snackbar = null;
                            }
                        });
                }
                // The text is set on every call because a reused snackbar may still show an
                // earlier permission's label.
                snackbar.setText(snackbarText);
                // 不屏蔽SnackBar点击事件
                if (isSnackbarAllowed()) {
                    snackbar.setAction(
                        appContext.getResources().getString(
                            R.string.permission_forbidden_snackbar_click_text),
                            view -> jumpToPermissionManagement(applicationContext, permission,
                                pkg, view));
                }
                // Example: last shown at 10,000 ms and now 15,000 ms gives 5,000, which is not
                // over 6,000. Nothing is shown and the permission is not added to
                // shownPermissions, so a later call can still show it.
                if (System.currentTimeMillis() - lastSnackbarTime > 6 * 1000) {
                    snackbar.show();
                    lastSnackbarTime = System.currentTimeMillis();
                    shownPermissions.add(permission);
                }
                // The event is reported on each call that gets this far, shown or throttled. The
                // version is empty when appInfo is null.
                reportPermissionEvent(appContext, "00105|022",
                        permission, pkg, applicationContext.appInfo() != null
                                ? applicationContext.appInfo().getVersionName() : "");
            }

            // Opens the settings activity by explicit component, passing the package id and app
            // name. Failures are logged, not thrown, and the click event is reported in every
            // case.
            private void jumpToPermissionManagement(InstalledAppContext applicationContext,
                    String permission, String pkg, View view) {
                if (snackbar != null) {
                    try {
                        Intent intent = new Intent();
                        ComponentName cm = new ComponentName("com.vivo.hybrid",
                                "com.vivo.hybrid.main.activity.QuickAppSettingActivity");
                        intent.putExtra("pkg", applicationContext.packageName());
                        intent.putExtra("pkgName", applicationContext.appName());
                        intent.setComponent(cm);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the
                        // start uses the application context, not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("sourceFrom", 8);
                        intent.putExtra("wide_screen_fit_mode", WideScreenHelper.getWideScreenFitMode());
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        Logger.error("VivoRuntimePermissionProviderImpl",
                                "jump to PermissionManagementActivity error", e);
                    }
                } else {
                    Logger.warn("VivoRuntimePermissionProviderImpl",
                            "jump to PermissionManagementActivity error : snackbar is null");
                }
                reportPermissionEvent(appContext, "00107|022",
                        permission, pkg, applicationContext.appInfo() != null
                                ? applicationContext.appInfo().getVersionName() : "");
            }
        });
        // Each forbidden notice is logged as a not-granted use of that single permission.
        PermissionUsageModel.insertPermissionRecords(activity, pkg, new String[] { permission },
                false);
    }

    /**
     * A null request records nothing. If no permissions are passed and the pending batch is empty
     * too, the null or empty array goes on to PermissionUsageModel as it is.
     */
    @Override
    public void onPermissionsGranted(RunningApp request, String[] permissions) {
        if (request != null) {
            // 未传入权限时使用暂存的待申请权限
            if (permissions == null || permissions.length < 1) {
                ConcurrentSkipListSet<String> pending = this.pendingPermissions;
                if (pending != null && pending.size() > 0) {
                    // Copies first so the array size and the iteration see the same elements, even
                    // if getPermissionModes replaces the batch meanwhile.
                    ConcurrentSkipListSet<String> pendingCopy = this.pendingPermissions.clone();
                    String[] pendingArray = new String[pendingCopy.size()];
                    int index = 0;
                    Iterator<String> iterator = pendingCopy.iterator();
                    while (iterator.hasNext()) {
                        pendingArray[index] = iterator.next();
                        index++;
                    }
                    permissions = pendingArray;
                }
            }
            // Logged as granted under the package of the request's installed app.
            PermissionUsageModel.insertPermissionRecords(request.getActivity(), request.getInstalledAppContext().packageName(),
                    permissions, true);
        }
    }

    /**
     * Unlike onPermissionsGranted, there is no fallback to the pending batch; the array is logged
     * as given.
     */
    @Override
    public void onPermissionsDenied(RunningApp request, String[] permissions) {
        if (request != null) {
            PermissionUsageModel.insertPermissionRecords(request.getActivity(), request.getInstalledAppContext().packageName(),
                    permissions, false);
        }
    }

    @Override
    public void grantPermissions(String pkg, String[] permissions) {
        // Writes straight to the store without touching the in-memory caches.
        org.brivirel.g.AppPermissionStore.grant(appContext, pkg, permissions);
    }

    @Override
    public int setDialogInfo(String pkg, String permission) {
        // Saved for createPermissionDialog and PermissionIconLoader; the method always returns 1.
        currentPackage = pkg;
        return 1;
    }

    /**
     * Loads the current package's icon off the UI thread and shows it in the dialog. A weak
     * reference keeps the task from holding a finished activity; if the activity is gone by then,
     * no icon is loaded.
     */
    public class PermissionIconLoader extends AsyncTask<Void, Void, Drawable> {
        private WeakReference<Activity> activityRef;

        public PermissionIconLoader(Activity context) {
            activityRef = new WeakReference<Activity>(context);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            org.brivirel.cache.PackageCache cacheManager = org.brivirel.cache.PackageCache.getInstance(activity);
            // currentPackage is read at background time, so a later call to setDialogInfo can
            // change which icon loads.
            Uri iconThumb = cacheManager.isInstalled(currentPackage) ? cacheManager.getCachedPackage(currentPackage).readIconUri()
                    : null;
            if (iconThumb != null) {
                Bitmap bitmap = IconLoader.readIcon(activity, iconThumb);
                if (bitmap == null) {
                    return null;
                }
                RoundedBitmapDrawable drawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                // The radius scales with the bitmap, for example 0.3 × 96 px = 28.8 px.
                drawable.setCornerRadius(0.3f * bitmap.getWidth());
                return drawable;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showIcon(drawable);
        }

        /**
         * Does nothing for a null drawable, which covers an uninstalled package, a missing icon
         * URI or a failed decode.
         */
        protected void showIcon(Drawable drawable) {
            if (drawable != null) {
                if (rpkIconView != null) {
                    rpkIconView.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Builds but does not show the dialog. The header carries the permission icon, message,
     * description and the app icon loaded in the background. Both buttons share the caller's
     * listener, currentPackage and the configuration listener. Text colors are set on show and
     * again on night-mode change.
     */
    @Override
    public Dialog createPermissionDialog(final Activity activity, final String permission,
            final String displayName, final String participle,
            DialogInterface.OnClickListener listener, final boolean isAllow) {
        // May return null for a permission with no entry; the permission icon is then skipped, and
        // the PermissionDialogs text helpers receive null.
        permissionInfo = HybridPermission.getPermissinInfo(permission);
        // fos 11使用新样式弹框
        View dialogView = View.inflate(activity, R.layout.vivo_permission_dialog_fos_11,
                null);
        if (permissionInfo != null) {
            ImageView icon = (ImageView) dialogView.findViewById(R.id.per_icon);
            icon.setImageResource(permissionInfo.mIcon);
        }

        final TextView title = (TextView) dialogView.findViewById(R.id.title_text);
        title.setText(PermissionDialogs.getDialogMessage(activity, displayName, participle, permissionInfo));
        title.setTypeface(FontUtils.getTypeface(activity, 75, 0));
        final TextView desc = (TextView) dialogView.findViewById(R.id.perm_message);
        desc.setText(PermissionDialogs.getDescriptionText(activity, permissionInfo));
        rpkIconView = (ImageView) dialogView.findViewById(R.id.per_rpk_icon);
        // Started before the dialog is shown; the icon appears whenever loading completes.
        PermissionIconLoader loader = new PermissionIconLoader(activity);
        loader.execute();

        // 配置变化时刷新文字颜色
        final ConfigurationListeners.Listener configurationListener =
                new ConfigurationListeners.Listener() {
                    @Override
                    public void onConfigurationChanged(NightModeChange configurationInfo) {
                        // 只进行字体颜色刷新
                        title.setTextColor(activity.getResources()
                                .getColor(R.color.permission_dialog_title_color_fos_11));
                        desc.setTextColor(activity.getResources()
                                .getColor(R.color.permission_dialog_hint_message_color_fos_11));
                    }
                };

        // 使用新样式弹框
        VAlertDialog alertDialog = new VAlertDialogBuilder(activity, R.style.Custom_Vigour_VDialog_Alert)
                .setPositiveButton(
                        PermissionDialogs.getAcceptText(activity, permissionInfo),
                        new PermissionDialogs.PermissionClickListener(activity, listener, currentPackage,
                                permissionInfo, configurationListener))
                .setNegativeButton(
                        PermissionDialogs.getRejectText(activity, permissionInfo),
                        new PermissionDialogs.PermissionClickListener(activity, listener, currentPackage,
                                permissionInfo, configurationListener))
                .setCancelable(false)
                .setCustomTitle(dialogView)
                .create();
        // Colors are set here and not at build time, so they are resolved against the activity's
        // resources when the dialog appears.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                title.setTextColor(activity.getResources()
                        .getColor(R.color.permission_dialog_title_color_fos_11));
                desc.setTextColor(activity.getResources()
                        .getColor(R.color.permission_dialog_hint_message_color_fos_11));

                // Replaces the value from setDialogInfo with the package of the running activity,
                // which the trace below and later icon loads then use.
                if (activity instanceof RuntimeActivity) {
                    currentPackage = ((RuntimeActivity) activity).getPackage();
                }
                if (currentPackage != null) {
                    org.brivirel.model.BaseAppInfo appInfo = org.brivirel.cache.PackageCache.getInstance(activity).getCachedPackage(currentPackage)
                            .readAppInfo();
                    // The trace is skipped when the cached app info is missing.
                    if (appInfo != null) {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("rpk_package", appInfo.getPackage());
                        param.put("rpk_package_version", String.valueOf(appInfo.getVersionCode()));
                        param.put("permission_type", permission);
                        StatisticsReporter.reportTrace(activity, 5,
                                "002|000|02|022", param, true);
                    }
                }
            }
        });
        // 注册配置变化监听
        ConfigurationListeners.getRegistry().register(configurationListener);
        // Ensures the cache reset on host destroy is in place before the dialog can be used.
        registerHybridManagerCallback(activity);
        return alertDialog;
    }

    /**
     * The flag is set before the HybridView lookup. So a call that finds no HybridManager still
     * counts as the one registration until the flag is cleared.
     */
    public void registerHybridManagerCallback(final Activity activity) {
        // 只注册一次，回调时清理缓存状态
        if (listenerRegistered == true) {
            return;
        }
        listenerRegistered = true;
        HybridView hybridView = ((RuntimeActivity) activity).getHybridView();
        if(hybridView == null || hybridView.getHybridManager() == null) {
            Logger.warn("VivoRuntimePermissionProviderImpl", "get no HybridView or HybridManager");
            return;
        }

        hybridView.getHybridManager().register(new SimpleHostLifecycleListener() {
                @Override
                public void onHostDestroy() {
                    // Host destroy clears granted and shown permissions and the snackbar and
                    // allows re-registration. requestedPermissions and pendingPermissions are
                    // kept. The listener unregisters itself so it fires once.
                    grantedPermissions.clear();
                    listenerRegistered = false;
                    snackbar = null;
                    shownPermissions.clear();
                    hybridView.getHybridManager().unregister(this);
                }
            });
    }

    @Override
    public boolean attachToShownNotice(Activity activity, String packageName, Dialog dialog) {
        // A visible snackbar is checked first, then a notification permission dialog. The dialog
        // is attached to whichever is showing, and false means neither was found.
        if (SnackbarUtils.isSnackbarShowing(activity, packageName)) {
            SnackbarUtils.attachDialog(activity, dialog);
            return true;
        } else if (NotificationPermissionManager2.getInstance()
                .isPermissionDialogShowing(activity, packageName)) {
            NotificationPermissionManager2.getInstance().attachDialog(activity, dialog);
            return true;
        }
        return false;
    }

    // 同步权限状态，移除状态为0的权限缓存
    private void syncGrantedPermissions(String pkg) {
        // For example, if the store maps CAMERA to 0 and CAMERA is in both caches, it is removed
        // from both. Other values leave the caches unchanged.
        Map<String, Integer> permissionMap = org.brivirel.g.AppPermissionStore.getModes(appContext, pkg);
        for (Map.Entry<String, Integer> entry : permissionMap.entrySet()) {
            if (entry.getValue() == 0
                    && grantedPermissions.contains(entry.getKey())) {
                grantedPermissions.remove(entry.getKey());
            }
            if (entry.getValue() == 0
                    && requestedPermissions.contains(entry.getKey())) {
                requestedPermissions.remove(entry.getKey());
            }
        }
    }

    private void reportPermissionEvent(Context context, String event,
            String permission, String pkg, String version) {
        // For example, "android.permission.CAMERA" is reported as "CAMERA"; a name with no dot is
        // reported unchanged.
        if (!TextUtils.isEmpty(permission)) {
            // 只保留权限名的最后一段
            String[] permissionArray = permission.split("\\.");
            if (permissionArray.length > 1) {
                permission = permissionArray[permissionArray.length - 1];
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("package", pkg);
        params.put("rpk_version", version);
        params.put("permission", permission);
        StatisticsReporter.reportEvent(context, event, params, true);
    }

    // 判断当前机型是否展示Snackbar点击按钮
    private boolean isSnackbarAllowed() {
        // The first two underscore-separated fields are joined, for example "ABC_12_3" becomes
        // "ABC12". With fewer than two fields the build number is used whole.
        String buildNumber = DeviceInfo.getBuildNumber();
        if (!TextUtils.isEmpty(buildNumber)) {
            String[] versions = buildNumber.split("_");
            if (versions.length >= 2) {
                buildNumber = versions[0] + versions[1];
            } else {
                Logger.info("VivoRuntimePermissionProviderImpl",
                        "isShowSnackbarAction failed to get local product version");
            }
        } else {
            Logger.info("VivoRuntimePermissionProviderImpl",
                    "isShowSnackbarAction local product version is null");
        }
        int length = excludedProductPrefixes.length;
        String productVersion = buildNumber;
        // Each prefix is matched, ignoring case, against the same number of leading characters. A
        // build string shorter than a prefix is compared whole and so never matches it. An empty
        // build number always allows the action.
        if (!TextUtils.isEmpty(productVersion) && length > 0) {
            for (int i = 0; i < length; i++) {
                String prefixVersion = excludedProductPrefixes[i];
                int perfixLength = prefixVersion.length();
                String freezeVersion = productVersion;
                if (freezeVersion.length() >= perfixLength) {
                    freezeVersion = productVersion.substring(0, perfixLength);
                }
                if (freezeVersion.equalsIgnoreCase(prefixVersion)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int[] askAgain(final String pkg, String[] permissions) {
        // Always returns an empty array, whatever package or permissions are passed.
        return new int[0];
    }

}
