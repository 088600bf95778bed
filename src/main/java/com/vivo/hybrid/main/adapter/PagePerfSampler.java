/*
 * Decides once, on a background task, whether this instance collects page-change performance
 * statistics, and sends collected statistics as an event through the runtime's context.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;

import java.util.Map;
import java.util.Random;

import org.brivirel.statistics.PageChangeStatistics;
import org.brivirel.runtime.Runtime;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.ui.StatisticsReporter;

public class PagePerfSampler extends PageChangeStatistics {
    private double samplingRate;
    /**
     * Because of the default 2.0 and the rate of 0.0, isEnabled stays false until loadSamplingRate
     * has run.
     */
    private double sampleValue = 2.0;
    private Random random = new Random();

    public PagePerfSampler(Context context) {
        org.brivirel.common.b.PlatformExecutors.defaultExecutor().post(() -> {
            loadSamplingRate(context);
        });
    }

    private void loadSamplingRate(Context context) {
        samplingRate = ConfigManager2.getInstance(context).getDouble("pagePerfSamplingRate", 0);
        sampleValue = random.nextDouble();
    }

    @Override
    protected boolean isEnabled() {
        // Strict comparison with a draw in [0, 1): a rate of 0.1 enables about one instance in
        // ten, and a missing config (rate 0) enables none.
        return sampleValue < samplingRate;
    }

    @Override
    protected void sendStatistics(Map<String, String> prop) {
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00124|022", prop, true);
    }

}
