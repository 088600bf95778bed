/*
 * Receives one statistics event with its type, timing strings and params.
 */
package org.dornetor.statistics;

import java.util.Map;

public interface EventSink {
    void sendEvent(String type, String subType, String eventCode,
                   String actionStartTime, String actionEndTime, Map<String, String> params);
}
