package org.brivirel.tracking;

import java.util.Map;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.statistics.StatisticsProvider;

/**
 * Files one named event with its parameters under an app package and category, handing it to the
 * "statistics" provider the platform registered; nothing is filed while none is.
 */
public class HybridMessage {

    public void record(String appPackage, String category, String key, Map<String, String> params) {
        StatisticsProvider provider = ProviderManager.getDefault().getProvider("statistics");
        if (provider == null) {
            return;
        }
        provider.reportEventParams(appPackage, category, key, params);
    }
}
