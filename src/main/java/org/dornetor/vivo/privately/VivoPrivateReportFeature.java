/*
 * Routes the six reporting actions to ReportHandler after the inherited permission check,
 * translating each action name into a handler method with a different name.
 */
package org.dornetor.vivo.privately;

import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.dornetor.vivo.privately.handlers.ReportHandler;

/**
 * report entry.
 */
public class VivoPrivateReportFeature extends VivoPrivateAbstractFeature{
    private static String className = "VivoPrivateAccountFeature";

    @Override
    public ApiResult dispatch(ApiRequest request) throws Exception {
        String action = request.getAction();
        // Pairs: reportSingleDelayEvent to reportDurationEvent, reportSingleImmediateEvent to
        // reportStartEvent, reportTraceDelayEvent to reportEvent, reportTraceImediateEvent to
        // reportEventWithType, reportMonitorDelayEvent to reportPeriodEvent,
        // reportMonitorImmediateEvent to reportEndEvent; case strings must match callers' text
        // exactly, spelling included, and VivoPrivateFeature uses the same pairs, so keep both in
        // step.
        switch (action) {
            case "reportSingleDelayEvent":
                ReportHandler.reportDurationEvent(request);
                break;
            case "reportSingleImmediateEvent":
                ReportHandler.reportStartEvent(request);
                break;
            case "reportTraceDelayEvent":
                ReportHandler.reportEvent(request);
                break;
            case "reportTraceImediateEvent":
                ReportHandler.reportEventWithType(request);
                break;
            case "reportMonitorDelayEvent":
                ReportHandler.reportPeriodEvent(request);
                break;
            case "reportMonitorImmediateEvent":
                ReportHandler.reportEndEvent(request);
                break;
            default:
                break;
        }
        return new ApiResult(ApiResult.SUCCESS);
    }

    @Override
    public String getName() {
        return "vivo.report";
    }
}
