/*
 * Contract for reporting one launch-funnel event of an app with extra string fields.
 */
package org.brivirel.statistics;

import java.util.Map;

public interface LaunchFunnelStatisticsProvider {
    void reportFunnel(String packageName, String appName, String versionName, String event, String from, Map<String, String> extras);
}
