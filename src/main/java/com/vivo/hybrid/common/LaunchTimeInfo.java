package com.vivo.hybrid.common;

/**
 * 最近一次加载的耗时与结束时间，由统计提供者在 "load" 事件中写入
 */
public class LaunchTimeInfo {
    private static final LaunchTimeInfo INSTANCE = new LaunchTimeInfo();

    public long loadDuration;
    public long loadEndTime;

    private LaunchTimeInfo() {
    }

    public static LaunchTimeInfo getInstance() {
        return INSTANCE;
    }
}
