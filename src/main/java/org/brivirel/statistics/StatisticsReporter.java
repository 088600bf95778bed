/*
 * Defines the statistics reporting calls: plain events, durations, typed events and events with
 * parameters, each tagged with package name, event and category. A further call reports against a
 * RootView with JSON parameters.
 */
package org.brivirel.statistics;

import java.util.Map;

import org.brivirel.render.RootView;
import org.json.JSONObject;

public interface StatisticsReporter {
    public void reportEvent(String packageName, String event, String category);

    public void reportDuration(String packageName, String event, String category, long duration,
                               Map<String, String> params);

    public void reportTypedEvent(String packageName, String event, String category, String type,
                                 Map<String, String> params);

    public void reportEventParams(String packageName, String event, String category,
                                  Map<String, String> params);

    void reportRootView(RootView rootView, String eventName, JSONObject params);
}
