/*
 * Keeps one GameHybridPerformance per package name in a map held by a lazily created singleton, so
 * timing recorded at different launch steps lands on the same object.
 */
package com.vivo.hybrid.game.runtime.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 快应用性能统计的管理类
 */
public class GameHybridPerformanceManager {

    // 保存快应用的所有Performance的集合
    private static Map<String, GameHybridPerformance> mPerformanceMap;

    // 保证快应用的HybridPerformanceManager的单例
    private static GameHybridPerformanceManager mhybridPerformanceMgr = null;

    /**
     * Creates the instance on the first call. The static map exists only after this, because the
     * constructor creates it.
     */
    public static GameHybridPerformanceManager getDefault() {
        return mhybridPerformanceMgr != null ? mhybridPerformanceMgr :
                (mhybridPerformanceMgr = new GameHybridPerformanceManager());
    }

    private GameHybridPerformanceManager() {
        mPerformanceMap = new HashMap<String, GameHybridPerformance>();
    }

    public void addStatistics(String pkgName, GameHybridPerformance performance) {
        mPerformanceMap.put(pkgName, performance);
    }

    /**
     * Reuses the package's record or creates one, then records the start time before registering a
     * new record. Recording the start also clears that package's old durations.
     */
    public void addStatistics(String pkgName, long startTime, String pkgSrc,
                              String appName, boolean isCard) {
        GameHybridPerformance performance = mPerformanceMap.get(pkgName);
        if (performance == null) {
            performance = new GameHybridPerformance();
        }
        performance.saveLaunchStartTime(pkgName, startTime);
        if (mPerformanceMap.get(pkgName) == null) {
            addStatistics(pkgName, performance);
        }
    }

    /**
     * Never returns null. An unknown package gets a new record with game_pkg set, but no start
     * time is stored for it.
     */
    public GameHybridPerformance getPerformanceByPkgName(String pkgName) {
        if (mPerformanceMap.get(pkgName) == null) {
            GameHybridPerformance temp = new GameHybridPerformance();
            temp.game_pkg = pkgName;
            addStatistics(pkgName, temp);
            return temp;
        }
        return mPerformanceMap.get(pkgName);
    }

    /**
     * Drops only the in-memory record; the package's MMKV keys remain.
     */
    public void removePerformanceByPkgName(String pkgName) {
        if (mPerformanceMap.get(pkgName) == null) {
            return;
        }
        mPerformanceMap.remove(pkgName);
    }

}
