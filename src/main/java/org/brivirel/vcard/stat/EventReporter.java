/*
 * Declares four ways to report an event identified by category, ID and label, optionally adding a
 * duration, a string parameter map, or both.
 */
package org.brivirel.vcard.stat;

import java.util.Map;

public interface EventReporter {

  void onEvent(String category, String eventID, String label);

  void onEventWithDuration(String category, String eventID, String label, long duration);

  void onEventWithParams(String category, String eventID, String label,
      Map<String, String> params);

  void onEventWithDurationAndParams(String category, String eventID,
      String label, long duration,
      Map<String, String> params);
}
