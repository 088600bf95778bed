package org.brivirel.common.net;

public interface AdSdkMonitorProvider {
    void report(String event, String key, String value);
}
