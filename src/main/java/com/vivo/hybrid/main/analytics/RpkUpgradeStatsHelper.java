/*
 * Tracks one upgrade session per package and reports each stage of it as an analytics event.
 * startUpgrade creates a session with a random UUID and the triggering source, stores it in a
 * static concurrent map keyed by package, and reports the start stage. onPreviewInfo and
 * onUpgradeComplete look up that session and report later stages under the same session id and
 * source, and the completion step removes the session. The singleton registers an install listener
 * when it is built, so an install result of 0 also ends the session. Reports are posted to the
 * main looper, while the map is read and written on the calling thread.
 */
package com.vivo.hybrid.main.analytics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.distribution.PreviewInfo;

/**
 * 用于快应用升级统计
 * 记录一次升级session中的事件链：
 * 1.记录升级在什么场景下开始 upgradeStart
 * 2.从请求预览信息开始到响应预览信息结束 onPreviewInfo
 * 3.升级安装结束 onUpgradeComplete
 */
public class RpkUpgradeStatsHelper {

    /**
     * Keyed by package name. A second startUpgrade for the same package replaces the earlier
     * session, so later stages carry the newer session id. An entry stays until onUpgradeComplete
     * runs for that package.
     */
    private static Map<String, RpkUpgradeSession> upgradeSessions = new ConcurrentHashMap<>();
    // 统计事件在主线程上报
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs only when the holder class is first initialized, so the listener is added once for the
     * life of the process.
     */
    private RpkUpgradeStatsHelper() {
        org.brivirel.distribution.DistributionManager.getInstance().addInstallStatusListener(new org.brivirel.distribution.DistributionManager.InstallStatusListener() {
            @Override
            public void onInstallResult(String pkg, int result, int errorCode) {
                Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF RpkUpgradeStatsHelper onInstallResult pkg:" + pkg);
                // The outer-class qualifier is required here: an unqualified call would resolve to
                // this anonymous listener's own onInstallResult and recurse into itself.
                RpkUpgradeStatsHelper.this.onInstallResult(pkg, result, errorCode);
            }

            @Override
            public void onPreviewInfo(String s, PreviewInfo previewInfo) {

            }
        });

    }

    /**
     * Initialization-on-demand holder: the JVM initializes INSTANCE lazily, on the first
     * getInstance call, exactly once and without explicit locking.
     */
    private static class SingletonHolder {
        static final RpkUpgradeStatsHelper INSTANCE = new RpkUpgradeStatsHelper();
    }

    public static RpkUpgradeStatsHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 触发升级的场景
     */
    public enum UpgradeSource {
        /**
         * 启动应用触发升级检测
         */
        launch,
        /**
         * Jovi预升级
         */
        joviPreUpgrade,

        /**
         * 白名单预升级
         */
        whiteListPreUpgrade,
        /**
         * 缓存预升级
         */
        cachePreUpgrade,
        /**
         * 延缓升级
         */
        delayUpgrade,
    }

    /**
     * 升级阶段
     */
    public enum UpgradeLevel {
        /**
         * The constant names are sent as rpk_upgrade_level values through toString, so renaming a
         * constant changes the reported data.
         */
        start,
        requestComplate,
        upgradeComplete,
    }

    /**
     * Ignores an empty package. upgradeSource must be non-null because its toString is called. Any
     * session already stored for pkg is overwritten.
     */
    public void startUpgrade(String pkg, UpgradeSource upgradeSource) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        RpkUpgradeSession session = new RpkUpgradeSession(newSessionId(), upgradeSource);
        putSession(pkg, session);
        // Declared final because the posted Runnable captures it. The map is not touched after
        // posting, so the runnable reads a completed map.
        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkg);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", upgradeSource.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.start.toString());
        // Adds source_version only when the package cache has app info for pkg. Otherwise the key
        // is absent from the event.
        addSourceVersion(pkg, params);
        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade upgradeStart " + params);
        // Posting makes the report run on the main thread whichever thread called this method.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Analytics.reportEvent("00095|022", params);
            }
        });
    }

    /**
     * Reports the request-complete stage only when startUpgrade has already stored a session for
     * pkg; otherwise it does nothing. Unlike the other two stages, this one adds no
     * source_version.
     */
    public void onPreviewInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        RpkUpgradeSession session = upgradeSessions.get(pkg);
        if (session == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkg);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.requestComplate.toString());
        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onPreviewInfo " + params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Analytics.reportEvent("00095|022", params);
            }
        });
    }

    /**
     * 升级安装完成
     */
    public void onUpgradeComplete(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Because the session is removed at the end, a repeated completion for the same package
        // returns here and reports nothing.
        RpkUpgradeSession session = upgradeSessions.get(pkg);
        if (session == null) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkg);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.upgradeComplete.toString());
        addSourceVersion(pkg, params);
        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onUpgradeComplete " + params);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Analytics.reportEvent("00095|022", params);
            }
        });
        // The session is removed after posting. The runnable keeps its own params map, so it does
        // not depend on the session.
        upgradeSessions.remove(pkg);
    }

    /**
     * Only result 0 counts as success and closes the session. Any other result leaves the session
     * in place and reports nothing; errorCode is not used.
     */
    public void onInstallResult(String pkg, int result, int errorCode) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if(result == 0) {
            onUpgradeComplete(pkg);
        }
    }

    private String newSessionId() {
        return UUID.randomUUID().toString();
    }

    private void putSession(String pkg, RpkUpgradeSession session) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        upgradeSessions.put(pkg, session);
    }

    /**
     * The app info's d() value is stored under source_version. If there is no cache entry or no
     * app info, params stays as it is.
     */
    private void addSourceVersion(String pkg, Map<String, String> params) {
        org.brivirel.cache.CachedPackage cache = org.brivirel.cache.ProcessPackageCache.getInstance(org.brivirel.runtime.Runtime.k().l()).getCachedPackage(pkg);
        if (cache != null) {
            org.brivirel.model.b info = cache.readAppInfo();
            if (info != null) {
                params.put("source_version", info.d());
            }
        }
    }

    /**
     * Plain holder whose public, mutable fields hold the id and source that every stage of one
     * session repeats.
     */
    public static class RpkUpgradeSession {
        public RpkUpgradeSession(String sessionId, UpgradeSource source) {
            this.sessionId = sessionId;
            this.source = source;
        }

        public String sessionId;
        public UpgradeSource source;
    }
}
