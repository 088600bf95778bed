/*
 * Contract for recording router events with extra fields, and for a readiness notification.
 */
package org.brivirel.statistics;

import java.util.Map;

public interface RouterStatisticsListener {
    void recordRouterEvent(String key, String sessionId, String messageType, String eventType, String param, Map<String, String> extras);

    void onReady();
}
