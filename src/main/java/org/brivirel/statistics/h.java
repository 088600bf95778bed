package org.brivirel.statistics;

import java.util.Map;

import org.brivirel.bridge.Request2;

/** RuntimeStatistics under its short name, as the platform's start and the video feature call it. */
public class h {
    private static final h INSTANCE = new h();

    public static h a() {
        return INSTANCE;
    }

    /** First-screen milestones. */
    public void a(Map<String, String> params) {
        RuntimeStatistics.getInstance().recordFsParams(params);
    }

    /** The web app runtime started being created at begin. */
    public void a(long begin) {
        RuntimeStatistics.getInstance().recordWebCreateBegin(begin);
    }

    public void a(Request2 request, String status, String params) {
        RuntimeStatistics.getInstance().recordBridgeKeyEvent(request, status, params);
    }

    public void b() {
        RuntimeStatistics.getInstance().recordWebCreateEnd();
    }

    public void c() {
        RuntimeStatistics.getInstance().recordWebInitBegin();
    }

    public void d() {
        RuntimeStatistics.getInstance().recordWebInitEnd();
    }
}
