/*
 * Forwards each report action to the statistics reporter as one event. The event carries the
 * package, the report URL and the report data under fixed parameter names.
 */
package com.vivo.hybrid.main.adapter;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.common.net.FeedbackReporter;
import org.brivirel.runtime.Runtime;

import com.vivo.hybrid.common.ui.StatisticsReporter;

/**
 * 举报行为统计
 */
public class FeedbackReportProvider implements FeedbackReporter {

    @Override
    public void report(String pkg, String url, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("package", pkg);
        params.put("feedback_url", url);
        params.put("feedback_data", data);
        // The context comes from the runtime singleton, not from the caller.
        StatisticsReporter.reportEvent(Runtime.getInstance().getContext(), "00512|022", params, true);
    }
}
