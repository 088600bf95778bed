package com.vivo.httpdns.config;

/**
 * The monitor settings: whether lookup events are collected, the sampling ratio (0 to 99: an
 * event is kept when a random 0..99 is at most this value) and the strategy name reported.
 */
public class Config {
    private final boolean monitorAvailable;
    private final int sampleRatio;
    private final String strategy;

    public Config(boolean monitorAvailable, int sampleRatio, String strategy) {
        this.monitorAvailable = monitorAvailable;
        this.sampleRatio = sampleRatio;
        this.strategy = strategy;
    }

    public boolean isMonitorAvailable() {
        return monitorAvailable;
    }

    public int getSampleRatio() {
        return sampleRatio;
    }

    public String getStrategy() {
        return strategy;
    }
}
