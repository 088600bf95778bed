/*
 * Keeps one PerformanceInfo per package name in a concurrent map behind a lazily created
 * singleton. getRecord creates a record on first lookup, so callers need not call putRecord first;
 * putRecord replaces an entry and removeRecord drops one.
 */
package com.vivo.hybrid.common;

import java.util.concurrent.ConcurrentHashMap;

public class PerformanceManager {
    private static PerformanceManager instance;

    /**
     * Static, but assigned in the constructor, so the map exists only after getInstance has run.
     */
    private static ConcurrentHashMap<String, PerformanceInfo> records;

    public static synchronized PerformanceManager getInstance(){
        if (instance != null) {
            return instance;
        }

        instance = new PerformanceManager();
        return instance;
    }

    private PerformanceManager() {
        records = new ConcurrentHashMap<>();
    }

    public void putRecord(String pkg, PerformanceInfo info){
        records.put(pkg, info);
    }

    public void removeRecord(String pkg){
        records.remove(pkg);
    }

    public PerformanceInfo getRecord(String pkg){
        if (records.get(pkg) == null) {
            PerformanceInfo performanceInfo = new PerformanceInfo();
            // putIfAbsent makes concurrent first lookups share whichever record was stored first.
            PerformanceInfo existing = records.putIfAbsent(pkg, performanceInfo);
            return existing != null ? existing : performanceInfo;
        }
        return records.get(pkg);
    }
}
