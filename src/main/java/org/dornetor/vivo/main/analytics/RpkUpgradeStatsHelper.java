/*
 * Reports package upgrade progress as analytics events and groups the stages of one upgrade under
 * a random session id, kept per package in a static map. reportUpgradeStart creates and stores the
 * session. reportPreviewInfo and reportUpgradeComplete report only while that session exists, and
 * completion removes it. The singleton's constructor hooks install results, so a result code of 0
 * triggers completion without any other caller. Each event map is built on the calling thread and
 * posted to the main looper to be sent.
 */
package org.dornetor.vivo.main.analytics;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.dornetor.distribution.InstallManager;
import org.brivirel.distribution.PreviewInfo;
import org.dornetor.model.AppModel;
import org.dornetor.runtime.RuntimeEnv;
import org.dornetor.sdk.log.LogUtils;

/** 快应用升级打点工具类 */
public class RpkUpgradeStatsHelper {
    private Handler handler;
    /**
     * Keyed by package name. A second start for the same package replaces the earlier session, and
     * entries are removed only by reportUpgradeComplete.
     */
    private static Map<String, UpgradeSession> sessions = new ConcurrentHashMap<>();

    public static class UpgradeSession {
        public String sessionId;
        public UpgradeSource source;

        public UpgradeSession(String sessionId, UpgradeSource source) {
            this.sessionId = sessionId;
            this.source = source;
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
        upgradeComplete,
    }

    /**
     * Runs once, when getInstance is first called. onPreviewInfo is left empty, so the request
     * stage is reported only when something calls reportPreviewInfo directly.
     */
    private RpkUpgradeStatsHelper() {
        handler = new Handler(Looper.getMainLooper());
        InstallManager installManager = InstallManager.getInstance();
        installManager.addInstallStatusListener(new InstallManager.InstallStatusListener() {
            @Override
            public void onPreviewInfo(String pkg, PreviewInfo previewInfo) {
            }

            @Override
            public void onInstallResult(String pkg, int code, int type) {
                LogUtils.info(
                        "RpkUpgradeStatsHelper",
                        "HYBRID_PERF RpkUpgradeStatsHelper onInstallResult pkg:" + pkg);
                RpkUpgradeStatsHelper.this.onInstallResult(pkg, code, type);
            }
        });
    }

    /**
     * The holder idiom defers construction until the first getInstance call, and class
     * initialization runs once even under concurrent calls.
     */
    private static class InstanceHolder {
        static final RpkUpgradeStatsHelper instance = new RpkUpgradeStatsHelper();
    }

    public static RpkUpgradeStatsHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Empty package names are ignored. The map is fully filled before it is posted and is read
     * only by the Runnable, and source_version is added only when the cache holds an app model for
     * the package.
     */
    public void reportUpgradeStart(String pkg, final UpgradeSource source) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        UpgradeSession upgradeSession = new UpgradeSession(generateSessionId(), source);
        putSession(pkg, upgradeSession);
        final Map<String, String> map = new HashMap<>();
        map.put("rpk_upgrade", "1");
        map.put("app_package", pkg);
        map.put("rpk_upgrade_session", upgradeSession.sessionId);
        map.put("rpk_upgrade_source", source.toString());
        map.put("rpk_upgrade_level", UpgradeLevel.start.toString());
        addSourceVersion(pkg, map);
        LogUtils.info("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade upgradeStart " + map);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Analytics.reportSingleEvent("00095|022", map);
                    }
                });
    }

    public void reportPreviewInfo(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Without a session from reportUpgradeStart nothing is sent, so calls made before a start
        // or after completion are dropped.
        final UpgradeSession upgradeSession = sessions.get(pkg);
        if (upgradeSession == null) {
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("rpk_upgrade", "1");
        map.put("app_package", pkg);
        map.put("rpk_upgrade_session", upgradeSession.sessionId);
        map.put("rpk_upgrade_source", upgradeSession.source.toString());
        map.put("rpk_upgrade_level", UpgradeLevel.requestComplate.toString());
        LogUtils.info("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onPreviewInfo " + map);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Analytics.reportSingleEvent("00095|022", map);
                    }
                });
    }

    public void reportUpgradeComplete(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        final UpgradeSession upgradeSession = sessions.get(pkg);
        if (upgradeSession == null) {
            return;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("rpk_upgrade", "1");
        map.put("app_package", pkg);
        map.put("rpk_upgrade_session", upgradeSession.sessionId);
        map.put("rpk_upgrade_source", upgradeSession.source.toString());
        map.put("rpk_upgrade_level", UpgradeLevel.upgradeComplete.toString());
        // The source version is read from the cache again here, so start and completion events can
        // carry different values if the cache changed in between.
        addSourceVersion(pkg, map);
        LogUtils.info("RpkUpgradeStatsHelper", "HYBRID_PERF upgrade onUpgradeComplete " + map);
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Analytics.reportSingleEvent("00095|022", map);
                    }
                });
        // Removal happens after posting, and the posted Runnable keeps its own map, so the pending
        // event still carries the session id.
        sessions.remove(pkg);
    }

    public void onInstallResult(String pkg, int code, int type) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // Only code 0 completes the session; the type argument is ignored. Other codes leave the
        // session in place until a later start replaces it.
        if (code == 0) {
            reportUpgradeComplete(pkg);
        }
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private void putSession(String pkg, UpgradeSession session) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        sessions.put(pkg, session);
    }

    private void addSourceVersion(String pkg, Map<String, String> map) {
        CacheEntry entry = CacheManager2.getInstance(RuntimeEnv.getInstance().getContext()).getCache(pkg);
        if (entry != null) {
            AppModel appModel = entry.getAppModel();
            if (appModel != null) {
                map.put("source_version", appModel.getVersionName());
            }
        }
    }
}
