package org.brivirel.j;

import java.util.Map;

/**
 * The video launch funnel ("launch_video_funnel_statistics"): recordRouterEvent(eventType, pkg,
 * success, errorCode, errorMessage, extras) reports one step of the funnel, onReady() ends it.
 */
public interface VideoLaunchFunnelStatistics {
    void recordRouterEvent(String eventType, String pkg, String eventSuc, String eventErrCode, String eventErrMsg,
            Map<String, String> extras);

    void onReady();
}
