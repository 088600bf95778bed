/*
 * Records a value and a trace ID for each non-empty key in two static maps that share the same
 * keys, generating a random UUID string whenever the caller supplies no trace ID.
 */
package org.brivirel.vcard.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TraceIdCache {

  private static Map<String, String> values = new HashMap<>();
  private static Map<String, String> traceIds = new HashMap();

  public static void store(String key, String value, String traceId) {
    // Null or empty keys are dropped before either map is touched, so the two maps stay keyed
    // alike.
    if (TextUtils.isEmpty(key)) {
      return;
    }

    String traceIdStr = TextUtils.isEmpty(traceId) ? randomId() : traceId;
    values.put(key, value);
    traceIds.put(key, traceIdStr);
  }
  
  public static String randomId() {
    return UUID.randomUUID().toString();
  }
}
