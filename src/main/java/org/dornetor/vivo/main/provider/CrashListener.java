/*
 * Logs a one-line description of an app when the crash handler reports a crash for its package,
 * taking the app info from the cache storage. For apps that are not collections, it adds the
 * current page name, path and route from the registered inspector provider when that page path has
 * a route in the app's router. Nothing is rethrown, so a failure here never reaches the crash
 * handler.
 */
package org.dornetor.vivo.main.provider;

import android.content.Context;
import android.text.TextUtils;

import org.brivirel.cache.CacheStorage;
import org.dornetor.crash.CrashHandler;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.sdk.util.SdkLogger;

/**
 * 崩溃事件监听对象
 */
public class CrashListener implements CrashHandler.Listener {

    private Context context;

    public CrashListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCrash(String pkgName, Throwable ex) {
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            AppInfo appInfo = null;
            CacheStorage appManager = CacheStorage.getInstance(context);
            // A package without a cache entry leaves appInfo null and ends below with a warning.
            if (appManager.hasCache(pkgName)) {
                appInfo = appManager.getCache(pkgName).getAppInfo();
            }
            // 找不到appInfo，这里将不继续处理
            if (appInfo == null) {
                SdkLogger.warn("CrashListenerImpl", "Failed to get AppInfo.");
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("appname = ").append(appInfo.getName()).append(" , pkgname = ").append(appInfo.getPackage())
                    .append(" , versionCode = ").append(appInfo.getVersionCode()).append(" , versionName = ").append(appInfo.getVersionName());
            if (!appInfo.isCollection()) {
                // 只有当前页面路径在路由中存在时才输出页面信息
                Object provider = ProviderManager.getDefault().getProvider("inspector");
                // The instanceof check also rejects a null or differently typed provider, in which
                // case no page details are logged.
                if (provider instanceof PageInspector) {
                    PageInspector pageInspector = (PageInspector) provider;
                    if (hasPageRoute(appInfo, pageInspector.getPagePath())) {
                        builder.append(" , currentPageName = ").append(pageInspector.getPageName()).append(" , currentPagePath = ")
                                .append(pageInspector.getPagePath()).append(" , currentPageRouteInfo = ")
                                .append(pageInspector.getPageRoute());
                    }
                }
            }
            SdkLogger.info("CrashListenerImpl", builder.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean hasPageRoute(AppInfo appInfo, String key) {
        boolean hasRoute = false;
        try {
            // Rechecked here so the helper on its own returns false for collections; a missing
            // route or any exception also gives false.
            if (!appInfo.isCollection()) {
                hasRoute = appInfo.getRouter().getPage(key) == null ? false : true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasRoute;
    }
}
