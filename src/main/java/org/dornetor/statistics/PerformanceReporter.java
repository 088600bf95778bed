package org.dornetor.statistics;

import org.brivirel.runtime.ProviderManager;

import java.util.Map;

/**
 * Hands launch timings (param_fs_*) to the first-screen store ("fs_screen_statistics") the
 * embedding SDK registers, which keeps them for the first screen's report.
 */
public class PerformanceReporter {

    private static final PerformanceReporter INSTANCE = new PerformanceReporter();

    public static PerformanceReporter getInstance() {
        return INSTANCE;
    }

    public void recordParams(Map<String, String> params) {
        Object store = ProviderManager.getDefault().getProvider("fs_screen_statistics");
        if (store instanceof ParamsStore) {
            ((ParamsStore) store).putParams(params);
        }
    }

    /** Timings measured before the app starts (the SDK's own start): kept for the first screen's report. */
    public void report(Map<String, String> params) {
        recordParams(params);
    }
}
