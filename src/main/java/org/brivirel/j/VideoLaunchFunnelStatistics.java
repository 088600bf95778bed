package org.brivirel.j;

import java.util.Map;

/**
 * The video launch funnel ("launch_video_funnel_statistics"): a(eventType, pkg, success, errorCode,
 * errorMessage, extras) reports one step of the funnel, a() ends it.
 */
public interface VideoLaunchFunnelStatistics {
    void a(String eventType, String pkg, String eventSuc, String eventErrCode, String eventErrMsg,
            Map<String, String> extras);

    void a();
}
