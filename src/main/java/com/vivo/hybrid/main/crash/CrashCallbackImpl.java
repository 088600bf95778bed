/*
 * Builds the extra JSON attached to a crash report. It starts from the extra params already
 * registered with the crash collector and adds details of the quick app running in this process.
 * With no running app it returns an empty string. Otherwise it adds the app's name, versions,
 * thread and crash type, then the current page from an inspector provider whose kind depends on
 * whether the app is a web app. If the app info, inspector or page cannot be found, it returns the
 * JSON built so far, so later fields are absent.
 */
package com.vivo.hybrid.main.crash;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.hybrid.common.diagnostics.OperationTracker;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.adapter.PageTrackInspector;
import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.utils.OnCrashCallBack;

import org.brivirel.cache.PackageCache;
import org.brivirel.common.utils.PackageHelper;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.b.ChimeraInspector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃回调
 *
 */
public class CrashCallbackImpl implements OnCrashCallBack {

    /**
     * Used for the package cache and for package-version lookups.
     */
    private Application application;

    public CrashCallbackImpl(Application application) {
        this.application = application;
    }

    @Override
    public String onCrashCallBack(String crashtype, String carshStack, Thread thread) {
        JSONObject jsonObject;
        try {
            // 获取到埋点系统添加的 crashParams
            String crashParams = CrashCollector.getInstance().getInitParam().getInitExtraParams().getExtraParams();
            // Unparseable params fall back to an empty object, so the app fields can still be
            // added.
            jsonObject = new JSONObject(crashParams);
        } catch (JSONException e) {
            Logger.error("HybridCrashCallback", "json解析失败", e);
            jsonObject = new JSONObject();
        }

        // Without this property the crash is not tied to an app, and nothing is returned, not even
        // the collector's own params.
        String runtimePkg = System.getProperty("runtime.app");
        if (TextUtils.isEmpty(runtimePkg)) {
            return "";
        }
        try {
            jsonObject.put("rpk_package", runtimePkg);
            BaseAppInfo info = null;
            PackageCache packageCache = PackageCache.getInstance(application);
            // Only installed packages are read. Otherwise info stays null, and the return below
            // keeps only rpk_package and the collector params.
            if (packageCache.isInstalled(runtimePkg)) {
                info = packageCache.getCachedPackage(runtimePkg).readAppInfo();
            }
            if (info == null) {
                Logger.error("HybridCrashCallback", "Failed to get AppInfo.");
                return jsonObject.toString();
            }
            String rpkName = info.getName();
            String rpkVersionName = info.getVersionName();
            int rpkVersionCode = info.getVersionCode();
            jsonObject.put("rpk_name", rpkName);
            jsonObject.put("rpk_version_name", rpkVersionName);
            jsonObject.put("rpk_version_code", String.valueOf(rpkVersionCode));
            // String.valueOf on the Thread gives its toString form, not just the name.
            jsonObject.put("thread_name", String.valueOf(thread));

            jsonObject.put("crash_type", crashtype);

            String pagePath;
            String pageKey;
            String pageStack;
            // Web apps and native quick apps register different inspectors and page lookups, so
            // each branch fetches its own provider and reports its own engine version.
            if (info.isWebApp()) {
                Object inspector = ProviderManager.getDefault().getProvider("chimera_inspector");
                if (!(inspector instanceof ChimeraInspector)) {
                    return jsonObject.toString();
                }
                ChimeraInspector impl = (ChimeraInspector) inspector;
                // The inspector's current path must resolve among this app's pages, or the page
                // fields are left out.
                if (!checkPageExists(info, impl.getPagePath())) {
                    return jsonObject.toString();
                }
                pagePath = impl.getPagePath();
                pageKey = impl.getRouteInfo();
                pageStack = "";
                PackageInfo packageInfo = PackageHelper.getPackageInfo(application, "com.vivo.singularity", 16384);
                // Defaults kept when the package is not found: code "0" and name "0.0.0".
                String svn = "0";
                String version = "0.0.0";
                if (packageInfo != null) {
                    version = packageInfo.versionName;
                    svn = String.valueOf(packageInfo.versionCode);
                }
                jsonObject.put("v5_version_name", version);
                jsonObject.put("v5_version_code", svn);
            } else {
                Object inspector = ProviderManager.getDefault().getProvider("inspector");
                if (!(inspector instanceof PageTrackInspector)) {
                    return jsonObject.toString();
                }
                PageTrackInspector impl = (PageTrackInspector) inspector;
                if (!checkPageExists(info, impl.getPagePath())) {
                    return jsonObject.toString();
                }
                pagePath = impl.getPagePath();
                pageKey = impl.getPageKey();
                pageStack = impl.getPageStack();
                String version = "0";
                String svn = "0.0.0";
                // The check ignores case, so a stack with "WebView" or "webview" triggers it;
                // otherwise no webview fields are added.
                if (!TextUtils.isEmpty(carshStack) && carshStack.toLowerCase().contains("webview")) {
                    PackageInfo packageInfo = PackageHelper.getPackageInfo(application, "com.google.android.webview", 16384);
                    if (packageInfo != null) {
                        // Despite the local names, webview_version_name receives versionName
                        // (default "0.0.0") and webview_version_code receives versionCode (default
                        // "0").
                        svn = packageInfo.versionName;
                        version = String.valueOf(packageInfo.versionCode);
                    }
                    jsonObject.put("webview_version_name", svn);
                    jsonObject.put("webview_version_code", version);
                }
            }
            jsonObject.put("page_path", pagePath);
            jsonObject.put("page_route", pageKey);
            // If the property is unset, org.json's put with a null value leaves the key out.
            jsonObject.put("sessionID", System.getProperty("runtime.session"));
            jsonObject.put("page_full_route", pageStack);
            // 添加js线程最后的消息
            jsonObject.put("js_thread_msg", OperationTracker.getInstance().getTrace());
            jsonObject.put("last_touch_info", OperationTracker.getInstance().getTouchEvent());
            jsonObject.put("last_callback_info", OperationTracker.getInstance().getPageEvent());
        } catch (JSONException e) {
            Logger.error("HybridCrashCallback", "put crash params failed", e);
            // Any failure while adding fields returns an empty string, dropping even the collector
            // params.
            return "";
        }
        // org.json escapes '/' as "\/", and this regex turns it back, so "pages\/index" is logged
        // and returned as "pages/index".
        String paramsJson = jsonObject.toString().replaceAll("\\\\/", "/");
        Logger.info("HybridCrashCallback", paramsJson);
        return paramsJson;
    }

    /**
     * Web apps are looked up through their web page list, and others through the router. Any
     * exception, such as a null path or a missing router, counts as not found.
     */
    private boolean checkPageExists(BaseAppInfo info, String pagePath) {
        try {
            if (info.isWebApp()) {
                return ((org.brivirel.webviewapp.i.BaseWebAppInfo) info).findPagePath(pagePath) != null;
            } else {
                return info.getRouter().getPage(pagePath) != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
