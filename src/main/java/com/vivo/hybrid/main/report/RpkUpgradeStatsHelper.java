/*
 * Reports the stages of an app package upgrade as single events, with one session id per package.
 * startUpgrade opens a session in the static sessions map and reports the start level.
 * reportPreview and reportUpgradeComplete report later levels only while that session exists, and
 * the complete step removes it. The constructor registers an install listener, so an install
 * result of 0 triggers the complete report. Each event is sent from a Runnable posted to the
 * main-thread Handler, while the session bookkeeping happens on the caller's thread.
 */
package com.vivo.hybrid.main.report;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.distribution.PreviewInfo;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;

public class RpkUpgradeStatsHelper {
    /**
     * Keyed by package name. ConcurrentHashMap allows access from several threads without outside
     * locking; it rejects null keys and values, which the empty-package checks and non-null
     * sessions keep out.
     */
    private static Map<String, UpgradeSession> sessions = new ConcurrentHashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private static class RpkUpgradeStatsHolder {
        static final RpkUpgradeStatsHelper INSTANCE = new RpkUpgradeStatsHelper();
    }

    public static class UpgradeSession {
        public String sessionId;
        public UpgradeSource source;

        public UpgradeSession(String sessionId, UpgradeSource source) {
            this.sessionId = sessionId;
            this.source = source;
        }
    }

    public static RpkUpgradeStatsHelper getInstance() {
        return RpkUpgradeStatsHolder.INSTANCE;
    }

    private RpkUpgradeStatsHelper() {
        // Registered once, because the constructor only runs through the singleton holder.
        // onPreviewInfo is left empty, so preview reports come only from explicit reportPreview
        // calls.
        DistributionManager.getInstance().addInstallStatusListener(new DistributionManager.InstallStatusListener() {
            @Override
            public void onPreviewInfo(String pkg, PreviewInfo info) {
            }

            @Override
            public void onInstallResult(String pkg, int result, int error) {
                Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF RpkUpgradeStatsHelper onInstallResult pkg:" + pkg);
                RpkUpgradeStatsHelper.this.onInstallResult(pkg, result, error);
            }
        });
    }

    public void startUpgrade(String packageName, UpgradeSource source) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A new session replaces any earlier one for the same package, so all later reports carry
        // the new id.
        UpgradeSession session = new UpgradeSession(generateSessionId(), source);
        putSession(packageName, session);

        Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", packageName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.start.toString());
        putSourceVersion(packageName, params);

        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade upgradeStart " + params);
        // params is fully built before posting and not changed afterwards, so the main-thread
        // Runnable reads a finished map.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediate("00095|022", params);
            }
        });
    }

    public void reportPreview(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // No session means startUpgrade was never called for this package or the upgrade already
        // completed, so nothing is reported.
        UpgradeSession session = sessions.get(packageName);
        if (session == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", packageName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        // Unlike the start and complete levels, this level carries no source_version.
        params.put("rpk_upgrade_level", UpgradeLevel.requestComplate.toString());
        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onPreviewInfo " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediate("00095|022", params);
            }
        });
    }

    public void reportUpgradeComplete(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        UpgradeSession session = sessions.get(packageName);
        if (session == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", packageName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.upgradeComplete.toString());
        putSourceVersion(packageName, params);

        Logger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onUpgradeComplete " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediate("00095|022", params);
            }
        });
        // Removed right after posting, so a second successful install result for the same package
        // reports nothing until startUpgrade runs again.
        sessions.remove(packageName);
    }

    public void onInstallResult(String packageName, int result, int error) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Only result 0 counts; any other result leaves the session open.
        if (result == 0) {
            reportUpgradeComplete(packageName);
        }
    }

    public enum UpgradeSource {
        launch,
        joviPreUpgrade,
        whiteListPreUpgrade,
        cachePreUpgrade,
        delayUpgrade
    }

    public enum UpgradeLevel {
        start,
        requestComplate,
        upgradeComplete
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private void putSession(String packageName, UpgradeSession session) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        sessions.put(packageName, session);
    }

    private void putSourceVersion(String packageName, Map<String, String> params) {
        // source_version is added only when the cache has an entry with AppInfo for the package;
        // otherwise params stays without it.
        CacheEntry entry = CacheManager2.getInstance(Runtime.getInstance().getContext())
                .getCache(packageName);
        if (entry != null) {
            AppInfo appInfo = entry.getAppInfo();
            if (appInfo != null) {
                params.put("source_version", appInfo.getVersionName());
            }
        }
    }
}
