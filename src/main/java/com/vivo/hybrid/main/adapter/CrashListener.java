/*
 * On a crash, logs one line identifying the crashed app and, when it can, the page that was
 * showing. App info comes from the package cache and is read only for installed packages. Page
 * details come from one of two named providers chosen by app type, and are added only if the
 * provider has the expected type and the reported page path resolves in the app. A package's
 * version is appended when it can be found, and any error during all this is caught so the
 * listener itself never throws.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import org.brivirel.cache.PackageCache;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.ProviderManager;

public class CrashListener implements org.brivirel.l.CrashListeners.Listener {
    private Context context;

    public CrashListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCrash(String packageName, final Throwable e) {
        // Catching Throwable keeps a failure while logging a crash from escaping into the crash
        // handling path.
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            PackageCache cacheManager2 = PackageCache.getInstance(context);
            BaseAppInfo appInfo = null;
            // Packages not in the cache, or whose info cannot be read, are only warned about and
            // nothing else is logged.
            if (cacheManager2.isInstalled(packageName)) {
                appInfo = cacheManager2.getCachedPackage(packageName).readAppInfo();
            }

            if (appInfo == null) {
                Logger.warn("CrashListenerImpl", "Failed to get AppInfo.");
                return;
            }

            StringBuilder builder = new StringBuilder();
            // Produces for example "appname = Demo , pkgname = com.example.demo , versionCode = 3
            // , versionName = 1.0".
            builder.append("appname = " + appInfo.getName() + " , "
                    + "pkgname = " + appInfo.getPackage() + " , "
                    + "versionCode = " + appInfo.getVersionCode() +  " , "
                    + "versionName = " + appInfo.getVersionName());


            // isWebApp() picks which provider supplies page details. If the provider is missing or of
            // another type, or the page is not loaded, only the basic identity line is logged.
            if (appInfo.isWebApp()) {
                ProviderManager providers = ProviderManager.getDefault();
                Object instance = providers.getProvider("chimera_inspector");
                if (!(instance instanceof org.brivirel.webviewapp.b.ChimeraInspector)) {
                    Logger.info("CrashListenerImpl", builder.toString());
                    return;
                }

                org.brivirel.webviewapp.b.ChimeraInspector chimeraInspector =
                    (org.brivirel.webviewapp.b.ChimeraInspector) instance;

                if (!isPageLoaded(appInfo, chimeraInspector.getPagePath())) {
                    Logger.info("CrashListenerImpl", builder.toString());
                    return;
                }

                builder.append(" , " + " , currentPagePath = " + chimeraInspector.getPagePath()
                        + " , " + "currentPageRouteInfo = "
                        + chimeraInspector.getRouteInfo());
            } else {
                ProviderManager providers = ProviderManager.getDefault();
                Object instance = providers.getProvider("inspector");
                if (!(instance instanceof PageTrackInspector)) {
                    Logger.info("CrashListenerImpl", builder.toString());
                    return;
                }

                PageTrackInspector inspector = (PageTrackInspector) instance;

                if (!isPageLoaded(appInfo, inspector.getPagePath())) {
                    Logger.info("CrashListenerImpl", builder.toString());
                    return;
                }

                builder.append(" , currentPageName = " + inspector.getPageName()
                        + " , currentPagePath = " + inspector.getPagePath()
                        + " , " + "currentPageRouteInfo = " + inspector.getPageKey());
            }

            // The version fields are appended only when package info is found; otherwise the line
            // is logged without them.
            android.content.pm.PackageInfo packageInfo =
                org.brivirel.common.utils.PackageHelper.getPackageInfo(context, "com.vivo.singularity", 16384);
            if (null != packageInfo) {
                builder.append(", v5VersionName = ").append(packageInfo.versionName).append(", V5VersionCode = ").append(packageInfo.versionCode);
            }

            Logger.info("CrashListenerImpl", builder.toString());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Web apps look the path up through BaseWebAppInfo.findPagePath, others through the router's
     * getPage; any exception from either lookup counts as not loaded.
     */
    private boolean isPageLoaded(BaseAppInfo appInfo, String path) {
        try {
            return appInfo.isWebApp()
                    ? ((org.brivirel.webviewapp.i.BaseWebAppInfo) appInfo).findPagePath(path) != null
                    : appInfo.getRouter().getPage(path) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
