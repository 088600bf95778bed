/*
 * Shared JSON helpers used by the data classes that extend this one.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDataBase {
    public void putIfNotEmpty(JSONObject parent, String key, JSONObject child) throws JSONException {
        // Null or empty children are skipped, so the parent gets no key for a category without
        // data.
        if (null != child && child.length() != 0) {
            parent.put(key, child);
        }
    }

    public void putAverage(JSONObject myData, String key, long newValue) throws JSONException {
        if (myData.has(key)) {
            long currentValue = myData.optLong(key, 0L);
            // Each new value is averaged with the stored one rather than with all past values, so
            // 100, then 50, then 50 store 100, 75, 62.
            myData.put(key, (currentValue + newValue) / 2L);
        } else {
            myData.put(key, newValue);
        }
    }

    public long average(long oldal, long newVal) {
        // A stored 0 is taken as no value yet, so the first sample is returned as is.
        if (oldal == 0) {
            return newVal;
        }
        return (oldal + newVal) / 2L;
    }
}
