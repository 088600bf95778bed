/*
 * Adds the device's available internal storage, divided by 1024 twice, to a caller's JSON object
 * on the worker thread and keeps the serialized result for getJson.
 */
package com.vivo.hybrid.game.jsruntime.faq.data;

import com.vivo.hybrid.game.runtime.hapjs.common.utils.SystemInfoUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeStorageFaqDataBean implements ResultCallback {

    String mJSONStr;

    public void collectFreeStorage(final org.json.JSONObject json) {
        // A null object returns at once, so nothing is queued and mJSONStr keeps its old value.
        if (json == null) return;
        WorkerThread.runPerformance(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("free_storage", SystemInfoUtils.getAvailableInternalMemorySize() / 1024 / 1024);
                    // Serialized inside the runnable, so getJson returns null until it has run.
                    mJSONStr = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getJson() {
        return mJSONStr;
    }
}
