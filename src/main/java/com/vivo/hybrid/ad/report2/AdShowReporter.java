/*
 * Reports an ad being shown with two calls in order. First comes an event carrying every non-empty
 * field of the given AdReportParams, then a page-view trace carrying only package, page path and
 * sessionID. A null params object sends neither.
 */
package com.vivo.hybrid.ad.report2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import com.vivo.hybrid.common.ui.StatisticsReporter;

public class AdShowReporter extends AdReportBase {

    public static void reportAdShow(AdReportParams options) {
        if (options == null) {
            return;
        }
        StatisticsReporter.reportEvent(org.brivirel.runtime.Runtime.getInstance().getContext(), "00132|022", buildParams(options), true);
        reportPageView(options);
    }

    /**
     * Empty package or page path are omitted, so the trace may carry sessionID alone.
     */
    private static void reportPageView(AdReportParams options) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(options.packageName)) {
            params.put("package", options.packageName);
        }
        if (!TextUtils.isEmpty(options.pagePath)) {
            params.put("page_path", options.pagePath);
        }
        params.put("sessionID", System.getProperty("runtime.session"));
        StatisticsReporter.reportTrace(org.brivirel.runtime.Runtime.getInstance().getContext(), 1, "056|000|02|022", params, true);
    }

}
