/*
 * Carries everything about one quick-app launch request and answers launch questions about it
 * lazily; options are built through StartUpOptionsBuilder. Each derived value (app info, the
 * isInstalled flag, readiness, version, launch bundle, stat info, launch flag) is computed on
 * first access and cached in a field. Later calls therefore return the first answer even if the
 * package caches change. The answers chain: isReady fires a before-launch notification and
 * consults isInstalled and getAppInfo, while getVersionString, getInstallType and getLaunchMode
 * build on isReady. The builder fills running-task details into the request, defaults null fields
 * and redirects one legacy package id, carrying over its local storage and granted permissions.
 */
package com.vivo.hybrid.main.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.hybrid.AieHelper;
import com.vivo.hybrid.common.util.FileUtils2;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.application.LaunchAnimUtils;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.apps.PackageListManager;
import com.vivo.hybrid.main.processor.signtoken.SignToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StartUpOptions {
    // Marks an app info that has not been resolved yet; null means nothing is cached.
    private static final org.brivirel.model.BaseAppInfo EMPTY_APP = new org.brivirel.model.BaseAppInfo();
    private Context context;
    private Intent launchIntent;
    private String appId;
    private String caller;
    private String referrer;
    private String path;
    /**
     * Replaced by the builder's Bundle for built options; buildStatInfo reads requestType from it.
     */
    private Bundle extras = new Bundle();
    private Bundle requestExtras;
    private org.brivirel.e.LaunchSource request;
    private Map<String, String> params = new HashMap<>();
    private boolean rpk;
    /**
     * Set semantics drop duplicate listeners, and copy-on-write iteration means notifyLaunchFinish
     * walks a snapshot, so a listener added during notification is not called in that pass.
     */
    private Set<LaunchListener> listeners = new CopyOnWriteArraySet();
    private DispatcherUtils.BlockInfo statInfo;
    private int sequence = 0;
    private org.brivirel.model.BaseAppInfo appInfo = EMPTY_APP;
    private String versionString = null;
    private Integer cachedVersion = null;
    private Bundle launchBundle = null;
    private Intent resultIntent = null;
    /**
     * These Boolean caches use null for "not computed yet"; once set they are never reset.
     */
    private Boolean installed = null;
    private Boolean ready = null;
    private Boolean launchRequired = null;
    /**
     * Both constructors overwrite this with wall-clock milliseconds at construction.
     */
    private long startTime = -1;
    private SignToken signToken = null;

    private StartUpOptions() {
        startTime = System.currentTimeMillis();
    }

    private StartUpOptions(Context context, Intent launchIntent, String appId, String referrer,
                           String caller, String path, org.brivirel.e.LaunchSource request,
                           Bundle requestExtras, Bundle extras, boolean rpk, SignToken signToken) {
        this.context = context;
        this.launchIntent = launchIntent;
        this.appId = appId;
        this.caller = caller;
        this.referrer = referrer;
        this.path = path;
        this.request = request;
        this.requestExtras = requestExtras;
        this.extras = extras;
        this.rpk = rpk;
        this.startTime = System.currentTimeMillis();
        this.signToken = signToken;
    }

    public Context getContext() {
        return this.context;
    }

    public Intent getLaunchIntent() {
        return this.launchIntent;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getPath() {
        return this.path;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public Bundle getRequestExtras() {
        return this.requestExtras;
    }

    public org.brivirel.e.LaunchSource getRequest() {
        return this.request;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public boolean isRpk() {
        return this.rpk;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public SignToken getSignToken() {
        return this.signToken;
    }

    /**
     * Built once, so later changes to the request extras, the cached version or the sign token do
     * not reach the returned block info.
     */
    public DispatcherUtils.BlockInfo getStatInfo() {
        if (this.statInfo == null) {
            this.statInfo = this.buildStatInfo();
        }

        return this.statInfo;
    }

    public org.brivirel.model.BaseAppInfo getAppInfo() {
        // The lookup runs only while the sentinel is held; a null result is kept as well, because
        // equals on null is false, so a missing package is not looked up again.
        if (EMPTY_APP.equals(this.appInfo)) {
            String pkgName = this.getAppId();
            // Only a non-zero distribution status leads on to the package cache; status 0, or a
            // package the cache does not report as installed, leaves null.
            int installState = org.brivirel.distribution.DistributionManager.getInstance().getStatus(pkgName);
            if (installState != 0) {
                if (org.brivirel.cache.PackageCache.getInstance(this.getContext()).isInstalled(pkgName)) {
                    this.appInfo = org.brivirel.cache.PackageCache.getInstance(this.getContext()).getCachedPackage(pkgName).readAppInfo();
                } else {
                    this.appInfo = null;
                }
            } else {
                this.appInfo = null;
            }
        }

        return this.appInfo;
    }

    public void attachSource(Intent intent) {
        // Requires a non-null request; its report JSON is attached to the given intent, which is
        // then kept for getResultIntent.
        intent.putExtra("EXTRA_SOURCE", this.request.toReportJson().toString());
        this.resultIntent = intent;
    }

    public Intent getResultIntent() {
        return this.resultIntent;
    }

    public void useApplicationContext() {
        // Later package-cache, notifier and AieHelper calls use the application context from here
        // on; a null context throws.
        this.context = this.context.getApplicationContext();
    }

    public boolean isInstalled() {
        if (this.installed == null) {
            String pkgName = this.getAppId();
            // Read the same way as in getAppInfo, but not stored into appInfo.
            org.brivirel.model.BaseAppInfo cacheApp = null;
            int installState = org.brivirel.distribution.DistributionManager.getInstance().getStatus(pkgName);
            if (installState != 0) {
                if (org.brivirel.cache.PackageCache.getInstance(this.getContext()).isInstalled(pkgName)) {
                    cacheApp = org.brivirel.cache.PackageCache.getInstance(this.getContext()).getCachedPackage(pkgName).readAppInfo();
                }
            }

            // A package on the game list counts as installed; otherwise the cached app info's isGame()
            // decides, and with no cached info the answer stays false.
            this.installed = PackageListManager.getInstance().isGamePackage(pkgName);
            if (!this.installed && cacheApp != null) {
                this.installed = cacheApp.isGame();
            }
        }

        return this.installed.booleanValue();
    }

    public boolean isReady() {
        if (this.ready == null) {
            // Because ready is cached, the before-launch notification goes out only on the first
            // isReady call.
            this.notifyBeforeLaunch();
            this.ready = AppManager.getInstance().isAppReady(this.getAppId());
            // When isInstalled is false, readiness is cleared if AieHelper.needsForceUpdate
            // reports true for the cached app info; a null app info leaves AppManager's answer
            // unchanged.
            if (!this.isInstalled()) {
                this.ready = this.ready & !isAppInstalled(this.getContext(), this.getAppInfo());
            }
        }

        return this.ready.booleanValue();
    }

    public String getVersionString() {
        if (this.versionString == null) {
            // Example: ready with a cached version code of 1050 gives "1050"; not ready, or ready
            // with no app info, gives "-1".
            this.versionString = !this.isReady() ? "-1" : (this.getAppInfo() == null ? "-1" : String.valueOf(this.getAppInfo().getVersionCode()));
        }

        return this.versionString;
    }

    public int getVersion() {
        // Unlike getVersionString this reads the package cache directly, ignoring distribution
        // status and readiness; -1 is cached too, so a package cached later is not picked up.
        if (this.cachedVersion == null) {
            this.cachedVersion = -1;
            org.brivirel.cache.PackageCache cacheManager = org.brivirel.cache.PackageCache.getInstance(this.getContext());
            if (cacheManager.isInstalled(this.getAppId())) {
                org.brivirel.model.BaseAppInfo appInfo = cacheManager.getCachedPackage(this.getAppId()).readAppInfo();
                if (appInfo != null) {
                    this.cachedVersion = appInfo.getVersionCode();
                }
            }
        }

        return this.cachedVersion.intValue();
    }

    public Bundle getLaunchBundle() {
        if (this.launchBundle == null) {
            // Computed once from the context, app id, request and request extras present at the
            // first call.
            this.launchBundle = LaunchAnimUtils.getLaunchAnimOptions(this.getContext(), this.getAppId(), this.getRequest(), this.getRequestExtras());
        }

        return this.launchBundle;
    }

    public boolean shouldLaunch() {
        // True when the launch intent carries need_launch=false or the getExtras() map holds a
        // cache_task_type entry; a missing intent counts as need_launch=true. With need_launch
        // absent and no cache_task_type the result is false. Requires a non-null request.
        if (this.launchRequired == null) {
            boolean hasIntent = false;
            if (this.getLaunchIntent() != null) {
                hasIntent = this.getLaunchIntent().getBooleanExtra("need_launch", true);
            } else {
                hasIntent = true;
            }

            boolean hasCacheTask = false;
            // This reads the request's own extras map, not the options' getExtras() bundle; a null
            // request throws here.
            if (this.getRequest().getExtras() != null) {
                hasCacheTask = this.getRequest().getExtras().get("cache_task_type") != null;
            }

            this.launchRequired = !hasIntent || hasCacheTask;
        }

        return this.launchRequired.booleanValue();
    }

    public String getInstallType() {
        // Not ready: a missing AppItem or one not installed yields "install", an installed one
        // yields "update".
        if (this.isReady()) {
            return "";
        } else {
            AppItem appItem = AppManager.getInstance().getAppItem(this.getAppId());
            return appItem == null || !appItem.isInstalled() ? "install" : "update";
        }
    }

    public int getLaunchMode() {
        // 2 whenever isInstalled is true; otherwise 3 only when ready, the app info exists and its
        // isWebApp() is true, else 1.
        if (this.isInstalled()) {
            return 2;
        } else {
            // getAppInfo is resolved before isReady runs, so the app-info lookup happens even when
            // the result ends up 1.
            org.brivirel.model.BaseAppInfo appInfo = this.getAppInfo();
            return !this.isReady() || appInfo == null || !appInfo.isWebApp() ? 1 : 3;
        }
    }

    private void notifyBeforeLaunch() {
        // EXTRA_PATH is added whenever path is non-null; built options always have a path,
        // possibly "", because the builder replaces null with it.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP", this.getAppId());
        if (this.getPath() != null) {
            intent.putExtra("EXTRA_PATH", this.getPath());
        }

        // EXTRA_SOURCE is added only when isInstalled is false and a request exists.
        if (!this.isInstalled() && this.getRequest() != null) {
            intent.putExtra("EXTRA_SOURCE", this.getRequest().toReportJson().toString());
        }

        org.brivirel.l.LaunchNotifier.getInstance().notifyBeforeLaunch(this.getContext(), intent);
    }

    private static boolean isAppInstalled(Context context, org.brivirel.model.BaseAppInfo appInfo) {
        // A null app info gives false; otherwise the result is exactly AieHelper.needsForceUpdate
        // for the app's package and version code.
        return appInfo == null ? false : AieHelper.needsForceUpdate(context.getApplicationContext(), appInfo.getPackage(), appInfo.getVersionCode(), 0);
    }

    public int nextSequence() {
        // Post-increment per options object: the first call returns 0, the next 1, and so on.
        return this.sequence++;
    }

    /**
     * Relies on the request and its getParams() and getExtras() maps being non-null. Sign token fields are filled
     * only when a token was supplied; otherwise just isFromSignToken is set to "false".
     */
    private DispatcherUtils.BlockInfo buildStatInfo() {
        DispatcherUtils.BlockInfo blockInfo = new DispatcherUtils.BlockInfo();
        // Every block info built here has interceptType 1.
        blockInfo.interceptType = 1;
        blockInfo.rpkPackage = this.getAppId();
        blockInfo.sourcePkg = this.request.getPackageName();
        blockInfo.sourceType = this.request.getType();
        blockInfo.sourceChannel = this.request.getParams().get("channel");
        blockInfo.uri = this.request.getExtras().get("url_h5");
        blockInfo.h5CommonParams = this.request.getExtras().get("h5_common_params");
        // Comes from getVersion, so it is -1 when the package is not in the cache.
        blockInfo.rpkVersionCode = this.getVersion();
        blockInfo.quickAppStChannel = this.request.getExtras().get("quick_app_st_channel");
        blockInfo.isFromRpk = String.valueOf(this.isRpk());
        blockInfo.isFromUrlScheme = String.valueOf(this.request.isUrlScheme());
        blockInfo.urlSourcePkg = this.request.getExtras().get("urlSourcePkg");
        blockInfo.urlFocusedPkg = this.request.getExtras().get("urlFocusedPkg");
        blockInfo.urlFocusedAct = this.request.getExtras().get("urlFocusedAct");
        blockInfo.topRunningPkg = this.request.getExtras().get("topRunningPkg");
        blockInfo.topRunningAct = this.request.getExtras().get("topRunningAct");
        blockInfo.dqRequestType = this.getExtras().getString("requestType");
        // The request's full report JSON is stored as attribution next to the single extras picked
        // above.
        blockInfo.attribution = this.request.toReportJson().toString();
        if (this.signToken != null) {
            blockInfo.checkInformation = this.signToken.getRawJson();
            blockInfo.isFromSignToken = "true";
            blockInfo.hasBeenChecked = String.valueOf(this.signToken.isHasBeenChecked());
            blockInfo.checkResult = String.valueOf(this.signToken.isCheckPassed());
        } else {
            blockInfo.isFromSignToken = "false";
        }

        return blockInfo;
    }

    public boolean isValid() {
        // Only context and app id are checked; an empty app id fails like null, and each failure
        // is logged before returning false.
        if (this.context == null) {
            Logger.e("StartUpOptions", "invalid options context");
            return false;
        } else if (TextUtils.isEmpty(this.appId)) {
            Logger.e("StartUpOptions", "invalid options appId");
            return false;
        } else {
            return true;
        }
    }

    public void addLaunchListener(StartUpOptions.LaunchListener listener) {
        this.listeners.add(listener);
    }

    public void notifyLaunchFinish() {
        // Listeners run synchronously on the calling thread; an exception from one stops the
        // remaining ones.
        for (LaunchListener listener : this.listeners) {
            listener.onLaunchFinish();
        }

    }

    /**
     * Resolves each package's databases directory through InstalledAppContext; copying happens
     * only when the source database exists and the target does not, so target data is never
     * overwritten and permissions move only with a fresh copy. Once the target exists, later calls
     * do nothing.
     */
    private static void migrateLocalStorage(Context context, String from, String to) {
        org.brivirel.bridge.InstalledAppContext fromAppContext = new org.brivirel.bridge.InstalledAppContext(context.getApplicationContext(), from);
        org.brivirel.bridge.InstalledAppContext toAppContext = new org.brivirel.bridge.InstalledAppContext(context.getApplicationContext(), to);
        File fromFile = new File(fromAppContext.databasesDir(), "localStorage.db");
        File toFile = new File(toAppContext.databasesDir(), "localStorage.db");
        if (fromFile.exists() && !toFile.exists()) {
            FileUtils2.copyFile(fromFile, toFile);
            copyGrantedPermissions(context, from, to);
        }

    }

    private static void copyGrantedPermissions(Context context, String from, String to) {
        // Only permissions whose stored mode equals 0 are carried over; a null map from the store
        // means nothing is granted.
        Map<String, Integer> fromGrantedPermssions = org.brivirel.g.AppPermissionStore.getModes(context, from);
        ArrayList<String> toGrantedPermissions = new ArrayList();
        if (fromGrantedPermssions != null) {
            for (String permissionName : fromGrantedPermssions.keySet()) {
                if (fromGrantedPermssions.get(permissionName) == 0) {
                    toGrantedPermissions.add(permissionName);
                }
            }
        }

        // grant is called only when at least one permission qualifies, with all names in one
        // array; each name is also logged at error level.
        if (toGrantedPermissions.size() > 0) {
            String[] permissions = new String[toGrantedPermissions.size()];

            for (int i = 0; i < permissions.length; ++i) {
                permissions[i] = toGrantedPermissions.get(i);
                Logger.e("StartUpOptions", "GrantedPermission:" + permissions[i]);
            }

            org.brivirel.g.AppPermissionStore.grant(context, to, permissions);
        }

    }

    public interface LaunchListener {
        void onLaunchFinish();
    }

    public static class StartUpOptionsBuilder {
        Context context;
        Intent intent;
        String appId;
        String referrer;
        String caller;
        String path;
        org.brivirel.e.LaunchSource request;
        Bundle requestExtras;
        /**
         * Passed to the built options as-is, so two build() calls on one builder share this
         * Bundle.
         */
        Bundle extras = new Bundle();
        boolean rpk;
        private SignToken signToken;

        public StartUpOptionsBuilder() {
        }

        public StartUpOptions.StartUpOptionsBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setCaller(String caller) {
            this.caller = caller;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setRequest(org.brivirel.e.LaunchSource request) {
            this.request = request;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setRequestExtras(Bundle requestExtras) {
            this.requestExtras = requestExtras;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setRpk(boolean rpk) {
            this.rpk = rpk;
            return this;
        }

        public StartUpOptions.StartUpOptionsBuilder setSignToken(SignToken signToken) {
            this.signToken = signToken;
            return this;
        }

        private void fillTopRunning() {
            // Guarantees a request exists, so built options never hold a null request, which
            // shouldLaunch, attachSource and buildStatInfo depend on; with a null context no
            // running-task info is added.
            if (this.request == null) {
                this.request = new org.brivirel.e.LaunchSource();
            }

            TopActivityInfo.fillRunningTask(this.context, this.request);
        }

        public StartUpOptions build() {
            // Running-task info is captured before the app id redirect and the null defaults
            // below.
            this.fillTopRunning();
            if (this.requestExtras == null) {
                this.requestExtras = new Bundle();
            }

            // The old package id is redirected to its successor, carrying over local storage and permissions.
            if ("me.ele.miui".equals(this.appId)) {
                // Migration uses the builder's context and runs before the id swap; the old id
                // then becomes the caller, replacing any caller set earlier.
                migrateLocalStorage(this.context, "me.ele.miui", "me.ele.xyy");
                this.caller = this.appId;
                this.appId = "me.ele.xyy";
            }

            // Built options never have a null caller or path; referrer may still be null.
            if (this.caller == null) {
                this.caller = "";
            }

            if (this.path == null) {
                this.path = "";
            }

            return new StartUpOptions(this.context, this.intent, this.appId, this.referrer, this.caller, this.path, this.request, this.requestExtras, this.extras, this.rpk, this.signToken);
        }
    }
}
