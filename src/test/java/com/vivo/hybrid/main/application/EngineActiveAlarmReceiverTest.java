package com.vivo.hybrid.main.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vivo.analytics.VivoDataReport;
import com.vivo.hybrid.main.report.ReportHelper2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The daily alarm ENGINE_ACTIVE_ALARM reaches the receiver the manifest registers, and the
 * daily reports (activity, installed-app count) are queued for the data report.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineActiveAlarmReceiverTest {

    @Test
    public void dailyAlarmQueuesTheActivityReports() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReportHelper2.setReportEnabled(true);
        VivoDataReport.enableUpload(true);
        VivoDataReport.getInstance().flush();
        ShadowLog.clear();

        context.sendBroadcast(new Intent("com.vivo.hybrid.action.ENGINE_ACTIVE_ALARM").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder reported = new StringBuilder();
        for (int i = 0; i < 100 && !(reported.indexOf("00063|022") >= 0 && reported.indexOf("00064|022") >= 0); i++) {
            Thread.sleep(50);
            VivoDataReport.getInstance().flush();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoDataReport")) {
                reported.append(item.msg).append('\n');
            }
        }
        assertTrue(reported.toString(), reported.indexOf("SingleEvent{00063|022") >= 0);
        assertTrue(reported.toString(), reported.indexOf("SingleEvent{00064|022") >= 0);
        assertTrue(reported.toString(), reported.indexOf("report_type=2") >= 0);
    }
}
