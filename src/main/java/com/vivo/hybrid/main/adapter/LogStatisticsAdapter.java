/*
 * Forwards count, duration and string-property log events to the provider registered under
 * "statistics". The provider is looked up once, in the constructor. If it was null then, every
 * event is dropped with a warning, and a provider registered later is never picked up. Each short
 * overload passes a null parameter map to its full form, which calls reportEventParams,
 * reportDuration or reportTypedEvent.
 */
package com.vivo.hybrid.main.adapter;

import java.util.Map;

import org.brivirel.runtime.ProviderManager;

public class LogStatisticsAdapter implements org.brivirel.e.LogProvider {

    private org.brivirel.statistics.StatisticsProvider statisticsProvider = null;

    public LogStatisticsAdapter() {
        // The cast applies to the generic lookup result, so an object of another type registered
        // under "statistics" throws ClassCastException here.
        statisticsProvider = (org.brivirel.statistics.StatisticsProvider) ProviderManager.getDefault().getProvider("statistics");
    }

    @Override
    public void logCountEvent(String category, String action, String label) {
        // Delegates with a null parameter map.
        logCountEvent(category, action, label, null);
    }

    @Override
    public void logCountEvent(String category, String action, String label, Map<String, String> parameters) {
        if (statisticsProvider == null) {
            android.util.Log.w("LogStatisticsAdapter", "logCountEvent mStatisticsProvide null.");
            return;
        }
        statisticsProvider.reportEventParams(category, action, label, parameters);
    }

    @Override
    public void logCalculateEvent(String category, String action, String label, long value) {
        logCalculateEvent(category, action, label, value, null);
    }

    @Override
    public void logCalculateEvent(String category, String action, String label, long value,
            Map<String, String> parameters) {
        if (statisticsProvider == null) {
            android.util.Log.w("LogStatisticsAdapter", "logCalculateEvent mStatisticsProvide null.");
            return;
        }
        // The value argument is forwarded as the duration, with the parameter map unchanged.
        statisticsProvider.reportDuration(category, action, label, value, parameters);
    }

    @Override
    public void logStringPropertyEvent(String category, String action, String label, String value) {
        logStringPropertyEvent(category, action, label, value, null);
    }

    /**
     * A public overload that callers can use directly to attach parameters to a string-property
     * event.
     */
    public void logStringPropertyEvent(String category, String action, String label, String value,
            Map<String, String> parameters) {
        if (statisticsProvider == null) {
            android.util.Log.w("LogStatisticsAdapter",
                    "logStringPropertyEvent mStatisticsProvide null.");
            return;
        }
        statisticsProvider.reportTypedEvent(category, action, label, value, parameters);
    }
}
