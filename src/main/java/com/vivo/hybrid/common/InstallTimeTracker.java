package com.vivo.hybrid.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按包名记录安排安装与安装结果的时间
 */
public class InstallTimeTracker {
    private static final InstallTimeTracker INSTANCE = new InstallTimeTracker();

    private final ConcurrentHashMap<String, Record> records = new ConcurrentHashMap<>();

    private InstallTimeTracker() {
    }

    public static InstallTimeTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The record of a package, created empty on first use.
     */
    public Record getRecord(String packageName) {
        Record record = records.get(packageName);
        if (record == null) {
            records.putIfAbsent(packageName, new Record());
            record = records.get(packageName);
        }
        return record;
    }

    public static class Record {
        public long scheduleInstallTime;
        public long installResultTime;
    }
}
