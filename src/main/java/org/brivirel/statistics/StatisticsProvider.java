package org.brivirel.statistics;

import org.brivirel.render.RootView;
import org.json.JSONObject;

import java.util.Map;

/**
 * Where the runtime's statistics go: the platform registers one under "statistics" and the
 * runtime reports each event of an app to it. It is the StatisticsReporter the widgets take.
 */
public interface StatisticsProvider extends StatisticsReporter {

    void reportEvent(String appPackage, String category, String key);

    void reportEventParams(String appPackage, String category, String key,
                           Map<String, String> params);

    void reportDuration(String appPackage, String category, String key, long value,
                        Map<String, String> params);

    void reportTypedEvent(String appPackage, String category, String key, String value,
                          Map<String, String> params);

    void reportRootView(RootView rootView, String eventId, JSONObject data);
}
