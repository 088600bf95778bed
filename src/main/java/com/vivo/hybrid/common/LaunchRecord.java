package com.vivo.hybrid.common;

/**
 * The times of the app-info request made before a first launch: when it was sent and when its
 * answer came.
 */
public class LaunchRecord {
    public long startTime;
    public long endTime;
}
