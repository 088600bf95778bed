/*
 * Callback interface that receives an event id along with its string parameters.
 */
package org.brivirel.statistics;

import java.util.Map;

public interface StatisticsListener2 {
  void reportParams(String eventId, Map<String, String> params);
}
