/*
 * Reports upgrade progress events per package, linked by a session per package name kept in a
 * static concurrent map. onUpgradeStart opens a session with a random UUID and reports the start
 * level. onPreviewInfo and onUpgradeComplete report later levels only while a session exists, and
 * completion removes it. A successful install reported by DistributionManager ends the session
 * through onInstallResult. Every event is posted to the main looper and sent with ReportHelper2.
 */
package org.dornetor.vivo.main.upgrade;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.cache.CacheStorage;
import org.brivirel.cache.CacheEntry;
import org.dornetor.distribution.AppInfoResult;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.model.AppInfo;
import org.brivirel.runtime.Runtime;
import org.dornetor.sdk.util.SdkLogger;

public class UpgradeStatsHelper {
    /**
     * A second start for the same package replaces the earlier session, so later events carry the
     * new id.
     */
    private static Map<String, UpgradeSession> sessions = new ConcurrentHashMap<>();

    public enum UpgradeLevel {
        start,
        requestComplate,
        upgradeComplete
    }

    public enum UpgradeSource {
        launch,
        joviPreUpgrade,
        whiteListPreUpgrade,
        cachePreUpgrade,
        delayUpgrade
    }

    public static class UpgradeSession {
        public String sessionId;
        public UpgradeSource source;

        public UpgradeSession(String sessionId, UpgradeSource source) {
            this.sessionId = sessionId;
            this.source = source;
        }
    }

    /**
     * Reports go through this main-thread handler, so callers on any thread return before the
     * event is sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built on the first getInstance call, and only then is the install listener registered with
     * DistributionManager; install results before that are not seen here.
     */
    private UpgradeStatsHelper() {
        DistributionManager.getInstance().addListener(new DistributionManager.DistributionListener() {
            @Override
            public void onResult(String packageName, AppInfoResult result) {
                // NOOP
            }

            @Override
            public void onInstallResult(String packageName, int status, int reason) {
                SdkLogger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF RpkUpgradeStatsHelper onInstallResult pkg:" + packageName);
                UpgradeStatsHelper.this.onInstallResult(packageName, status, reason);
            }
        });

    }

    public static UpgradeStatsHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Always creates a fresh session, even if one is open for the package; an empty package name
     * does nothing.
     */
    public void onUpgradeStart(final String pkgName, UpgradeSource source) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        final UpgradeSession session = new UpgradeSession(generateSessionId(), source);
        putSession(pkgName, session);

        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkgName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.start.toString());
        addSourceVersion(pkgName, params);

        SdkLogger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade upgradeStart " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediateEvent("00095|022", params);
            }
        });
    }

    /**
     * Reports that the request stage finished. Without an open session from onUpgradeStart the
     * call is ignored, and unlike the other two levels it adds no source_version.
     */
    public void onPreviewInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        final UpgradeSession session = sessions.get(pkgName);
        if (session == null) {
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkgName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.requestComplate.toString());

        SdkLogger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onPreviewInfo " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediateEvent("00095|022", params);
            }
        });
    }

    /**
     * Reports completion and removes the session, so a second completion or install result for the
     * same package sends nothing.
     */
    public void onUpgradeComplete(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        final UpgradeSession session = sessions.get(pkgName);
        if (session == null) {
            return;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("rpk_upgrade", "1");
        params.put("app_package", pkgName);
        params.put("rpk_upgrade_session", session.sessionId);
        params.put("rpk_upgrade_source", session.source.toString());
        params.put("rpk_upgrade_level", UpgradeLevel.upgradeComplete.toString());
        addSourceVersion(pkgName, params);

        SdkLogger.debug("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onUpgradeComplete " + params);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper2.reportSingleImmediateEvent("00095|022", params);
            }
        });
        // Removal runs on the calling thread right after posting; params is already built, so the
        // queued report still goes out.
        sessions.remove(pkgName);
    }

    /**
     * Only status 0 counts as a completed upgrade. For any other status the reason is ignored and
     * the session stays open.
     */
    public void onInstallResult(String pkgName, int resultCode, int reason) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (resultCode == 0) {
            onUpgradeComplete(pkgName);
        }
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private void putSession(String pkgName, UpgradeSession session) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        sessions.put(pkgName, session);
    }

    /**
     * source_version is added only when the cache holds an entry for the package with non-null
     * AppInfo; otherwise the key is left out.
     */
    private void addSourceVersion(String pkgName, Map<String, String> params) {
        CacheEntry cardPackage = CacheStorage.getInstance(Runtime.getInstance().getContext()).getCache(pkgName);
        if (cardPackage != null) {
            AppInfo appInfo = cardPackage.getAppInfo();
            if (appInfo != null) {
                params.put("source_version", appInfo.getVersion());
            }
        }
    }

    /**
     * The holder defers construction until getInstance first reads it, and class initialization
     * makes that happen once.
     */
    private static class InstanceHolder {
        static final UpgradeStatsHelper instance = new UpgradeStatsHelper();
    }
}
