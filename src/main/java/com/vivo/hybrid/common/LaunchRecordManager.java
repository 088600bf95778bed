package com.vivo.hybrid.common;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按包名记录启动前请求应用信息的时间
 */
public class LaunchRecordManager {
    private static final LaunchRecordManager INSTANCE = new LaunchRecordManager();

    private final ConcurrentHashMap<String, LaunchRecord> records = new ConcurrentHashMap<>();

    private LaunchRecordManager() {
    }

    public static LaunchRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The record of a package, created empty on first use.
     */
    public LaunchRecord getRecord(String packageName) {
        LaunchRecord record = records.get(packageName);
        if (record == null) {
            records.putIfAbsent(packageName, new LaunchRecord());
            record = records.get(packageName);
        }
        return record;
    }
}
